// Stand-in for the host (Jira): an avatar picture.
package com.atlassian.jira.avatar;

public interface Avatar {
    enum Size {
        SMALL
    }
}
