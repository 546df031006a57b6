/*
 * Checks controller arguments before each controller method runs and turns any problems into an
 * IllegalRequestParameterException that carries a name-to-message map. Calls that reach Spring
 * Boot's BasicErrorController take one path: the status code and the stored exception are read
 * back from the error request, and binding, type and missing-parameter errors are translated.
 * Calls to any other controller take the other path: Bean Validation runs on the method
 * parameters, then on each argument object. The validator is built in the @PostConstruct method,
 * so that method must run before any advice does.
 */
package cn.tellerex.base.starter.mvc.core.aspect;

import cn.tellerex.base.starter.mvc.exception.IllegalRequestParameterException;

import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ElementKind;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.hibernate.validator.internal.engine.path.PathImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.web.servlet.error.BasicErrorController;
import org.springframework.core.MethodParameter;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.method.annotation.MethodArgumentConversionNotSupportedException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

/**
 * {@link Controller} 进行校验
 *
 */
@Aspect
public class RequestParameterValidateAspect {

	private static final Logger log = LoggerFactory.getLogger(RequestParameterValidateAspect.class);
	/**
	 * The servlet container stores the HTTP status of an error dispatch under this request
	 * attribute.
	 */
	private static final String JAVAX_SERVLET_ERROR_STATUS_CODE_KEY = "javax.servlet.error.status_code";
	/**
	 * Spring Boot's DefaultErrorAttributes stores the exception it saw under this attribute, so
	 * the cause of a 400 can be read back.
	 */
	private static final String ORG_SPRINGFRAMEWORK_BOOT_WEB_SERVLET_ERROR_DEFAULT_ERROR_ATTRIBUTES_ERROR_KEY = "org.springframework.boot.web.servlet.error.DefaultErrorAttributes.ERROR";

	/**
	 * Stays null until afterStartup assigns it.
	 */
	private Validator validator;

	/**
	 * Only error requests whose status attribute equals this Integer (400 by default) are
	 * translated. An attribute held as another type, such as the String "400", does not match.
	 */
	@Value("${wine.global.code.illegalArgument:400}")
	private Integer illegalArgumentCode;

	@PostConstruct
	public void afterStartup() {
		// The default factory uses the Bean Validation provider on the classpath. The PathImpl
		// cast further down requires that provider to be Hibernate Validator.
		ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
		this.validator = factory.getValidator();
	}

	/**
	 * 定义拦截规则：拦截所有{@link Controller}注解的方法
	 */
	@Pointcut("@within(org.springframework.stereotype.Controller) || @within(org.springframework.web.bind.annotation.RestController)")
	public void controller() {

	}

	/**
	 * 定义拦截规则：拦截所有方法
	 */
	@Pointcut("execution(* *(..))")
	public void method() {
	}

	/**
	 * 通过@Before实现方法执行前的拦截
	 */
	@Before("controller() && method()")
	public void requestParameterValidate(final JoinPoint joinPoint) throws Throwable {
		// Keys are field or parameter names, so a second message for the same name replaces the
		// first. Insertion order fixes the order of the joined exception message.
		Map<String, String> messages = new LinkedHashMap<>();

		//401、404、400等异常会默认走此类异常
		if (joinPoint.getTarget() instanceof BasicErrorController) {
			if (ArrayUtils.isNotEmpty(joinPoint.getArgs())) {
				Object firstArgument = joinPoint.getArgs()[0];
				// Only the first argument is examined, and only when it is the request itself.
				if (firstArgument instanceof HttpServletRequest) {
					//400 为参数校验问题
					messages = handelHttpCode400Error(firstArgument);
				}
			}
		} else {
			if (log.isTraceEnabled()) {
				log.trace("Validate argument of {} with arguments:{}", joinPoint.getSignature(), joinPoint.getArgs());
			}

			validateRequestParameterBeforeInvokeControllerMethod(joinPoint, messages);
		}

		// An empty map lets the call proceed. For example, {name: "must not be null", age: "must
		// be at least 1"} raises an exception with the message "must not be null,must be at least
		// 1" plus the map.
		if (!messages.isEmpty()) {
			throw new IllegalRequestParameterException(StringUtils.join(messages.values(), ","), messages);
		}
	}

