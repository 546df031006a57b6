package cn.tellerex.base.starter.swagger.annotation;

/**
 * Used only as an element of EnableSwagger.globalHeader; the name may be a Spring placeholder.
 */
public @interface GlobalHeader {

	/**
	 * 请求头名称
	 *
	 * @return String
	 */
	String name();

	/**
	 * 请求头描述
	 *
	 * @return String
	 */
	String description();

	/**
	 * 默认值
	 *
	 * @return String
	 */
	String defaultValue() default "";

	/**
	 * 是否必须
	 *
	 * @return boolean
	 */
	boolean required() default false;
}
