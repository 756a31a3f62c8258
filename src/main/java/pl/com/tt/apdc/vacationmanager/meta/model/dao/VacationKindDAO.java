package pl.com.tt.apdc.vacationmanager.meta.model.dao;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;

/**
 * Storage of vacation kinds. Single lookups give null when nothing matches, array lookups a
 * possibly empty array.
 */
public interface VacationKindDAO {

    VacationKindEntity create(VacationKindModel vacationKind);

    VacationKindEntity[] getAll();

    VacationKindEntity getById(int id);

    VacationKindEntity getByIssueTypeId(String issueTypeId);

    VacationKindEntity[] getByVacationKindType(VacationKindType vacationKindType);

    void delete(VacationKindEntity entity);

    void deleteAll();
}
