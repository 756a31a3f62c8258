// Stand-in for the host (Jira): the plugin's texts: the i18n properties named in its descriptor, formatted with MessageFormat; an unknown key is returned as it is.
package com.atlassian.jira.util;

import java.text.MessageFormat;
import java.util.Properties;

public class I18nHelper {
    private final Properties texts;

    public I18nHelper(Properties texts) {
        this.texts = texts;
    }

    public String getText(String key) {
        return getText(key, new Object[0]);
    }

    public String getText(String key, Object arg) {
        return getText(key, new Object[]{arg});
    }

    public String getText(String key, Object arg1, Object arg2) {
        return getText(key, new Object[]{arg1, arg2});
    }

    public String getText(String key, Object arg1, Object arg2, Object arg3) {
        return getText(key, new Object[]{arg1, arg2, arg3});
    }

    public String getText(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return getText(key, new Object[]{arg1, arg2, arg3, arg4});
    }

    private String getText(String key, Object[] args) {
        String pattern = texts.getProperty(key);
        return pattern == null ? key : new MessageFormat(pattern).format(args);
    }
}
