package pl.com.tt.apdc.vacationmanager.hrmanagement.service;

import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.OperationNotPermittedException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.jira.exception.PermissionException;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;

/**
 * This class contains methods which can manage users in Jira database.
 */
@Component
public class UserManagementService {
	private final ConfigurationService configurationService;
	private final GroupManager groupManager;
	private final UserUtil userUtil;
	private final JiraAuthenticationContext jiraAuthenticationContext;
	private final GlobalPermissionManager globalPermissionManager;

	@Autowired
	public UserManagementService(@ComponentImport final GroupManager groupManager,
								 final ConfigurationService configurationService,
								 @ComponentImport final UserUtil userUtil,
								 @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
								 @ComponentImport final GlobalPermissionManager globalPermissionManager) {
		this.groupManager = groupManager;
		this.configurationService = configurationService;
		this.userUtil = userUtil;
		this.jiraAuthenticationContext = jiraAuthenticationContext;
		this.globalPermissionManager = globalPermissionManager;
	}

	/**
	 * This service method add application user in jira db to group which is specified with UserGroup
	 * enum as parameter of this method.
	 * Note: jira groups names must be set in configuration service.
	 * @param user - to add in group
	 * @param group - to whom user must be added
	 * @throws OperationFailedException when user cannot be added group etc.
	 */
	public void addUserToGroup(final ApplicationUser user,
							   final UserGroup group) throws OperationFailedException {
		// ADMIN is never changed here. It is the only UserGroup not mapped to a configured group,
		// and membership in it is decided by the SYSTEM_ADMIN global permission (see
		// isUserInGroup).
		try{
			if(group==UserGroup.ADMIN){
				// This is this plugin's own OperationFailedException, not the Crowd one, so the
				// catch below does not intercept it and the message reaches the caller.
				throw new OperationFailedException("Cannot add user to admin group");
			}
			groupManager.addUserToGroup(user, configurationService.getGroup(group));
		} catch (GroupNotFoundException | UserNotFoundException | OperationNotPermittedException |
				com.atlassian.crowd.exception.OperationFailedException e) {
			// The Crowd failures are collapsed into one exception without a message, so callers
			// cannot tell a missing group from a refused operation.
			e.printStackTrace();
			throw new OperationFailedException();
		}
	}

	/**
	 * This method remove user from group in Jira Db.
	 * @param user to remove
	 * @param group from which user will be removed
	 * @throws OperationFailedException when operation crash
	 */
	public void removeUserFromGroup(final ApplicationUser user,
								   final UserGroup group) throws OperationFailedException{
		try {
			// Same ADMIN guard as in addUserToGroup; the exception passes the catch below because
			// it is neither PermissionException nor RemoveException.
			if(group==UserGroup.ADMIN){
				throw new OperationFailedException("Cannot remove user from admin group");
			}
			userUtil.removeUserFromGroup(configurationService.getGroup(group), user);
		} catch (PermissionException | RemoveException e) {
			e.printStackTrace();
			throw new OperationFailedException();
		}
	}

	/**
	 * This method will return list of vacation users in specified group.
	 * @param group to search users inside.
	 * @return List of users from that group.
	 */
	public List<ApplicationUser> getVacationUsersInGroup(final UserGroup group){
		// ADMIN has no backing group to list, so it yields an empty list rather than an error.
		if(group==UserGroup.ADMIN){
			return new ArrayList<>();
		}
		Collection<ApplicationUser> users = groupManager.getUsersInGroup(
			configurationService.getGroup(group)
		);
		List<ApplicationUser> usersOut = new LinkedList<>();
		for(ApplicationUser user : users){
			usersOut.add(user);
		}
		return usersOut;
	}

	/**
	 * This method checks if user is in provided group
	 * @param user - user to check
	 * @param group - group which must be check if user is in.
	 * @return true if user is in that group, otherwise - false
	 */
	public boolean isUserInGroup(final ApplicationUser user,
								 final UserGroup group){
		// For ADMIN, membership means holding the SYSTEM_ADMIN global permission, not belonging to
		// a configured group.
		if(group==UserGroup.ADMIN){
			return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user);
		}
		return groupManager.isUserInGroup(user, configurationService.getGroup(group));
	}

	/**
	 * This method verifies if logged in user is in group.
	 * @param group to verify
	 * @return true if user is in group, otherwise - false
	 */
	public boolean isLoggedUserInGroup(final UserGroup group){
		ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
		return isUserInGroup(user, group);
	}



}
