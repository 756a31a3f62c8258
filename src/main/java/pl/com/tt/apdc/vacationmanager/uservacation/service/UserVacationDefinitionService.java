package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;

/**
 * Vacation kinds granted to users. Lists keep the stored order, oldest first.
 */
@Transactional
public interface UserVacationDefinitionService {

    UserVacationDefinitionModel create(UserVacationDefinitionModel userVacationDefinitionModel);

    /**
     * Null when no row has the model's id.
     */
    UserVacationDefinitionModel update(UserVacationDefinitionModel userVacationDefinitionModel);

    /**
     * The first of the user's definitions, or null.
     */
    UserVacationDefinitionModel getByUserKey(String userKey);

    List<UserVacationDefinitionModel> getAllByUserKey(String userKey);

    List<UserVacationDefinitionModel> getAll();

    /**
     * Fails for a null id or an unknown one.
     */
    UserVacationDefinitionModel getById(Integer vacationDefinitionId);

    /**
     * Null for an unknown id.
     */
    UserVacationDefinitionModel getById(int id);

    List<UserVacationDefinitionModel> getByUserKeyAndVacationKind(String userKey, int vacationKindId);

    List<UserVacationDefinitionModel> getAllByVacationKind(VacationKindModel vacationKind);

    /**
     * Deletes the definition only; its instances must be gone already.
     */
    boolean delete(UserVacationDefinitionModel model);

    /**
     * Deletes the definition with its instances and their vacation documents.
     */
    boolean deleteCascade(UserVacationDefinitionModel userVacationDefinition);

    void deleteAll();
}
