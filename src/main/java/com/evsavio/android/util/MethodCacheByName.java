package com.evsavio.android.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The public methods of a class, looked up once and kept by name.
 */
public class MethodCacheByName {
	private final Map<String, List<Method>> methodsByName = new HashMap<String, List<Method>>();

	public MethodCacheByName(Class<?> type) {
		for (Method method : type.getMethods()) {
			List<Method> methods = methodsByName.get(method.getName());
			if (methods == null) {
				methods = new ArrayList<Method>();
				methodsByName.put(method.getName(), methods);
			}
			methods.add(method);
		}
	}

	/**
	 * @param parameterTypes The method's parameter types; null for none.
	 * @return The method, or null when the class has no such public method.
	 */
	public Method getMethod(String name, Class<?>[] parameterTypes) {
		List<Method> methods = methodsByName.get(name);
		if (methods != null) {
			Class<?>[] types = parameterTypes == null ? new Class<?>[0] : parameterTypes;
			for (Method method : methods) {
				if (Arrays.equals(method.getParameterTypes(), types)) {
					return method;
				}
			}
		}
		return null;
	}
}
