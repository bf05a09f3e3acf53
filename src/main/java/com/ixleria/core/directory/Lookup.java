/*
 * Keeps one process-wide map from OID to module; register replaces any earlier module under that
 * OID, and get returns null for an unknown one.
 */
package com.ixleria.core.directory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The directory of the system's modules, by OID.
 */
public class Lookup {

	private static final Map<String, Object> modules = new ConcurrentHashMap<String, Object>();

	public static Object get(String oid) {
		return modules.get(oid);
	}

	public static void register(String oid, Object module) {
		modules.put(oid, module);
	}

}
