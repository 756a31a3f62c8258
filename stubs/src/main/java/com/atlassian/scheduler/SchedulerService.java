// Stand-in for the host (Jira): the scheduler: job runners by key and scheduled jobs by id. It fires the jobs when the host asks it to, running each job's runner; a job whose runner is not registered doesn't run.
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.status.JobDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class SchedulerService {
    private final Map<JobRunnerKey, JobRunner> runners = new LinkedHashMap<>();
    private final Map<JobId, JobDetails> jobs = new LinkedHashMap<>();

    public synchronized void registerJobRunner(JobRunnerKey key, JobRunner runner) {
        runners.put(key, runner);
    }

    public synchronized void unregisterJobRunner(JobRunnerKey key) {
        runners.remove(key);
    }

    public synchronized void scheduleJob(JobId jobId, JobConfig config) throws SchedulerServiceException {
        if (!config.getSchedule().getCronExpression().matches("\\S+( \\S+){5,6}")) {
            throw new SchedulerServiceException("Invalid cron expression: " + config.getSchedule().getCronExpression());
        }
        jobs.put(jobId, new JobDetails(jobId, config));
    }

    public synchronized List<JobDetails> getJobsByJobRunnerKey(JobRunnerKey key) {
        return jobs.values().stream().filter(j -> j.getJobRunnerKey().equals(key)).collect(Collectors.toList());
    }

    public synchronized void unscheduleJob(JobId jobId) {
        jobs.remove(jobId);
    }

    /** Fires every scheduled job once; returns the ids of the jobs whose runner ran. */
    public List<JobId> fireScheduledJobs() {
        List<JobId> fired = new ArrayList<>();
        for (JobDetails job : getJobs()) {
            JobRunner runner;
            synchronized (this) {
                runner = runners.get(job.getJobRunnerKey());
            }
            if (runner != null) {
                runner.runJob(job::getJobId);
                fired.add(job.getJobId());
            }
        }
        return fired;
    }

    /** Every scheduled job. */
    public synchronized List<JobDetails> getJobs() {
        return new ArrayList<>(jobs.values());
    }
}
