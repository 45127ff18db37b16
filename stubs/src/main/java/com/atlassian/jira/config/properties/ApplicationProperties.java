package com.atlassian.jira.config.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Jira's application properties: string settings by key, such as jira.baseurl. */
public class ApplicationProperties {

    private final Map<String, String> strings = new ConcurrentHashMap<>();

    public String getString(final String key) {
        return strings.get(key);
    }

    public void setString(final String key, final String value) {
        strings.put(key, value);
    }
}
