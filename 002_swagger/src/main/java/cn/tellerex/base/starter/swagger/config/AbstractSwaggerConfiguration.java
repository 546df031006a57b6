/*
 * Resolves the package prefixes that Swagger scanning is limited to and caches them in a static
 * field, so every subclass shares one array until the field is reset to null. Packages come from
 * basePackage on @EnableSwagger or, when that is empty, from the classes of the annotated beans.
 */
package cn.tellerex.base.starter.swagger.config;

import cn.tellerex.base.starter.swagger.annotation.EnableSwagger;
import cn.tellerex.common.utils.SpringContextUtils;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractSwaggerConfiguration {

	private static final Logger log = LoggerFactory.getLogger(AbstractSwaggerConfiguration.class);

	/**
	 * Static and shared by all subclasses; null means not yet resolved, so the next
	 * getSwaggerBasePackages call looks the packages up again.
	 */
	protected static String[] swaggerBasePackages;

	protected String[] getSwaggerBasePackages() {

		if (swaggerBasePackages == null) {
			String[] swaggerBasePackages = SpringContextUtils.findAnnotationFromBean(EnableSwagger.class).basePackage();
			// With no basePackage given, fall back to the package of each annotated bean; a bean
			// class cn.tellerex.demo.App yields "cn.tellerex.demo".
			if (ArrayUtils.isEmpty(swaggerBasePackages)) {
				log.info("Missing swagger base package, user package by swagger configuration class is.");
				List<?> swaggerConfigurationClasses = SpringContextUtils.findBeansByAnnotation(EnableSwagger.class);
				swaggerBasePackages = new String[swaggerConfigurationClasses.size()];
				for (int i = 0; i < swaggerConfigurationClasses.size(); i++) {
					swaggerBasePackages[i] = swaggerConfigurationClasses.get(i).getClass().getPackage().getName();
				}
			}
			// Assigned through the class name because the local variable of the same name hides
			// the field inside this block.
			AbstractSwaggerConfiguration.swaggerBasePackages = swaggerBasePackages;
		}
		return swaggerBasePackages;
	}

}
