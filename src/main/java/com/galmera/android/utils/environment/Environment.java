/*
 * Holds process-wide settings in three static maps keyed by name, one per value type (String, int,
 * boolean), beside a fixed log level and debug flag. Each getValue overload reads only its own
 * type's map and returns the caller's default when the key is absent there, so a key stored as an
 * int is not seen by the String getter.
 */
package com.galmera.android.utils.environment;

import java.util.HashMap;
import java.util.Map;

public class Environment {

	public static String getLogLevel() {
		return "warn";
	}

	public static boolean isDebug() {
		return false;
	}

	private static Map<String, String> mapString = new HashMap<String, String>();

	private static Map<String, Integer> mapInt = new HashMap<String, Integer>();

	private static Map<String, Boolean> mapBoolean = new HashMap<String, Boolean>();

	public static boolean getValue(String key,boolean defaultValue){
		return mapBoolean.get(key) == null ? defaultValue : mapBoolean.get(key);
	}

	public static int getValue(String key, int defaultValue) {
		return mapInt.get(key) == null ? defaultValue : mapInt.get(key);
	}

	public static String getValue(String key, String defaultValue) {
		return mapString.get(key) == null ? defaultValue : mapString.get(key);
	}

	public static void setValue(String key,boolean value){
		mapBoolean.put(key, value);
	}

	public static void setValue(String key, int value) {
		mapInt.put(key, value);
	}

	/**
	 * A null String is ignored, so an earlier value for the key stays stored and keeps being
	 * returned instead of the default.
	 */
	public static void setValue(String key, String value) {
		if (null == value) {
			return;
		}

		mapString.put(key, value);
	}
}
