package cn.tellerex.base.starter.swagger.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 启用swagger注解
 * </p>
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface EnableSwagger {

	/**
	 * 需要扫描的包
	 *
	 * @return String[]
	 */
	String[] basePackage() default {};

	/**
	 * 全局公共请求头配置
	 *
	 * @return GlobalHeader[]
	 */
	GlobalHeader[] globalHeader() default {};

	/**
	 * 是否关闭 swagger 规范检查
	 *
	 * @return boolean
	 */
	boolean disableSwaggerValidator() default false;
}
