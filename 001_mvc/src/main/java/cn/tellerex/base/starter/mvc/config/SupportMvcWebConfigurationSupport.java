/*
 * Registers the beans used for RPC-style calls: an aspect and a Jackson converter that wraps
 * response bodies in JsonResult when the request carries header x-rpc-wrap with value 1.
 */
package cn.tellerex.base.starter.mvc.config;

import cn.tellerex.base.starter.mvc.core.aspect.RpcFeignFixAspect;
import cn.tellerex.base.starter.mvc.core.rpc.RpcMappingJackson2HttpMessageConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MVC RPC 支持配置
 *
 */
@Configuration
public class SupportMvcWebConfigurationSupport {

	private static final Logger log = LoggerFactory.getLogger(SupportMvcWebConfigurationSupport.class);

	/**
	 * Feign 调用修复切面
	 */
	@Bean
	RpcFeignFixAspect getRpcFeignFixAspect() {
		return new RpcFeignFixAspect();
	}

	/**
	 * Rpc注解为@RequestMapping的方法使用自动包装类
	 */
	@Bean
	RpcMappingJackson2HttpMessageConverter getMappingJackson2HttpMessageConverter() {
		// The converter autowires a TypeResolver, so the context must hold a TypeResolver bean or
		// creating this bean fails.
		return new RpcMappingJackson2HttpMessageConverter();
	}
}
