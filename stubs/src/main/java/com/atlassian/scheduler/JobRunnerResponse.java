// Stand-in for the host (Jira): how a job run ended.
package com.atlassian.scheduler;

public class JobRunnerResponse {
    private final boolean successful;

    private JobRunnerResponse(boolean successful) {
        this.successful = successful;
    }

    public static JobRunnerResponse success() {
        return new JobRunnerResponse(true);
    }

    public boolean isSuccessful() {
        return successful;
    }
}
