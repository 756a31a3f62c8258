// Stand-in for the host (Jira): a kind of permission holder known only by its key, e.g. "applicationRole".
package com.atlassian.jira.permission.data;

import com.atlassian.jira.permission.PermissionHolderType;

public class CustomPermissionHolderType implements PermissionHolderType {
    private final String key;

    private CustomPermissionHolderType(String key) {
        this.key = key;
    }

    /** The holder type with this key; the parameter the type requires is not kept here. */
    public static PermissionHolderType permissionHolderType(String key, String requiredParameter) {
        return new CustomPermissionHolderType(key);
    }

    public String getKey() {
        return key;
    }
}
