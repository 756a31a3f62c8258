// Stand-in for the host (Jira): looks up the host's components by type.
package com.atlassian.sal.api.component;

import com.atlassian.jira.component.ComponentAccessor;

public abstract class ComponentLocator {
    public static <T> T getComponent(Class<T> type) {
        return ComponentAccessor.getComponent(type);
    }
}
