package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;

public interface VacationDocumentSearchService {

    /**
     * The user's approved vacation documents that share at least one day with the inclusive
     * range, in a new list the caller may change.
     */
    List<VacationDocumentModel> getApprovedBetween(ApplicationUser user, LocalDate startDate, LocalDate endDate);
}
