package cn.tellerex.base.starter.mvc.exception.handler;

import javax.servlet.http.HttpServletRequest;

/**
 * Each registered bean is consulted; any one returning true cancels the JSON reply.
 */
public interface ExceptionHandlerManager {

    /**
     * 是否跳过当前异常处理
     * @param ex   异常
     * @param request 请求
     * @return   true跳过, false不跳过
     */
    boolean shouldSkip(Throwable ex, HttpServletRequest request);
}