	/**
	 * 400 为参数校验问题
	 * //mvc异常处理
	 * MissingServletRequestParameterException.class
	 * MethodArgumentTypeMismatchException.class
	 * MethodArgumentConversionNotSupportedException.class
	 * BindException.class
	 */
	private Map<String, String> handelHttpCode400Error(Object argument) {
		Map<String, String> messages = new LinkedHashMap<>();
		// The error forward passes a request wrapper, whose attributes are those of the wrapped
		// request; a direct request to the error path passes the request itself.
		HttpServletRequest httpServletRequest = (HttpServletRequest) argument;
		// Integer.equals is true only for an Integer attribute of the same value, so other
		// statuses return an empty map.
		if (illegalArgumentCode.equals(httpServletRequest.getAttribute(JAVAX_SERVLET_ERROR_STATUS_CODE_KEY))) {
			if (log.isTraceEnabled()) {
				log.trace("Spring MVC 400 异常处理");
			}
			Object exception = httpServletRequest.getAttribute(ORG_SPRINGFRAMEWORK_BOOT_WEB_SERVLET_ERROR_DEFAULT_ERROR_ATTRIBUTES_ERROR_KEY);
			// Field errors are keyed by field name, and object-level errors by the object name.
			// Several object-level errors therefore keep only the last message.
			if (exception instanceof BindException) {
				BindingResult bindingResult = ((BindException) exception).getBindingResult();
				String objectName = bindingResult.getObjectName();
				List<ObjectError> errors = bindingResult.getAllErrors();

				if (CollectionUtils.isNotEmpty(errors)) {
					for (ObjectError error : errors) {
						if (error instanceof FieldError) {
							String field = ((FieldError) error).getField();
							messages.put(field, error.getDefaultMessage());
						} else {
							messages.put(objectName, error.getDefaultMessage());
						}
					}
				}
			} else if (exception instanceof MethodArgumentTypeMismatchException) {
				MethodParameter parameter = ((MethodArgumentTypeMismatchException) exception).getParameter();
				String name = ((MethodArgumentTypeMismatchException) exception).getName();
				Object value = ((MethodArgumentTypeMismatchException) exception).getValue();
				Class<?> parameterType = parameter.getParameterType();

				// For a parameter age declared Integer and sent "abc", the message is "age类型为class
				// java.lang.Integer,但传的值为'abc'". Class.toString adds the "class " prefix; a
				// primitive int would print just "int".
				messages.put(name, String.format("%s类型为%s,但传的值为'%s'", name, parameterType, value));
			} else if (exception instanceof MissingServletRequestParameterException) {
				String parameterName = ((MissingServletRequestParameterException) exception).getParameterName();
				// A missing parameter page gives the message "page未传值".
				messages.put(parameterName, parameterName + "未传值");
			} else if (exception instanceof MethodArgumentConversionNotSupportedException) {
				MethodParameter parameter = ((MethodArgumentConversionNotSupportedException) exception).getParameter();
				String name = ((MethodArgumentConversionNotSupportedException) exception).getName();
				Object value = ((MethodArgumentConversionNotSupportedException) exception).getValue();
				Class<?> parameterType = parameter.getParameterType();

				messages.put(name, String.format("%s类型为%s,但传的值为'%s'", name, parameterType, value));
			} else if (exception != null) {
				//此处待完善
				log.info("未覆盖的异常处理，请联系\"李华\"完善框架，异常类型:{}", exception.getClass(), exception);
			}
		}

		// An empty map, which is also returned for exception types not listed above, lets the
		// error controller build its normal response.
		return messages;
	}

	private void validateRequestParameterBeforeInvokeControllerMethod(final JoinPoint joinPoint, Map<String, String> messages) {
		if (ArrayUtils.isEmpty(joinPoint.getArgs())) {
			return;
		}

		// The cast holds because the pointcut matches only method executions.
		MethodSignature signature = (MethodSignature) joinPoint.getSignature();
		Method method = signature.getMethod();
		//校验方法参数
		Set<ConstraintViolation<Object>> constraintViolations = Sets.newHashSet(validator.forExecutables().validateParameters(joinPoint.getTarget(), method, joinPoint.getArgs()));
		// Argument objects are checked only when every parameter-level constraint passes. A
		// request that breaks both a parameter constraint and a bean field constraint therefore
		// reports only the parameter. The Guava copy gives a mutable HashSet, so addAll below
		// works.
		if (CollectionUtils.isEmpty(constraintViolations)) {
			//校验对象，注:对于实体对象的校验。每个实体单独处理，被校验的对象有问题，不能影响其他对象的校验
			for (Object argument : joinPoint.getArgs()) {
				// Null arguments are skipped because Validator.validate rejects a null object with
				// IllegalArgumentException.
				if (argument != null) {
					try {
						// Each argument is validated in its own try block, so an exception while
						// validating one is logged and the remaining arguments are still checked.
						constraintViolations.addAll(validator.validate(argument));
					} catch (Exception e) {
						log.info("未覆盖的验证处理，请联系\"李华\"完善框架，异常类型:{}", e.getClass(), e);
					}
				}
			}
		}

		if (CollectionUtils.isNotEmpty(constraintViolations)) {
			for (ConstraintViolation<Object> constraintViolation : constraintViolations) {
				PathImpl propertyPath = (PathImpl) constraintViolation.getPropertyPath();
				// The full property path is the default key, for example "name" for a field of a
				// validated bean.
				String parameterName = propertyPath.toString();
				// For a parameter violation, the leaf's index selects the declared name from the
				// signature. For example, index 0 of save(String title) gives the key "title".
				if (propertyPath.getLeafNode().getKind() == ElementKind.PARAMETER) {
					int parameterIndex = propertyPath.getLeafNode().getParameterIndex();
					parameterName = signature.getParameterNames()[parameterIndex];
				}

				messages.put(parameterName, constraintViolation.getMessage());
			}
		}
	}
}
