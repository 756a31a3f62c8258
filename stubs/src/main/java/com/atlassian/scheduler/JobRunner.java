// Stand-in for the host (Jira): the code a scheduled job runs.
package com.atlassian.scheduler;

public interface JobRunner {
    JobRunnerResponse runJob(JobRunnerRequest request);
}
