// Stand-in for the host (Jira): a job's runner key, run mode, parameters and schedule.
package com.atlassian.scheduler.config;

import java.io.Serializable;
import java.util.Map;

public final class JobConfig {
    private final JobRunnerKey jobRunnerKey;
    private RunMode runMode;
    private Map<String, Serializable> parameters;
    private Schedule schedule;

    private JobConfig(JobRunnerKey jobRunnerKey) {
        this.jobRunnerKey = jobRunnerKey;
    }

    public static JobConfig forJobRunnerKey(JobRunnerKey key) {
        return new JobConfig(key);
    }

    /**
     * Each with-method here changes and returns this object; the library's immutable JobConfig
     * returns a new copy.
     */
    public JobConfig withRunMode(RunMode runMode) {
        this.runMode = runMode;
        return this;
    }

    public JobConfig withParameters(Map<String, Serializable> parameters) {
        this.parameters = parameters;
        return this;
    }

    public JobConfig withSchedule(Schedule schedule) {
        this.schedule = schedule;
        return this;
    }

    public JobRunnerKey getJobRunnerKey() {
        return jobRunnerKey;
    }

    public Schedule getSchedule() {
        return schedule;
    }
}
