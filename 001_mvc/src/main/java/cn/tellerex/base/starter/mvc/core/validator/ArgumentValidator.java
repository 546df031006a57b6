/*
 * Contract for checking a single argument against its annotation T; rejection is signalled by
 * throwing IllegalRequestParameterException.
 */
package cn.tellerex.base.starter.mvc.core.validator;

import cn.tellerex.base.starter.mvc.exception.IllegalRequestParameterException;

import java.lang.annotation.Annotation;

public interface ArgumentValidator<T extends Annotation> {
    void validate(T annotation, Object arg) throws IllegalRequestParameterException;
}
