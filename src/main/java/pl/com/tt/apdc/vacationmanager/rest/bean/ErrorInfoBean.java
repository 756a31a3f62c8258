/*
 * Holds a numeric error type and a message, and writes them in that order as propOrder sets.
 */
package pl.com.tt.apdc.vacationmanager.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One error of an {@link ErrorContainerBean}: its type and message.
 */
@XmlRootElement(name = "ErrorInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"type", "message"})
public class ErrorInfoBean {

    private Integer type;
    private String message;

    // JAXB needs a no-argument constructor to create the bean when reading it.
    public ErrorInfoBean() {
    }

    public ErrorInfoBean(Integer type, String message) {
        this.type = type;
        this.message = message;
    }

    public Integer getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
