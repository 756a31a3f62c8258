/*
 * Runs a daily job, driven by the Atlassian scheduler, that calls
 * UserVacationManager.updateAllRecurringVacations. The constructor registers this object as the
 * runner for one fixed runner key. registerJobRunner then schedules one job under that key at the
 * configured hour, and schedules nothing when no hour is set. reloadJobRunner tears both down and
 * rebuilds them so a changed hour takes effect. unregisterJobRunner on its own removes the runner
 * but leaves scheduled jobs in place.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.job;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.SchedulerServiceException;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.RunMode;
import com.atlassian.scheduler.config.Schedule;
import com.atlassian.scheduler.status.JobDetails;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;

@Component
public class UserVacationJob implements JobRunner {

    private final Logger logger = LoggerFactory.getLogger(UserVacationJob.class);
    private final SchedulerService schedulerSrvice;
    private final ConfigurationService configurationService;
    private static final String JOB_RUNNER_KEY = "Vacation Manager Plugin";
    private static final String JOB_ID = "User Vacation Job";
    private final UserVacationManager userVacationManager;

    @Autowired
    public UserVacationJob(@ComponentImport final SchedulerService schedulerSrvice,
                       final ConfigurationService configurationService,
                       final UserVacationManager userVacationManager) {
        this.schedulerSrvice = schedulerSrvice;
        // The runner is registered during construction, but no job is scheduled until
        // registerJobRunner is called.
        this.schedulerSrvice.registerJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY), this);
        this.configurationService = configurationService;
        this.userVacationManager = userVacationManager;
    }

    public void unregisterJobRunner() {
        schedulerSrvice.unregisterJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY));
    }

    public void registerJobRunner() {
        serviceRegisterJobRunner();
    }

    /**
     * The order matters. Every job under this runner key is unscheduled before the runner key is
     * unregistered. The runner is then registered again and the job scheduled from the hour
     * currently configured.
     */
    public void reloadJobRunner() {
        unscheduleAllJobs();
        unregisterJobRunner();
        schedulerSrvice.registerJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY), this);
        registerJobRunner();
    }

    private void serviceRegisterJobRunner() {
        // With no configured hour there is no cron expression, so the method returns without
        // scheduling anything and without logging.
        if(getCronExpression() == null)
            return;

        try {
            // The job is scheduled under the fixed job id with RUN_LOCALLY mode and an empty
            // parameter map. The cron expression is rebuilt from configuration at call time.
            schedulerSrvice.scheduleJob(JobId.of(JOB_ID), JobConfig.forJobRunnerKey(JobRunnerKey.of(JOB_RUNNER_KEY))
                    .withRunMode(RunMode.RUN_LOCALLY)
                    .withParameters(new HashMap<>())
                    .withSchedule(Schedule.forCronExpression(getCronExpression())));
        } catch (SchedulerServiceException e) {
            // The failure is logged as an error and swallowed, so startup continues without a
            // scheduled job.
            logger.error("Cannot initialize Vacation Manager scheduler job! ", e);
        }
    }

    private String getCronExpression() {
        if(configurationService.getJobTime() == null)
            return null;

        // Builds a Quartz-style cron expression with the fields seconds, minutes, hours, day of
        // month, month and day of week. A job time of 3 gives "0 0 3 * * ?", which fires every day
        // at 03:00:00.
        return "0 0 " + configurationService.getJobTime() + " * * ?";
    }

    @Nullable
    @Override
    public JobRunnerResponse runJob(JobRunnerRequest jobRunnerRequest) {

        // Success is returned once the update completes. An exception from the update propagates
        // to the scheduler instead of becoming a failed response.
        userVacationManager.updateAllRecurringVacations();
        return JobRunnerResponse.success();
    }

    public void unscheduleAllJobs() {
        // Unschedules every job registered under this runner key, not only the job with JOB_ID.
        List<JobDetails> allVMJobs = schedulerSrvice.getJobsByJobRunnerKey(JobRunnerKey.of(JOB_RUNNER_KEY));
        for (JobDetails jobDetails : allVMJobs) {
            schedulerSrvice.unscheduleJob(jobDetails.getJobId());
        }
    }
}
