/*
 * Registers the validation pieces for controller requests when the property
 * spring.mvc.parameter.validate is "true" or absent, and scans the validator package. It has no
 * @Configuration of its own and takes effect through the @Import in MvcAutoConfiguration.
 */
package cn.tellerex.base.starter.mvc.config;

import cn.tellerex.base.starter.mvc.core.aspect.RequestParameterValidateAspect;
import cn.tellerex.base.starter.mvc.exception.handler.IllegalArgumentExceptionAdvice;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * MVC参数校验插件配置
 *
 */
@ConditionalOnProperty(value = "spring.mvc.parameter.validate", havingValue = "true", matchIfMissing = true)
@ComponentScan("cn.tellerex.base.starter.mvc.core.validator")
public class MvcValidatePluginConfiguration {


	/**
	 * 配置 springMVC异常处理类 对参数异常进行处理
	 */
	@Bean
	IllegalArgumentExceptionAdvice getIllegalArgumentExceptionAdvice() {
		return new IllegalArgumentExceptionAdvice();
	}

	@Bean
	RequestParameterValidateAspect getRequestParameterValidateAspect() {
		// The aspect throws IllegalRequestParameterException before a controller method runs
		// whenever argument validation yields messages.
		return new RequestParameterValidateAspect();
	}
}
