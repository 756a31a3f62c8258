// Stand-in for the host (Jira): what a job runner is told about the run: the job being run.
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobId;

public interface JobRunnerRequest {
    JobId getJobId();
}
