/*
 * Copies the key, name and display name of a Jira ApplicationUser into fields that JAXB writes
 * directly.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import com.atlassian.jira.user.ApplicationUser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JSON/XML view of one Jira user.
 */
@XmlRootElement(name = "User")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserBean {

    private String key;
    private String name;
    private String displayName;

    /**
     * The user must not be null, and its values are read only once, here.
     */
    public UserBean(ApplicationUser user) {
        this.key = user.getKey();
        this.name = user.getName();
        this.displayName = user.getDisplayName();
    }
}
