package org.ofbiz.core.entity;

import java.util.HashMap;

/** Stand-in for OfBiz's generic entity row: its fields by name. */
public class GenericValue extends HashMap<String, Object> {
}
