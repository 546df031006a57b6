/*
 * Enforces the annotation rules for request parameters and for model classes reached from
 * parameters and return types. validateApiModel unwraps arrays and generic arguments recursively,
 * then checks the class's @ApiModel and each member field through validateApiModelProperties.
 * validateApiParam checks one @ApiParam. Both share the two name patterns, the JSON example test
 * and the rule that decides which types need an example. Optional ModelValidateChecker beans
 * decide which classes are skipped and which need no example. Each problem is passed to the
 * reporter rather than thrown, so one run collects all findings.
 */
package cn.tellerex.base.starter.swagger.core.validate;

import cn.tellerex.common.utils.JsonUtils;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.classmate.TypeResolver;
import com.fasterxml.classmate.members.RawField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiParam;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ApiValidator {
    private static final Logger log = LoggerFactory.getLogger(ApiValidator.class);
    /**
     * Names for properties and parameters must start with a lower-case letter, followed by
     * letters, digits or underscores, so "userName" and "user_id" pass while "UserName" and
     * "user-name" fail.
     */
    private Pattern validApiModelPropertiesNamePattern = Pattern.compile("^[a-z][A-Za-z0-9_]*$");
    /**
     * Model values must start with an upper-case letter, followed only by letters and digits, so
     * "UserDto" passes and "User_Dto" or "userDto" fail.
     */
    private Pattern validApiModelValuePattern = Pattern.compile("^[A-Z][A-Za-z0-9]*$");

    @Autowired
    protected SwaggerValidateReporter swaggerValidateReporter;

    @Autowired
    private TypeResolver typeResolver;

    /**
     * Stays null when no checker bean exists; each use goes through CollectionUtils.isNotEmpty,
     * which treats null as empty.
     */
    @Autowired(required = false)
    private List<ModelValidateChecker> modelValidateCheckers;

    void validateApiModel(ResolvedType resolvedType) {
        //数组类型，则对数组中具体的类型进行模型验证
        if (resolvedType.isArray()) {
            // For an array only the element type is checked before returning, so the array class
            // itself is never looked up for annotations; Foo[][] recurses twice down to Foo.
            ResolvedType typeParameter = resolvedType.getArrayElementType();
            validateApiModel(typeParameter);
            return;
        }
        //泛型
        if (!resolvedType.getTypeBindings().isEmpty()) {
            // Each bound type argument is checked first, and then the erased container falls
            // through to the checks below: for List<Foo>, Foo is validated and List is then
            // skipped because it is an interface.
            List<ResolvedType> typeParameters = resolvedType.getTypeBindings().getTypeParameters();
            for (ResolvedType typeParameter : typeParameters) {
                validateApiModel(typeParameter);
            }
        }

        Class<?> modelClass = resolvedType.getErasedType();
        // Interfaces and classes that a checker excludes stop here, after their type arguments
        // were already checked above.
        if (isThisModelNeedIgnore(modelClass)) {
            return;
        }
        ApiModel apiModel = modelClass.getAnnotation(ApiModel.class);
        if (apiModel == null) {
            String errorMessage = String.format("Model 定义异常, model:'%s' 缺失 @ApiModel 注解, 所有 API Model 强制要求打 @io.swagger.annotations.ApiModel 注解",
                    modelClass.getName());
            swaggerValidateReporter.addMessage(errorMessage);
            // Without @ApiModel nothing else about the class is checked, fields included, so a
            // single message covers it.
            return;
        }
        if (StringUtils.isBlank(apiModel.description())) {
            String errorMessage = String.format("Model:'%s' 缺失描述: @ApiModel#description, API Model 强制要求填写描述 ",
                    modelClass.getName());
            swaggerValidateReporter.addMessage(errorMessage);
        }
        // An empty value is allowed and skipped; a non-empty one must match the upper-case
        // pattern.
        if (StringUtils.isNotEmpty(apiModel.value()) && !validApiModelValuePattern.matcher(apiModel.value()).matches()) {
            String errorMessage = String.format("Model:'%s' @ApiModel#value:'%s' 不符合规范, 只支持'%s', 可以为空，如果为空则默认使用类名",
                    modelClass.getName(), apiModel.value(), validApiModelValuePattern.pattern());
            swaggerValidateReporter.addMessage(errorMessage);
        }

        //所有导致 Swagger 生成model的字段，一个也不放过，全部全部校验一遍
        if (!modelClass.isEnum()) {
            // Enums hold constants rather than model properties, so only their annotations are
            // checked. For other classes each field's annotation is checked, but the field's own
            // type is not passed back into validateApiModel here.
            ResolvedType resolve = typeResolver.resolve(modelClass);
            List<RawField> memberFields = resolve.getMemberFields();
            for (RawField memberField : memberFields) {
                validateApiModelProperties(memberField.getRawMember());
            }
        }
    }

    private void validateApiModelProperties(Field field) {
        ApiModelProperty apiModelProperty = field.getAnnotation(ApiModelProperty.class);
        if (apiModelProperty == null) {
            String errorMessage = String.format("Model properties %s 缺失 @ApiModelProperty 注解, 所有 API Model properties 强制要求打 @io.swagger.annotations.ApiModelProperty 注解",
                    field);
            swaggerValidateReporter.addMessage(errorMessage);
            return;
        }

        if (StringUtils.isBlank(apiModelProperty.value())) {
            String errorMessage = String.format("Model properties %s 缺失 @ApiModelProperty#value 描述, 所有 API Model properties 强制要求添加注释",
                    field);
            swaggerValidateReporter.addMessage(errorMessage);
        }
        /**
         * Swagger中所有的model字段全部强制要求首字符小写
         */
        if (StringUtils.isNotEmpty(apiModelProperty.name()) && !validApiModelPropertiesNamePattern.matcher(apiModelProperty.name()).matches()) {
            // An empty name is allowed; otherwise it must match the lower-case name pattern.
            String errorMessage = String.format("Model properties %s @ApiModelProperties#name:'%s' 不符合规范, 只支持'%s', 可以为空，如果为空则默认使用变量名",
                    field, apiModelProperty.name(), validApiModelPropertiesNamePattern.pattern());
            swaggerValidateReporter.addMessage(errorMessage);
        }

        // Whether an example is needed depends on the field's raw declared type: a String field
        // needs a non-blank example that passes isValidJson, while a List or Map field must leave
        // the example blank.
        if (isNeedCheckExampleValue(field.getType())) {
            if (StringUtils.isBlank(apiModelProperty.example())) {
                String errorMessage = String.format("Model properties %s 缺失 @ApiModelProperty#example 示例数据, 所有 API Model properties 强制要求添加示例数据",
                        field);
                swaggerValidateReporter.addMessage(errorMessage);
            } else {
                if (!isValidJson(apiModelProperty.example())) {
                    String errorMessage = String.format("Model properties %s 的 @ApiModelProperty#example 示例数据[%s]格式不正确,请录入一个正确的Json字符串",
                            field, apiModelProperty.example());
                    swaggerValidateReporter.addMessage(errorMessage);
                }
            }

        } else {
            /**
             * 不需要示例数据的字段，不应该设置示例值
             */
            if (StringUtils.isNotBlank(apiModelProperty.example())) {
                String errorMessage = String.format("Model properties %s 不需要 @ApiModelProperty#example 示例数据, 示例数据将由系统自动添加",
                        field);
                swaggerValidateReporter.addMessage(errorMessage);
            }
        }
    }

    /**
     * 校验参数定义
     */
    void validateApiParam(String paramId, ResolvedType parameterType, ApiParam apiParam) {
        // Applies the same value, name and example rules as for model properties, keyed by
        // paramId; unlike the property check, an example on a type that needs none raises no
        // message.
        if (StringUtils.isBlank(apiParam.value())) {
            String errorMessage = String.format("Parameter %s 缺失 @ApiModelProperty#value 描述, 所有 API Parameter 强制要求添加注释",
                    paramId);
            swaggerValidateReporter.addMessage(errorMessage);
        }
        /**
         * Swagger中所有的param字段全部强制要求首字符小写
         */
        if (StringUtils.isNotEmpty(apiParam.name()) && !validApiModelPropertiesNamePattern.matcher(apiParam.name()).matches()) {
            String errorMessage = String.format("Parameter %s @ApiModelProperties#name:'%s' 不符合规范, 只支持'%s', 可以为空，如果为空则默认使用变量名",
                    paramId, apiParam.name(), validApiModelPropertiesNamePattern.pattern());
            swaggerValidateReporter.addMessage(errorMessage);
        }

        if (isNeedCheckExampleValue(parameterType.getErasedType())) {
            if (StringUtils.isBlank(apiParam.example())) {
                String errorMessage = String.format("Parameter %s 缺失 @ApiParam#example 示例数据, 所有 API Parameter 强制要求添加示例数据",
                        paramId);
                swaggerValidateReporter.addMessage(errorMessage);
            } else {
                if (!isValidJson(apiParam.example())) {
                    String errorMessage = String.format("Model properties %s 的 @ApiParam#example 示例数据[%s]格式不正确,请录入一个正确的Json字符串",
                            paramId, apiParam.example());
                    swaggerValidateReporter.addMessage(errorMessage);
                }
            }
        }
    }

    /**
     * 判断是否是有效的Json字符串
     */
    boolean isValidJson(String json) {
        try {
            if (json == null) {
                return false;
            }

            // Input wrapped in matching braces or brackets is parsed as it is. Anything else is
            // quoted first, so plain text such as abc is tested as the JSON string "abc".
            boolean isRawJson = json.startsWith("{") && json.endsWith("}") || (json.startsWith("[") && json.endsWith("]"));

            if (isRawJson) {
                JsonUtils.json2Obj(json);
            } else {
                JsonUtils.json2Obj("\"" + json + "\"");
            }

            return true;

        } catch (Exception e) {
            // If the first parse throws, the raw text is tried once more: {bad} fails both parses
            // and returns false, and so does say "hi", whose inner quotes break the quoted form.
            try {
                JsonUtils.json2Obj(json);
                return true;
            } catch (Exception e1) {
                return false;
            }
        }
    }

    /**
     * 判断该类型是否需要设置example值。
     * 枚举、数组、集合和Map类型不需要设置；任一 ModelValidateChecker 对该类型返回 true 时也不需要设置。
     *
     * @param modelClass 模型对象
     * @return true：需要设置
     */
    private boolean isNeedCheckExampleValue(Class modelClass) {
        // Enums, arrays, collections and maps count as models that take no example.
        Boolean isSwaggerModel = modelClass.isEnum() || modelClass.isArray() || Collection.class.isAssignableFrom(modelClass) || Map.class.isAssignableFrom(modelClass);
        if (isSwaggerModel == false && CollectionUtils.isNotEmpty(modelValidateCheckers)) {
            for (ModelValidateChecker modelValidateChecker : modelValidateCheckers) {
                // Once any checker returns true, the || short-circuits and the later checkers are
                // not called.
                isSwaggerModel = isSwaggerModel || modelValidateChecker.isNeedCheck(modelClass);
            }
        }
        // The result is inverted, so true means an example is required: a String with no checkers
        // gives false above and so returns true.
        return !isSwaggerModel;
    }

    /**
     * 校验当前类是否需要忽略解析
     * 接口类型，或任一 ModelValidateChecker 返回 false 时忽略
     *
     * @param modelClass 对象类
     * @return true：忽略
     */
    private Boolean isThisModelNeedIgnore(Class modelClass) {
        if (modelClass.isInterface()) {
            return true;
        }
        // One checker answering false is enough to skip the class. A class that every checker
        // accepts, or any class when there are no checkers, is validated. Plain types such as Long
        // or String, which lack @ApiModel, reach the missing-annotation message unless a checker
        // excludes them.
        if (CollectionUtils.isNotEmpty(modelValidateCheckers)) {
            for (ModelValidateChecker modelValidateChecker : modelValidateCheckers) {
                if (modelValidateChecker.isNeedCheck(modelClass) == false) {
                    return true;
                }
            }
        }
        return false;
    }

}
