package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request and answer of the is-on-vacation REST call: the request names the user, the answer
 * tells whether an approved vacation covers today and until when.
 */
@XmlRootElement(name = "HasVacation")
@XmlAccessorType(XmlAccessType.FIELD)
public class HasVacationBean {

    private String userName;
    private boolean hasVacation;
    private Date hasVacationUntil;

    public String getUserName() {
        return userName;
    }

    public void setHasVacation(boolean hasVacation) {
        this.hasVacation = hasVacation;
    }

    public void setHasVacationUntil(Date hasVacationUntil) {
        this.hasVacationUntil = hasVacationUntil;
    }
}
