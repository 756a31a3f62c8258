/*
 * Copies a VacationKindModel's values into fields that JAXB reads directly through field access,
 * so the bean needs no setters and exposes only a getter for its id.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * JSON/XML view of one vacation kind. The period fields are null for a kind without a period
 * definition; the period start date is written as yyyy-MM-dd.
 */
@XmlRootElement(name = "VacationKind")
@XmlAccessorType(XmlAccessType.FIELD)
public class VacationKindBean {

    private Integer id;
    private String name;
    private String issueTypeId;
    private VacationKindType vacationKindType;
    /**
     * The three flags are primitive, so they are written as true or false and never left out.
     */
    private boolean carryOver;
    private boolean validThrough;
    private boolean hasDayLimit;
    private Integer defaultDayLimit;
    private PeriodDefinitionValueType periodType;
    private Integer periodValue;
    private String periodStartDate;

    /**
     * The model must not be null. Every field is taken from it once here, and later changes to the
     * model do not reach the bean.
     */
    public VacationKindBean(VacationKindModel model) {
        this.id = model.getId();
        this.name = model.getName();
        this.issueTypeId = model.getIssueTypeId();
        this.vacationKindType = model.getVacationKindType();
        this.carryOver = model.isCarryOver();
        this.validThrough = model.isValidThrough();
        this.hasDayLimit = model.isHasDayLimit();
        this.defaultDayLimit = model.getDefaultDayLimit();
        PeriodDefinitionModel period = model.getPeriodDefinition();
        // Without a period definition the three period fields keep their default null.
        if (period != null) {
            this.periodType = period.getType();
            this.periodValue = period.getValue();
            // The LocalDate of the definition is turned into text by DateConverter, so the field
            // is a String rather than a date.
            this.periodStartDate = DateConverter.toString(period.getStartDate());
        }
    }

    public Integer getId() {
        return id;
    }
}
