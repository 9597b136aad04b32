package com.fatwire.security.common;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The beans of the security configuration, the Spring XML file SecurityContext.xml on the class
 * path (the bean "securityContext" is the security context of the application).
 */
public class SecurityBeanFactory {
	private static final String CONFIGURATION = "SecurityContext.xml";

	private static ClassPathXmlApplicationContext context;

	/**
	 * @return the bean of that name, or null if there is no configuration or no such bean
	 */
	public static synchronized Object get(String name) {
		if (context == null && SecurityBeanFactory.class.getClassLoader().getResource(CONFIGURATION) != null) {
			context = new ClassPathXmlApplicationContext(CONFIGURATION);
		}
		return context != null && context.containsBean(name) ? context.getBean(name) : null;
	}
}
