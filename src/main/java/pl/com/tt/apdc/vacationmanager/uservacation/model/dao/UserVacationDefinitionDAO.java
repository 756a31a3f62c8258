package pl.com.tt.apdc.vacationmanager.uservacation.model.dao;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

/**
 * Storage of user vacation definitions. Single lookups give null when nothing matches, array
 * lookups a possibly empty array.
 */
public interface UserVacationDefinitionDAO {

    UserVacationDefinitionEntity create(UserVacationDefinitionModel model);

    /**
     * Writes every value of the model to the row with the model's id; null when there is none.
     */
    UserVacationDefinitionEntity update(UserVacationDefinitionModel model);

    UserVacationDefinitionEntity[] getAll();

    UserVacationDefinitionEntity getById(int id);

    /**
     * The first of the user's definitions.
     */
    UserVacationDefinitionEntity getByUserKey(String userKey);

    UserVacationDefinitionEntity[] getAllByUserKey(String userKey);

    UserVacationDefinitionEntity[] getByUserKeyAndVacationKind(String userKey, int vacationKindId);

    UserVacationDefinitionEntity[] getByVacationKind(Integer vacationKindId);

    /**
     * False when no row has this id.
     */
    boolean delete(Integer id);

    void deleteAll();
}
