/*
 * Defines the JSON/XML shape of the configuration sent to the client, holding only the user picker
 * warning flag, which is copied once from ConfigurationService when the bean is constructed.
 */
package pl.com.tt.apdc.vacationmanager.configuration.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@XmlRootElement(name = "Configuration")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"showUserPickerVacationWarning"
})
public class ConfigurationBean {

	// JAXB reads this field directly through FIELD access; it is null if the service's flag was
	// never set by init or reset.
	private Boolean showUserPickerVacationWarning;

	public ConfigurationBean(ConfigurationService configurationService) {
		showUserPickerVacationWarning = configurationService.getShowUserPickerWarning();
	}

	public Boolean getShowUserPickerVacationWarning() {
		return showUserPickerVacationWarning;
	}

}
