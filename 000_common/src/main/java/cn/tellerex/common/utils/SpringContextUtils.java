package cn.tellerex.common.utils;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Static access to the application context, set by CommonsAutoConfiguration.
 */
public final class SpringContextUtils {

	private static ApplicationContext applicationContext;

	private SpringContextUtils() {
	}

	public static void setApplicationContext(ApplicationContext applicationContext) {
		SpringContextUtils.applicationContext = applicationContext;
	}

	/**
	 * The annotation as found on the first bean that carries it, or null when no bean does.
	 */
	public static <A extends Annotation> A findAnnotationFromBean(Class<A> annotationType) {
		String[] beanNames = applicationContext.getBeanNamesForAnnotation(annotationType);
		return beanNames.length == 0 ? null : applicationContext.findAnnotationOnBean(beanNames[0], annotationType);
	}

	public static List<Object> findBeansByAnnotation(Class<? extends Annotation> annotationType) {
		return new ArrayList<>(applicationContext.getBeansWithAnnotation(annotationType).values());
	}

	/**
	 * True for a placeholder such as ${app.header}.
	 */
	public static boolean isSpringValue(String value) {
		return value != null && value.startsWith("${") && value.endsWith("}");
	}

	/**
	 * The value of the placeholder's key in the Environment, else defaultValue.
	 */
	public static String getProperty(String springValue, String defaultValue) {
		String key = springValue.substring(2, springValue.length() - 1);
		return applicationContext.getEnvironment().getProperty(key, defaultValue);
	}
}
