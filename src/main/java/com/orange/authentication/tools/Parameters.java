/*
 * A string-keyed map with typed getters that accept either the boxed value or its text form. They
 * fall back to the default when the key is absent or maps to null.
 */
package com.orange.authentication.tools;

import java.util.HashMap;

public class Parameters extends HashMap<String, Object> {

	public boolean get(final String name, final boolean defaultValue) {
		boolean value;
		final Object object = get(name);
		if(object == null) {
			value = defaultValue;
		} else if(object instanceof String) {
			// Any string other than "true", in any letter case, reads as false with no error.
			value = Boolean.parseBoolean((String) object);
		} else if(object instanceof Boolean) {
			value = (Boolean) object;
		} else {
			throw new IllegalArgumentException(name + " parameter: boolean expected");
		}
		return value;
	}

	public int get(final String name, final int defaultValue) {
		int value;
		final Object object = get(name);
		if(object == null) {
			value = defaultValue;
		} else if(object instanceof String) {
			// A non-numeric string throws NumberFormatException.
			value = Integer.parseInt((String) object);
		} else if(object instanceof Integer) {
			value = (Integer) object;
		} else {
			throw new IllegalArgumentException(name + " parameter: integer expected");
		}
		return value;
	}

	public <T> T get(final String name, final T defaultValue) {
		T value;
		final Object object = get(name);
		if(object != null) {
			// The cast is unchecked, so a wrong type surfaces as a ClassCastException where the
			// caller uses the result.
			value = (T) object;
		} else {
			value = defaultValue;
		}
		return value;
	}

}
