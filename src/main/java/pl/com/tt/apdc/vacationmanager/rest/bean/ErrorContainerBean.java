/*
 * Collects error entries for REST responses, and JAXB writes it as an ErrorContainerInfo element
 * straight from its errors field. add appends one ErrorInfoBean made from a numeric type and a
 * message.
 */
package pl.com.tt.apdc.vacationmanager.rest.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ErrorContainerInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "errors" })
public class ErrorContainerBean {
    private List<ErrorInfoBean> errors = new ArrayList<>();

    public List<ErrorInfoBean> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorInfoBean> errors) {
        this.errors = errors;
    }

    public void add(Integer type, String message) {
        errors.add(new ErrorInfoBean(type, message));
    }
}
