package com.fatwire.cs.core.mobility;

import COM.AldeNo.Util.ftUtil;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Hands out the mobility services by name. services.properties, beside this class, names the
 * class that serves each name. One instance is made per class, so two names served by the same
 * class share it. A constructor's parameters are themselves looked up as services, named by the
 * simple name of their type.
 */
public class ServiceLocator {

	private static Properties config = null;

	private static final Hashtable<String, Object> instances = new Hashtable<String, Object>();

	/**
	 * Returns the service registered under name, or null if none is.
	 *
	 * @throws IllegalStateException if the service cannot be made or is not of the given type
	 */
	public static synchronized Object getService(String name, Class type) {
		String className = getConfig().getProperty(name);
		if (className == null) {
			return null;
		}
		Object service = instances.get(className);
		try {
			if (service == null) {
				Constructor ctor = Class.forName(className).getConstructors()[0];
				Class[] types = ctor.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = getService(types[i].getSimpleName(), types[i]);
				}
				service = ctor.newInstance(args);
				instances.put(className, service);
			}
			return type.cast(service);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to get mobility service " + name + " (" + className + ")", e);
		}
	}

	private static Properties getConfig() {
		if (config == null) {
			Properties p = ftUtil.getResourceAsProperties("com/fatwire/cs/core/mobility/services.properties");
			if (p == null)
				throw new IllegalStateException("Unable to read services.properties");
			config = p;
		}
		return config;
	}
}
