package com.atlassian.jira.util;

import java.util.ResourceBundle;

/** Stand-in for Jira's I18nHelper: the texts of the plug-in's i18n resource; an unknown key comes back as itself. */
public class I18nHelper {

    private final ResourceBundle bundle;

    public I18nHelper(final ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String getText(final String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
