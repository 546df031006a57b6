/*
 * Lets beans decide, per class, whether model validation applies.
 */
package cn.tellerex.base.starter.swagger.core.validate;

public interface ModelValidateChecker {

    /**
     * 对于指定的Model是否需要进行校验
     * true:校验，false:不校验
     */
    boolean isNeedCheck(Class modelClass);
}
