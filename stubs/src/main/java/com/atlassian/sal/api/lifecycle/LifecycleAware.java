// Stand-in for the host (Jira): a component told when the host has started and when it stops.
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {
    void onStart();

    void onStop();
}
