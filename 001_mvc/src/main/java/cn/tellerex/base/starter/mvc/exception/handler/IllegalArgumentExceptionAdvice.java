/*
 * Turns an IllegalRequestParameterException into a 400 JSON reply written straight to the servlet
 * response. Before writing, each registered ExceptionHandlerManager may opt out, and the first one
 * returning true makes the exception propagate instead. Highest-precedence ordering puts this
 * advice ahead of other advices.
 */
package cn.tellerex.base.starter.mvc.exception.handler;

import cn.tellerex.base.starter.mvc.exception.IllegalRequestParameterException;
import cn.tellerex.common.utils.JsonUtils;
import cn.tellerex.common.vo.JsonResult;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class IllegalArgumentExceptionAdvice {

    private static final Logger log = LoggerFactory.getLogger(IllegalArgumentExceptionAdvice.class);

    /**
     * Optional injection leaves this null when no ExceptionHandlerManager beans exist, which the
     * emptiness check below covers.
     */
    @Autowired(required = false)
    private List<ExceptionHandlerManager> exceptionHandlerManagers;

    @ExceptionHandler(IllegalRequestParameterException.class)
    protected void illegalArgumentExceptionHandler(IllegalRequestParameterException ex,HttpServletRequest request, HttpServletResponse response){
        try {
            if (CollectionUtils.isNotEmpty(exceptionHandlerManagers)) {
                for (ExceptionHandlerManager exceptionHandlerManager : exceptionHandlerManagers) {
                    if (exceptionHandlerManager.shouldSkip(ex, request)) {
                        // Rethrows the same exception out of this handler, so managers after this
                        // one are not consulted.
                        throw ex;
                    }
                }
            }
            // The body carries status 400, the exception's message and its details.
            JsonResult jsonResult = new JsonResult(HttpServletResponse.SC_BAD_REQUEST,ex.getMessage(),ex.getDetails());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.addHeader("content-type","application/json;charset=UTF-8");
            response.getWriter().write(JsonUtils.obj2Json(jsonResult));
            // Flushing commits the response, so status and headers can no longer change
            // afterwards.
            response.flushBuffer();
        } catch (IOException e) {
            // Write failures are only logged at warn level and never rethrown.
            log.warn("处理全剧参数检查异常出错",e);
        }
    }
}
