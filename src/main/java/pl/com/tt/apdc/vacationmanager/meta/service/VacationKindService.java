package pl.com.tt.apdc.vacationmanager.meta.service;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;

/**
 * Every method of this service runs inside an Active Objects transaction, so the database work of
 * a call such as deleteCascade commits or rolls back as one unit.
 */
@Transactional
public interface VacationKindService {

    /**
     * Creates in DataBase VacationKind instance from given VacationKindModel instance
     * 
     * @param vacationKind
     *
     * @return true if success else false
     */
    boolean create(VacationKindModel vacationKind);

    /**
     * Creates a new issue type using the parameters provided in initIssueTypeDataModel. Adds the new issue
     * type to the configured screen scheme and IssueTypeScreenScheme. Adds the new issue type to the
     * configured FieldConfigrationScheme
     * 
     * @param initIssueTypeDataModel
     *            Parameters describing the new issueType
     * 
     * @return true. if operation was successfull, else return false.
     */
    boolean createAndAddToScreen(InitVacationKindModel initIssueTypeDataModel);

    /**
     * Returns the VacationKindModel found in the database for the given issueTypeId.
     * 
     * @param issueTypeId
     *            Jira issue type id
     * @return The VacationKindModel found in the database for the given issueTypeId.
     */
    VacationKindModel getByIssueTypeId(String issueTypeId);

    /**
     * Returns the VacationKindModel found in the database for the given id.
     * 
     * @param id
     * @return The VacationKindModel found in the database for the given id.
     */
    VacationKindModel getById(int id);

    /**
     * Return all VacationKind stored in the database.
     * 
     * @return List<VacationKindModel>.
     */
    List<VacationKindModel> getAll();

    /**
     * Return all VacationKind that matches the vacationKindType
     * 
     * @param vacationKindType
     * @return List<VacationKindModel>.
     */
    List<VacationKindModel> getByVacationKindType(VacationKindType vacationKindType);

    /**
     * Checks if definitions exist for given vacationKind
     * 
     * @param vacationKind
     * @return true if exist, otherwise false
     */
    boolean hasDefinitions(VacationKindModel vacationKind);

    /**
     * Delete Vacation Kind Entity by Given Model
     * 
     * @param vacationKind
     * @return true, if deleted successful, otherwise false
     */
    boolean delete(VacationKindModel vacationKind);

    /**
     * Delete vacation kind model and his definitions
     * 
     * @param vacationKind
     * @return true, if deleted successful, otherwise false
     */
    boolean deleteCascade(VacationKindModel vacationKind);

    /**
     * Removes every stored vacation kind in one call. Unlike deleteCascade, it takes no model and
     * does not look up definitions per kind.
     */
    void deleteAll();
}
