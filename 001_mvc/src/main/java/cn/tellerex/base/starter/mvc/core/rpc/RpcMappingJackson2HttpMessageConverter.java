/*
 * Serializes response bodies with Jackson, wrapping them in JsonResult when the current HTTP
 * request sends header x-rpc-wrap: 1 and the body is not already a JsonResult. Wrapping is also
 * skipped when no request context is bound to the thread or when the IS_OUT_OF_CONTROLLER check
 * does not pass. The declared body type is rebuilt as JsonResult of that type through the
 * classmate TypeResolver, so Jackson still sees the generic element type. Every other body goes to
 * the parent converter unchanged.
 */
package cn.tellerex.base.starter.mvc.core.rpc;

import cn.tellerex.common.utils.ValueUtils;
import cn.tellerex.common.vo.JsonResult;

import com.fasterxml.classmate.TypeResolver;

import java.io.IOException;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.lang.Nullable;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

/**
 * Rpc注解为@RequestMapping的方法进行自动包装
 *
 */
public class RpcMappingJackson2HttpMessageConverter extends MappingJackson2HttpMessageConverter {

	private static final Logger log = LoggerFactory.getLogger(RpcMappingJackson2HttpMessageConverter.class);

	public static final String WRAP_HEADER_KEY = "x-rpc-wrap";
	public static final String WRAP_VALUE = "1";
	/**
	 * A per-thread flag that writeInternal reads on every write. Nothing in this class sets it.
	 */
	public static ThreadLocal<Boolean> IS_OUT_OF_CONTROLLER = new ThreadLocal<>();

	@SuppressWarnings("all")
	@Autowired
	private TypeResolver typeResolver;

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void writeInternal(final Object object, @Nullable final Type type, final HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
		// Stays false outside a request context, so those writes pass straight to the parent.
		boolean needWrap = false;
		//根据传值情况，自动决策
		if (RequestContextHolder.getRequestAttributes() != null && ValueUtils.getValue(IS_OUT_OF_CONTROLLER.get(), Boolean.TRUE)) {
			String rpcHeader = null;
			try {
				// getCurrentHttpRequest throws for non-servlet request attributes. The catch
				// leaves the header null, and no wrapping happens.
				rpcHeader = getCurrentHttpRequest().getHeader(WRAP_HEADER_KEY);
			} catch (Exception ignored) {
				if (log.isTraceEnabled()) {
					log.trace("Not in a http request with {} of {}", object, type);
				}
			}

			// The header must equal "1" exactly. An existing JsonResult is never wrapped a second
			// time.
			if (WRAP_VALUE.equals(rpcHeader) && !(object instanceof JsonResult)) {
				//请求来自rpc，返回自动封装
				needWrap = true;
			}
		}

		if (needWrap) {
			if (log.isTraceEnabled()) {
				log.trace("Auto wrap JsonResult for {} of {}", object, type);
			}
			if (type == null) {
				// With no declared type, JsonResult is resolved without any type arguments.
				super.writeInternal(JsonResult.of(object), resolveType(JsonResult.class), outputMessage);
			} else {
				// For example, a declared List<User> becomes JsonResult<List<User>>, with the List
				// argument resolved recursively.
				super.writeInternal(JsonResult.of(object), resolveType(JsonResult.class, type), outputMessage);
			}
		} else {
			super.writeInternal(object, type, outputMessage);
		}
	}

	@SuppressWarnings("rawtypes")
	private Type resolveType(final Class masterType, final Type... type) {
		Type[] typeParameters;
		// When the master type has no type parameters, any supplied arguments are ignored.
		if (masterType.getTypeParameters().length == 0) {
			return typeResolver.resolve(masterType);
		} else {
			typeParameters = new Type[type.length];
			for (int i = 0; i < type.length; i++) {
				Type targetType = type[i];
				// Plain classes resolve directly, and parameterized types recurse on their raw
				// type and arguments. Any other Type kind leaves its slot null.
				if (targetType instanceof Class) {
					typeParameters[i] = typeResolver.resolve(targetType);
				} else if (targetType instanceof ParameterizedTypeImpl) {
					typeParameters[i] = resolveType(((ParameterizedTypeImpl) targetType).getRawType(), ((ParameterizedTypeImpl) targetType).getActualTypeArguments());
				}
			}

			return typeResolver.resolve(masterType, typeParameters);
		}
	}

	/**
	 * 获取request对象
	 */
	private static HttpServletRequest getCurrentHttpRequest() {
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();

		// Any other kind of request attributes ends in the RuntimeException below.
		if (requestAttributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) requestAttributes).getRequest();
		}

		throw new RuntimeException("非Http请求");
	}
}
