package cn.tellerex.base.starter.mvc.core.aspect;

import cn.tellerex.base.starter.mvc.core.rpc.RpcMappingJackson2HttpMessageConverter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Feign 调用修复: bodies written while a controller method runs (Feign or RestTemplate calls made
 * from it) are not wrapped in JsonResult; the controller's own response, written after it
 * returns, still is.
 */
@Aspect
public class RpcFeignFixAspect {

	@Around("cn.tellerex.base.starter.mvc.core.aspect.RequestParameterValidateAspect.controller() && cn.tellerex.base.starter.mvc.core.aspect.RequestParameterValidateAspect.method()")
	public Object insideController(final ProceedingJoinPoint joinPoint) throws Throwable {
		Boolean outOfController = RpcMappingJackson2HttpMessageConverter.IS_OUT_OF_CONTROLLER.get();
		RpcMappingJackson2HttpMessageConverter.IS_OUT_OF_CONTROLLER.set(false);
		try {
			return joinPoint.proceed();
		} finally {
			RpcMappingJackson2HttpMessageConverter.IS_OUT_OF_CONTROLLER.set(outOfController);
		}
	}
}
