/*
 * Base web action for a multi-step setup form whose state lives in the HTTP session under
 * "formContext_" plus a form id. On first entry, doDefault creates a random id and an empty
 * context map, and stores the referring page in it. Later requests bring the id back through
 * setFormId, so getFormContext finds the same map. Only admins may view the form, and
 * removeFormContext drops the session entry.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;

import webwork.action.ActionContext;

@Scanned
public class InitVacationManagerDataFormSupport extends ActionSupport
{
	protected final String nextBtnVal = "next";
	protected final String cancelBtnVal = "cancel";
	protected final String backBtnVal = "previous";

	private String formId;
	private Map<String, Object> formContext;
	private String action;

	@Override
	public String doDefault() throws Exception
	{

		super.doDefault();
		// A request that already carries a form id keeps its existing context and referer; only a
		// fresh entry starts a new one.
		if (formId == null)
		{
			formId = UUID.randomUUID().toString();
			formContext = new HashMap<String, Object>();
			Map<String, Object> sessionMap = ActionContext.getSession();
			// The same map object goes into the session, so later writes through formContext land
			// in the session entry.
			sessionMap.put("formContext_" + formId, formContext);

			HttpServletRequest httpServletRequest = ActionContext.getRequest();
			String referer = httpServletRequest.getHeader("referer");
			setReferer(referer);
		}

		// INPUT is returned regardless of what super.doDefault returned, so the form is always
		// shown.
		return INPUT;
	}

	@Override
	public boolean hasPermissionsToView()
	{
		if (isAdmin())
			return true;
		return false;
	}

	public String getFormId()
	{
		return formId;
	}

	public void setFormId(String formId)
	{
		this.formId = formId;
	}

	public void removeFormContext()
	{
		Map<String, Object> sessionMap = ActionContext.getSession();
		// This instance's cached formContext field is left set; a later lookup through a new
		// action instance creates a fresh empty map.
		sessionMap.remove("formContext_" + formId);
	}

	public Map<String, Object> getFormContext()
	{
		// if not set it will find out from current session by reading ther formId.
		if (formContext == null)
		{
			Map<String, Object> sessionMap = ActionContext.getSession();
			formContext = (Map<String, Object>) sessionMap.get("formContext_" + getFormId());
			// With a null form id the key becomes "formContext_null", and a map is still created
			// and stored under it.
			if (formContext == null)
			{
				formContext = new HashMap<String, Object>();
				sessionMap.put("formContext_" + getFormId(), formContext);
			}
		}
		return formContext;
	}

	public boolean hasFormContext()
	{
		Map<String, Object> sessionMap = ActionContext.getSession();
		return sessionMap.containsKey("formContext_" + formId);
	}

	@Override
	public String getAction()
	{
		return action;
	}

	@Override
	public void setAction(String action)
	{
		this.action = action;
	}

	public String getReferer()
	{
		return (String) getFormContext().get("referer");
	}

	public void setReferer(String referer)
	{
		getFormContext().put("referer", referer);
	}

	public boolean getHasAnyErrors()
	{
		// True when there are action-level error messages or field errors.
		return getHasErrorMessages() || getHasErrors();
	}
}
