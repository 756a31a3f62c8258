// Stand-in for the host (Jira): a scheduled job: its id and configuration.
package com.atlassian.scheduler.status;

import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.Schedule;

/**
 * Pairs a job id with its configuration, reading the runner key and schedule from that
 * configuration on each call.
 */
public class JobDetails {
    private final JobId jobId;
    private final JobConfig config;

    public JobDetails(JobId jobId, JobConfig config) {
        this.jobId = jobId;
        this.config = config;
    }

    public JobId getJobId() {
        return jobId;
    }

    public JobRunnerKey getJobRunnerKey() {
        return config.getJobRunnerKey();
    }

    public Schedule getSchedule() {
        return config.getSchedule();
    }
}
