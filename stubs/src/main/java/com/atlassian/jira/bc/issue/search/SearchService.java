// Stand-in for the host (Jira): searches the stored issues with JQL: clauses joined by AND, of the forms reporter = 'key', issuetype = 'name or id', project = key or id, status [not] in (ids), cf[N] <= / >= yyyy-MM-dd, id = / != N.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class SearchService {
    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*(\\w+|cf\\[(\\d+)])\\s*(=|!=|<=|>=|not in|in)\\s*('(?:[^'\\\\]|\\\\.)*'|\\([^)]*\\)|[^\\s()']+)\\s*(?:AND|$)",
            Pattern.CASE_INSENSITIVE);

    private final IssueManager issueManager;
    private final CustomFieldManager customFieldManager;

    public SearchService(IssueManager issueManager, CustomFieldManager customFieldManager) {
        this.issueManager = issueManager;
        this.customFieldManager = customFieldManager;
    }

    public ParseResult parseQuery(ApplicationUser user, String jql) {
        // Nothing is parsed or checked here; the string is only wrapped. Bad JQL therefore shows
        // up only as an IllegalArgumentException from search, while Jira reports it through the
        // ParseResult's errors.
        return new ParseResult(new QueryImpl(jql));
    }

    public SearchResults search(ApplicationUser user, Query query, PagerFilter pager) {
        Predicate<Issue> filter = issue -> true;
        Matcher m = CLAUSE.matcher(query.getQueryString());
        int end = 0;
        while (end < query.getQueryString().length()) {
            if (!m.find(end) || m.start() != end) {
                throw new IllegalArgumentException("Unsupported JQL: " + query.getQueryString().substring(end));
            }
            filter = filter.and(clause(m.group(1).toLowerCase(), m.group(2), m.group(3).toLowerCase(), m.group(4)));
            end = m.end();
        }
        // Only the pager's maximum is applied, and the user is ignored. Jira also starts at the
        // pager's start index and returns only the issues the user may browse.
        return new SearchResults(issueManager.getIssues().stream().filter(filter).limit(pager.getMax())
                .collect(Collectors.toList()));
    }

    private Predicate<Issue> clause(String field, String cfId, String op, String value) {
        if (value.startsWith("(")) {
            List<String> values = Arrays.stream(value.substring(1, value.length() - 1).split(",", -1))
                    .map(String::trim).collect(Collectors.toList());
            if (values.contains("") || !field.equals("status")) {
                throw new IllegalArgumentException("Invalid JQL list: " + value);
            }
            return issue -> values.contains(issue.getStatus().getId()) == op.equals("in");
        }
        String text = value.startsWith("'") ? value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1") : value;
        if (cfId != null) {
            CustomField customField = customFieldManager.getCustomFieldObject(Long.valueOf(cfId));
            LocalDate bound = LocalDate.parse(text);
            return issue -> {
                Object fieldValue = customField.getValue(issue);
                if (!(fieldValue instanceof Date)) {
                    return false;
                }
                int cmp = Instant.ofEpochMilli(((Date) fieldValue).getTime()).atZone(ZoneId.systemDefault()).toLocalDate().compareTo(bound);
                return op.equals("<=") ? cmp <= 0 : op.equals(">=") ? cmp >= 0 : op.equals("=") == (cmp == 0);
            };
        }
        Predicate<Issue> equal;
        switch (field) {
            case "reporter":
                equal = issue -> issue.getReporter() != null && issue.getReporter().getKey().equals(text);
                break;
            case "issuetype":
                equal = issue -> issue.getIssueType().getName().equals(text) || issue.getIssueTypeId().equals(text);
                break;
            case "project":
                equal = issue -> issue.getProjectObject().getKey().equalsIgnoreCase(text)
                        || issue.getProjectObject().getId().toString().equals(text);
                break;
            case "id":
                equal = issue -> issue.getId().toString().equals(text);
                break;
            default:
                throw new IllegalArgumentException("Unsupported JQL field: " + field);
        }
        if (op.equals("=")) {
            return equal;
        } else if (op.equals("!=")) {
            return equal.negate();
        }
        throw new IllegalArgumentException("Unsupported JQL operator: " + op);
    }

    public static class ParseResult {
        private final Query query;

        public ParseResult(Query query) {
            this.query = query;
        }

        public Query getQuery() {
            return query;
        }
    }
}
