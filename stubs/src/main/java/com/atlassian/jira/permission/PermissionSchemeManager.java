package com.atlassian.jira.permission;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.ofbiz.core.entity.GenericValue;

/**
 * Stand-in for Jira's permission scheme manager: the schemes and their entries, held in memory.
 * Every project of the stand-in Jira uses the first scheme, the default one.
 */
public class PermissionSchemeManager {

    private final List<GenericValue> schemes = new CopyOnWriteArrayList<>();
    private final List<PermissionSchemeEntry> entries = new CopyOnWriteArrayList<>();

    public GenericValue createScheme(final String name) {
        final GenericValue scheme = new GenericValue();
        scheme.put("id", 10000L + schemes.size());
        scheme.put("name", name);
        schemes.add(scheme);
        return scheme;
    }

    public List<GenericValue> getSchemes() {
        return List.copyOf(schemes);
    }

    public Scheme getSchemeObject(final String name) {
        return schemes.stream().filter(s -> name.equals(s.get("name")))
                .map(s -> new Scheme((Long) s.get("id"))).findFirst().orElse(null);
    }

    /**
     * The project is never read; until createScheme runs this gives null, and this stub's
     * PermissionManager then denies every permission, while Jira looks up the scheme tied to that
     * project.
     */
    public Scheme getSchemeFor(final Project project) {
        return schemes.isEmpty() ? null : getSchemeObject((String) schemes.get(0).get("name"));
    }

    public Collection<PermissionSchemeEntry> getPermissionSchemeEntries(final Scheme scheme, final ProjectPermissionKey permissionKey) {
        return entries.stream()
                .filter(e -> e.getSchemeId().equals(scheme.getId()) && e.getPermissionKey().equals(permissionKey))
                .collect(Collectors.toList());
    }

    public void createSchemeEntity(final GenericValue scheme, final SchemeEntity schemeEntity) {
        entries.add(new PermissionSchemeEntry((Long) scheme.get("id"), (ProjectPermissionKey) schemeEntity.getEntityTypeId(),
                schemeEntity.getType(), schemeEntity.getParameter()));
    }

    public void removeEntities(final GenericValue scheme, final ProjectPermissionKey permissionKey) {
        entries.removeIf(e -> e.getSchemeId().equals(scheme.get("id")) && e.getPermissionKey().equals(permissionKey));
    }
}
