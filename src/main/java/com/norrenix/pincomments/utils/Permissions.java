/*
 * Declares the five pin-comment project permission keys as shared constants, each built from a
 * string identical to its field name, for use in Jira permission checks.
 */
package com.norrenix.pincomments.utils;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

public class Permissions {

    public static final ProjectPermissionKey PYC_CREATE = new ProjectPermissionKey("PYC_CREATE");

    public static final ProjectPermissionKey PYC_EDIT_OWN = new ProjectPermissionKey("PYC_EDIT_OWN");

    public static final ProjectPermissionKey PYC_EDIT_ALL= new ProjectPermissionKey("PYC_EDIT_ALL");

    public static final ProjectPermissionKey PYC_DELETE_OWN = new ProjectPermissionKey("PYC_DELETE_OWN");

    public static final ProjectPermissionKey PYC_DELETE_ALL = new ProjectPermissionKey("PYC_DELETE_ALL");
}
