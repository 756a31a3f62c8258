/*
 * Turns stored vacation definition entities from UserVacationDefinitionDAO into
 * UserVacationDefinitionModel objects, building each with the IssueTypeManager, and passes
 * creates, updates and deletes through to the DAO. Single lookups give null when the DAO finds
 * nothing, except getById(Integer), which wraps the DAO result unchecked. List lookups return a
 * new LinkedList, empty when no entities match. deleteCascade uses UserVacationInstanceService to
 * remove a definition's instances before the definition itself.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsDevService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;

/**
 * Besides being a Spring component, the class is exported as a development service under the
 * UserVacationDefinitionService interface.
 */
@ExportAsDevService(UserVacationDefinitionService.class)
@Component
public class UserVacationDefinitionServiceImpl implements UserVacationDefinitionService {
    private final UserVacationDefinitionDAO userVacationDefinitionDAO;
    private final UserVacationInstanceService userVacationInstanceService;
    /**
     * Passed to every UserVacationDefinitionModel built here.
     */
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public UserVacationDefinitionServiceImpl(UserVacationDefinitionDAO userVacationDefinitionDAO, UserVacationInstanceService userVacationInstanceService, @ComponentImport IssueTypeManager issueTypeManager) {
        this.userVacationDefinitionDAO = userVacationDefinitionDAO;
        this.userVacationInstanceService = userVacationInstanceService;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public UserVacationDefinitionModel create(UserVacationDefinitionModel userVacationDefinitionModel) {
        // The DAO receives the model itself, and the entity it returns is wrapped in a fresh
        // model.
        return new UserVacationDefinitionModel(userVacationDefinitionDAO.create(userVacationDefinitionModel), issueTypeManager);
    }

    @Override
    public UserVacationDefinitionModel getByUserKey(String userKey) {
        UserVacationDefinitionEntity entity = userVacationDefinitionDAO.getByUserKey(userKey);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
    }

    @Override
    public List<UserVacationDefinitionModel> getAllByUserKey(String userKey) {
        // Each entity in the DAO array becomes one model, in array order.
        UserVacationDefinitionEntity[] entites = userVacationDefinitionDAO.getAllByUserKey(userKey);
        List<UserVacationDefinitionModel> models = new LinkedList<>();
        for (UserVacationDefinitionEntity entity : entites) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public List<UserVacationDefinitionModel> getAll() {
    	List<UserVacationDefinitionModel> userVacationDefinitionModelList = new LinkedList<>();
		for(UserVacationDefinitionEntity enitiy : userVacationDefinitionDAO.getAll()) {
			userVacationDefinitionModelList.add(new UserVacationDefinitionModel(enitiy,issueTypeManager));
		}
		return userVacationDefinitionModelList;
    }

    @Override
    public void deleteAll() {
        // Removes every definition through the DAO; unlike deleteCascade, this does not touch
        // vacation instances.
        userVacationDefinitionDAO.deleteAll();
    }

    @Override
    public UserVacationDefinitionModel getById(Integer vacationDefinitionId) {
    	// A null id fails on intValue() with a NullPointerException, and the DAO result is wrapped
    	// without the null check that getById(int) makes.
    	return new UserVacationDefinitionModel(userVacationDefinitionDAO.getById(vacationDefinitionId.intValue()), issueTypeManager);
    }
    
    @Override
	public boolean delete(UserVacationDefinitionModel model) {
		// Deletion goes by the model's id alone; the boolean comes straight from the DAO.
		return userVacationDefinitionDAO.delete(model.getId());

	}

	@Override
	public UserVacationDefinitionModel getById(int id) {
		UserVacationDefinitionEntity entity = userVacationDefinitionDAO.getById(id);
        if (entity != null) {
            return new UserVacationDefinitionModel(entity, issueTypeManager);
        }
        return null;
	}

	@Override
	public UserVacationDefinitionModel update(UserVacationDefinitionModel userVacationDefinitionModel) {
		UserVacationDefinitionEntity entity = userVacationDefinitionDAO.update(userVacationDefinitionModel);
		if (entity != null) {
			return new UserVacationDefinitionModel(entity, issueTypeManager);
		}
		return null;
	}

    @Override
    public List<UserVacationDefinitionModel> getByUserKeyAndVacationKind(String userKey, int vacationKindId) {
        UserVacationDefinitionEntity[] entites = userVacationDefinitionDAO.getByUserKeyAndVacationKind(userKey, vacationKindId);
        List<UserVacationDefinitionModel> models = new LinkedList<>();
        for (UserVacationDefinitionEntity entity : entites) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public List<UserVacationDefinitionModel> getAllByVacationKind(VacationKindModel vacationKind) {
        // The kind's id selects the rows, so a null vacationKind throws before the DAO is called.
        UserVacationDefinitionEntity[] entites = userVacationDefinitionDAO.getByVacationKind(vacationKind.getId());
        List<UserVacationDefinitionModel> models = new LinkedList<>();
        for (UserVacationDefinitionEntity entity : entites) {
            models.add(new UserVacationDefinitionModel(entity, issueTypeManager));
        }
        return models;
    }

    @Override
    public boolean deleteCascade(UserVacationDefinitionModel userVacationDefinition) {
        // Instances go first, each through the instance service's own cascade; the returned
        // boolean reflects only the final definition delete, not the instance deletions.
        List<UserVacationInstanceModel> instances = this.userVacationInstanceService.getByDefinition(userVacationDefinition);
        for (UserVacationInstanceModel instance : instances) {
            this.userVacationInstanceService.deleteCascade(instance);
        }
        return this.delete(userVacationDefinition);
    }
}
