// Stand-in for the host (Jira): where a job runs: on this node only.
package com.atlassian.scheduler.config;

public enum RunMode {
    RUN_LOCALLY
}
