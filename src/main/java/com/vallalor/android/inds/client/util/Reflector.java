package com.vallalor.android.inds.client.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls methods by name, for platform methods that older SDKs lack. The method is picked by name
 * and by the arguments it accepts; boxed arguments fill primitive parameters.
 */
public class Reflector {
	private static Reflector instance;

	private Reflector() {
	}

	public static synchronized Reflector GetInstance() {
		if (instance == null) {
			instance = new Reflector();
		}
		return instance;
	}

	/** Calls target.method(args) and returns its result (boxed, or null for void). */
	public Object invokeMethodForInteger(Object target, String method, Object[] args)
			throws Exception {
		return invoke(target.getClass(), target, method, args);
	}

	/** Calls target.method(args) where the method takes int parameters. */
	public Object invokeMethodForINT(Object target, String method, Object[] args) throws Exception {
		return invoke(target.getClass(), target, method, args);
	}

	/** Calls the static className.method(args) and returns its result. */
	public Object invokeStaticMethodFoeVideo(String className, String method, Object[] args)
			throws Exception {
		return invoke(Class.forName(className), null, method, args);
	}

	private Object invoke(Class<?> cls, Object target, String name, Object[] args)
			throws Exception {
		int count = args == null ? 0 : args.length;
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == count
					&& (target != null || Modifier.isStatic(m.getModifiers()))
					&& accepts(m.getParameterTypes(), args)) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name);
	}

	/** Whether each argument fits its parameter, a boxed value fitting its primitive. */
	private boolean accepts(Class<?>[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (args[i] == null) {
				if (type.isPrimitive()) {
					return false;
				}
			} else if (type.isPrimitive()) {
				Object box = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
				if (box.getClass() != args[i].getClass()) {
					return false;
				}
			} else if (!type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
