/*
 * Registers the Swagger plugin and validation beans that SwaggerAutoConfiguration brings in
 * through @Import. One bean is a ModelValidateChecker built from the base packages resolved by the
 * parent class; the others each create one plugin with its no-argument constructor. None of these
 * bean methods calls another, so each bean is created independently.
 */
package cn.tellerex.base.starter.swagger.config;

import cn.tellerex.base.starter.swagger.core.plugin.ExceptionResponseOperationBuilderPlugin;
import cn.tellerex.base.starter.swagger.core.plugin.ModelEnumPropertyBuilderPlugin;
import cn.tellerex.base.starter.swagger.core.plugin.NotBlankAnnotationPlugin;
import cn.tellerex.base.starter.swagger.core.plugin.NotNullAnnotationPlugin;
import cn.tellerex.base.starter.swagger.core.plugin.ParameterEnumBuilderPlugin;
import cn.tellerex.base.starter.swagger.core.plugin.ResponseHeaderBuilderPlugin;
import cn.tellerex.base.starter.swagger.core.plugin.SpringMVCParameterPlusBuilderPlugin;
import cn.tellerex.base.starter.swagger.core.validate.ApiValidatePlugin;
import cn.tellerex.base.starter.swagger.core.validate.ModelValidateChecker;
import cn.tellerex.base.starter.swagger.core.validate.OperationModelsValidatePlugin;
import cn.tellerex.base.starter.swagger.core.validate.OperationValidatePlugin;
import cn.tellerex.common.config.CommonsAutoConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Bean;

@AutoConfigureAfter(CommonsAutoConfiguration.class)
public class SwaggerPluginConfiguration extends AbstractSwaggerConfiguration {

    private static final Logger log = LoggerFactory.getLogger(SwaggerPluginConfiguration.class);

    /**
     * Answers true for a class whose fully qualified name starts with any base package, false
     * otherwise. Example: with packages {"com.example.app"}, com.example.app.dto.User gives true
     * and java.lang.String gives false.
     */
    @Bean
    ModelValidateChecker getDefaultModelValidateIgnoredBeanProvider() {
        // Resolved when the bean is created; the static cache is cleared only once the application
        // is ready, by which time this array is already captured by the lambda.
        String[] swaggerBasePackages = getSwaggerBasePackages();
        return targetClass -> {
            for (String swaggerBasePackage : swaggerBasePackages) {
                if (targetClass.getName().startsWith(swaggerBasePackage)) {
                    return true;
                }
            }
            return false;
        };
    }

    @Bean
    ExceptionResponseOperationBuilderPlugin userExceptionResponseReader() {
        return new ExceptionResponseOperationBuilderPlugin();
    }

    @Bean
    ResponseHeaderBuilderPlugin getResponseHeaderBuilderPlugin() {
        return new ResponseHeaderBuilderPlugin();
    }

    @Bean
    ParameterEnumBuilderPlugin getEnumParameterBuilderPlugin() {
        return new ParameterEnumBuilderPlugin();
    }

    @Bean
    NotBlankAnnotationPlugin getNotBlankAnnotationPlugin() {
        return new NotBlankAnnotationPlugin();
    }

    @Bean
    ModelEnumPropertyBuilderPlugin getModelEnumPropertyBuilderPlugin() {
        return new ModelEnumPropertyBuilderPlugin();
    }

    @Bean
    NotNullAnnotationPlugin getNotNullAnnotationPlugin() {
        return new NotNullAnnotationPlugin();
    }

    @Bean
    SpringMVCParameterPlusBuilderPlugin getSpringMVCParameterPlusBuilderPlugin() {
        return new SpringMVCParameterPlusBuilderPlugin();
    }

    @Bean
    ApiValidatePlugin getApiValidatePlugin() {
        return new ApiValidatePlugin();
    }

    @Bean
    OperationValidatePlugin getOperationValidatePlugin() {
        return new OperationValidatePlugin();
    }

    @Bean
    OperationModelsValidatePlugin getMyOperationModelsValidatePlugin() {
        return new OperationModelsValidatePlugin();
    }
}
