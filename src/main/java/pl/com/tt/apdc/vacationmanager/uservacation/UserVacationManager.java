/*
 * Creates and keeps up the per-period instances of a user's vacation definition. Each new
 * definition gets a first instance. For RECURRING kinds, further instances are added, each
 * starting the day after the previous period's end, until one starts no earlier than now.
 * Carry-over passes from one instance to the next as entitled plus carried minus used days.
 * updateCarryOverDays recomputes that chain, and updateAllRecurringVacations runs the catch-up for
 * every recurring definition, then records the run time.
 */
package pl.com.tt.apdc.vacationmanager.uservacation;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationDataService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class UserVacationManager {
    private final Logger logger = LoggerFactory.getLogger(UserVacationManager.class);
    private final UserVacationDefinitionService userVacationDefinitionService;
    private final UserVacationInstanceService userVacationInstanceService;
    private final ConfigurationDataService configurationDataService;

    @Autowired
    public UserVacationManager(UserVacationDefinitionService userVacationDefinitionService,
            UserVacationInstanceService userVacationInstanceService,
            ConfigurationDataService configurationDataService) {
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.configurationDataService = configurationDataService;
    }

    /**
     * The definition is saved first because the instance must refer to the created model and use
     * its stored day limit.
     */
    public void addVacationDefinitionToUser(UserVacationDefinitionModel userVacationDefinitionModel) {
        UserVacationDefinitionModel createdUserVacationDefinitionModel = userVacationDefinitionService
                .create(userVacationDefinitionModel);

        UserVacationInstanceModel.UserVacationInstanceModelBuilder builder = new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(userVacationDefinitionModel.getStartDate())
                .setPeriodEndDate(userVacationDefinitionModel.getValidThrough())
                .setEntitledDays(createdUserVacationDefinitionModel.getDayLimit()).setCarryOverDays(0).setUsedDays(0)
                .setUserVacationDefinitionModel(createdUserVacationDefinitionModel);

        // A definition with no end date gets 1 January 3000 as a far-future end, unless the
        // recurring branch below replaces it.
        if (userVacationDefinitionModel.getValidThrough() == null) {
            builder.setPeriodEndDate(DateConverter.toDate(LocalDate.of(3000, 1, 1)));
        }

        // For RECURRING kinds the first period ends where the kind's period definition places it
        // for the start date, overriding either end set above.
        if (userVacationDefinitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING) {
            LocalDate startDate = DateConverter.toLocalDate(userVacationDefinitionModel.getStartDate());
            PeriodDefinitionModel period = userVacationDefinitionModel.getVacationKindModel().getPeriodDefinition();
            builder.setPeriodEndDate(DateConverter.toDate(period.getPeriodEndDate(startDate)));
        }

        UserVacationInstanceModel model = builder.build();

        userVacationInstanceService.create(model);

        // Runs only after the first instance is stored, so the catch-up can start from it as the
        // latest instance.
        if (userVacationDefinitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING) {
            updateRecurringVacation(createdUserVacationDefinitionModel);
        }
    }

    public void updateCarryOverDays(UserVacationDefinitionModel userVacationDefinitionModel) {
        // Carry-over applies only to recurring kinds that allow it; other definitions are left
        // untouched.
        if (userVacationDefinitionModel.getVacationKindModel().getVacationKindType() != VacationKindType.RECURRING
                || !userVacationDefinitionModel.getVacationKindModel().isCarryOver()) {
            return;
        }
        List<UserVacationInstanceModel> instances = userVacationInstanceService
                .getByDefinition(userVacationDefinitionModel);
        Date now = new Date();
        // The chain is seeded with the first instance's own stored value, so a started first
        // instance is never rewritten; the loop treats the list as ordered from one period to the
        // next.
        Integer carryOver = 0;
        if (instances.size() > 0) {
            carryOver = instances.get(0).getCarryOverDays();
        }
        for (UserVacationInstanceModel instance : instances) {
            // Started instances take over the previous instance's remainder, while instances that
            // start later are reset to 0.
            if (instance.getPeriodStartDate().before(now)) {
                if (instance.getCarryOverDays() != carryOver) {
                    instance = userVacationInstanceService.updateCarryOverDays(instance, carryOver);
                }
            } else if (instance.getCarryOverDays() != 0) {
                instance = userVacationInstanceService.updateCarryOverDays(instance, 0);
            }
            // The remainder is taken from the instance as returned after any update. For example,
            // entitled 20, carried 5 and used 12 pass 13 to the next instance.
            carryOver = instance.getEntitledDays() + instance.getCarryOverDays() - instance.getUsedDays();
        }
    }

    public boolean canDeleteVacationDefinition(UserVacationDefinitionModel definition) {
        // One instance with any used days blocks deletion of the whole definition.
        List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinition(definition);
        for (UserVacationInstanceModel ins : instances) {
            if (ins.getUsedDays() > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean deleteVacationDefinition(UserVacationDefinitionModel definition) {
        if (!canDeleteVacationDefinition(definition)) {
            return false;
        }
        // Instances are removed before their definition, so none is left pointing at a deleted
        // definition.
        List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinition(definition);
        for (UserVacationInstanceModel ins : instances) {
            userVacationInstanceService.delete(ins);
        }
        userVacationDefinitionService.delete(definition);
        return true;
    }

    public void updateAllRecurringVacations() {
        List<UserVacationInstanceModel> latestInstances = userVacationInstanceService
                .getLatestForEveryRecurringDefinition();
        Date now = new Date();

        for (UserVacationInstanceModel instance : latestInstances) {
            UserVacationInstanceModel current = instance;
            // Adds periods until the newest one starts no earlier than now, recomputing the whole
            // definition's carry-over after each new period.
            while (current.getPeriodStartDate().before(now)) {
                current = createNextPeriodInstance(current);
                updateCarryOverDays(instance.getUserVacationDefinitionModel());
            }
            // Also runs when no period was added, so definitions that are already current still
            // get their carry-over chain checked.
            updateCarryOverDays(instance.getUserVacationDefinitionModel());
        }
        // Stored only after every definition has been processed, using the same now as the loop.
        configurationDataService.updateJobLastFireTime(now);
    }

    public void updateRecurringVacation(UserVacationDefinitionModel definition) {
        if (definition.getVacationKindModel().getVacationKindType() != VacationKindType.RECURRING) {
            return;
        }
        // Unlike the bulk job, this catch-up does not recompute carry-over afterwards; a latest
        // period that starts no earlier than now creates nothing.
        UserVacationInstanceModel latestInstance = userVacationInstanceService.getLatestForDefinition(definition);
        Date now = new Date();

        UserVacationInstanceModel current = latestInstance;
        while (current.getPeriodStartDate().before(now)) {
            current = createNextPeriodInstance(current);
        }
    }

    private UserVacationInstanceModel createNextPeriodInstance(
            UserVacationInstanceModel userVacationInstanceModel) {
        // New periods are entitled to the definition's current day limit.
        return createNextPeriodInstanceWithDefinedEntitledDays(userVacationInstanceModel,
                userVacationInstanceModel.getUserVacationDefinitionModel().getDayLimit());
    }

    public UserVacationInstanceModel createNextPeriodInstanceWithDefinedEntitledDays(UserVacationInstanceModel userVacationInstanceModel, Integer entitledDays){
        PeriodDefinitionModel periodDefinitionModel = userVacationInstanceModel.getUserVacationDefinitionModel()
                .getVacationKindModel().getPeriodDefinition();

        // The next period is located from the day after the current end, for example an end of 31
        // December gives 1 January, and the period definition maps that date to its start and end.
        LocalDate nextPeriodDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate()).plusDays(1);
        Date nextPeriodStart = DateConverter.toDate(periodDefinitionModel.getPeriodStartDate(nextPeriodDate));
        Date nextPeriodEnd = DateConverter.toDate(periodDefinitionModel.getPeriodEndDate(nextPeriodDate));

        Date now = new Date();
        // Carry-over is filled in only for carry-over kinds whose next period has already begun.
        // For example, 20 entitled plus 3 carried minus 15 used gives 8; future periods start at
        // 0.
        Integer carryOverDays = 0;
        if (userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel().isCarryOver()
                && nextPeriodStart.before(now)) {
            carryOverDays = userVacationInstanceModel.getEntitledDays() + userVacationInstanceModel.getCarryOverDays()
                    - userVacationInstanceModel.getUsedDays();
        }

        UserVacationInstanceModel model = new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
                .setPeriodStartDate(nextPeriodStart)
                .setPeriodEndDate(nextPeriodEnd).setEntitledDays(entitledDays).setCarryOverDays(carryOverDays)
                .setUsedDays(0).setUserVacationDefinitionModel(userVacationInstanceModel.getUserVacationDefinitionModel())
                .build();
        // Returns the stored instance so the catch-up loops can continue from it.
        return userVacationInstanceService.create(model);
    }
}
