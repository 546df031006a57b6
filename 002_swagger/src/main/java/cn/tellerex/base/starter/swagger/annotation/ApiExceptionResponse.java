/*
 * Declares an annotation, kept at runtime on types and methods, that lists the ExceptionType
 * subclasses an API may produce so they can be read by reflection.
 */
package cn.tellerex.base.starter.swagger.annotation;

import cn.tellerex.common.exception.ExceptionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * api 返回异常注解
 * </p>
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiExceptionResponse {

	Class<? extends ExceptionType>[] value();
}
