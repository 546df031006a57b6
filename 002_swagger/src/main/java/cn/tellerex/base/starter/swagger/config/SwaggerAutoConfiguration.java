/*
 * Builds the springfox Swagger 2 setup once some bean carries @EnableSwagger: a Docket limited to
 * the resolved base packages, its ApiInfo and the Swagger UI settings, and it imports the plugin
 * beans. docket() first sets selection and model substitutions, then appends response messages and
 * parameters gathered from any GlobalResponseMessagesBuilder and GlobalOperationParametersBuilder
 * beans, then the headers declared on @EnableSwagger. Once the application is ready, afterStartup
 * runs the validation reporter and clears the base-package cache shared with the parent class.
 */
package cn.tellerex.base.starter.swagger.config;

import cn.tellerex.base.starter.swagger.annotation.EnableSwagger;
import cn.tellerex.base.starter.swagger.annotation.GlobalHeader;
import cn.tellerex.base.starter.swagger.constant.ModelRefEnums;
import cn.tellerex.base.starter.swagger.constant.ParameterTypeEnums;
import cn.tellerex.base.starter.swagger.core.GlobalOperationParametersBuilder;
import cn.tellerex.base.starter.swagger.core.GlobalResponseMessagesBuilder;
import cn.tellerex.base.starter.swagger.core.bean.OperationParameter;
import cn.tellerex.base.starter.swagger.core.validate.ApiValidator;
import cn.tellerex.base.starter.swagger.core.validate.SwaggerValidateReporter;
import cn.tellerex.common.config.CommonsAutoConfiguration;
import cn.tellerex.common.utils.SpringContextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.web.bind.annotation.RequestMethod;

import springfox.bean.validators.configuration.BeanValidatorPluginsConfiguration;
import springfox.documentation.RequestHandler;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.ParameterBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Parameter;
import springfox.documentation.service.ResponseMessage;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.DocExpansion;
import springfox.documentation.swagger.web.ModelRendering;
import springfox.documentation.swagger.web.OperationsSorter;
import springfox.documentation.swagger.web.TagsSorter;
import springfox.documentation.swagger.web.UiConfiguration;
import springfox.documentation.swagger.web.UiConfigurationBuilder;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * SwaggerUI配置类
 *
 */
@Configuration
@AutoConfigureAfter(CommonsAutoConfiguration.class)
@ConditionalOnBean(annotation = EnableSwagger.class)
@EnableSwagger2
@Import({BeanValidatorPluginsConfiguration.class, SwaggerPluginConfiguration.class})
public class SwaggerAutoConfiguration extends AbstractSwaggerConfiguration {
    private static final Logger log = LoggerFactory.getLogger(SwaggerAutoConfiguration.class);

    // No default is given, so the field cannot be resolved when wine.project.code is absent; the
    // value becomes the Docket group name and the title prefix.
    @Value("${wine.project.code}")
    private String projectCode;
    @Value("${spring.application.name}")
    private String serviceName;
    @Value("${spring.application.version:1.0.0}")
    private String serviceVersion;
    // Defaults to true; swagger.enable=false switches the Docket off through enable() while all
    // these beans are still created.
    @Value("${swagger.enable:true}")
    private Boolean swaggerEnable;
    // Both builder lists are optional: with no such beans they stay null, which the
    // CollectionUtils.isNotEmpty checks in the add methods treat like an empty list.
    @Autowired(required = false)
    private List<GlobalResponseMessagesBuilder> globalResponseMessagesBuilders;
    @Autowired(required = false)
    private List<GlobalOperationParametersBuilder> globalOperationParametersBuilders;

    @Bean
    Docket docket() {
        // Spring's proxy of this @Configuration class makes the apiInfo() call return the
        // container's ApiInfo bean. The java.util.function.Predicate from
        // getRequestHandlerPredicate() is adapted by ::test to the predicate type apis() takes.
        // Timestamp and LocalDate fields are documented as strings, and springfox's built-in
        // default response messages are turned off so only the global and plugin-added ones
        // appear.
        Docket docket = new Docket(DocumentationType.SWAGGER_2)
                .groupName(projectCode)
                .enable(swaggerEnable)
                .apiInfo(apiInfo())
                .select()
                .apis(getRequestHandlerPredicate()::test)
                .paths(PathSelectors.any())
                .build()
                .directModelSubstitute(Timestamp.class, String.class)
                .directModelSubstitute(LocalDate.class, String.class)
                .useDefaultResponseMessages(false);
        // The three add steps run after build() and in this order, so builder-supplied operation
        // parameters reach the Docket before the @EnableSwagger headers.
        addGlobalResponseMessages(docket);
        addGlobalOperationParameters(docket);
        addGlobalHeaders(docket);
        return docket;
    }

    @Bean
    ApiInfo apiInfo() {
        // The title joins project code and application name, e.g. code "demo" and name
        // "order-service" give "demo : order-service"; the version falls back to 1.0.0.
        return new ApiInfoBuilder().title(projectCode + " : " + serviceName)
                .version(serviceVersion)
                .build();
    }

    @Bean
    UiConfiguration uiConfig() {
        // Operations and tags are sorted alphabetically, tags are expanded to list their
        // operations, models expand one level and render as examples, and a null validator URL
        // leaves out the external spec validator.
        return UiConfigurationBuilder.builder()
                .deepLinking(true)
                .displayOperationId(false)
                .defaultModelsExpandDepth(1)
                .defaultModelExpandDepth(1)
                .defaultModelRendering(ModelRendering.EXAMPLE)
                .displayRequestDuration(true)
                .docExpansion(DocExpansion.LIST)
                .filter(false)
                .maxDisplayedTags(null)
                .operationsSorter(OperationsSorter.ALPHA)
                .showExtensions(true)
                .tagsSorter(TagsSorter.ALPHA)
                .supportedSubmitMethods(UiConfiguration.Constants.DEFAULT_SUBMIT_METHODS)
                .validatorUrl(null)
                .build();
    }

    @Bean
    SwaggerValidateReporter getSwaggerValidateReporter() {
        return new SwaggerValidateReporter();
    }

    @Bean
    ApiValidator getApiModelValidator() {
        return new ApiValidator();
    }

    // Runs once the application is ready, after handlers have been scanned. A validation failure
    // is rethrown unless @EnableSwagger sets disableSwaggerValidator, in which case the message is
    // only logged as a warning. The cache reset at the end runs only when no exception leaves this
    // method.
    @EventListener(ApplicationReadyEvent.class)
    public void afterStartup() throws Exception {
        try {
            // Goes through the configuration proxy, so this is the registered
            // SwaggerValidateReporter bean rather than a fresh instance.
            getSwaggerValidateReporter().validate();
        } catch (Exception e) {
            EnableSwagger enableSwagger = SpringContextUtils.findAnnotationFromBean(EnableSwagger.class);
            if (!enableSwagger.disableSwaggerValidator()) {
                throw e;
            }
            log.warn("\n\n\n\n\n" + e.getMessage()
                    + "\n\n\n\n\n请开启Swagger规范检查以保证文档质量!!!\n\n\n\n\n");
        }
        // 启动完成后清除缓存的扫描包
        AbstractSwaggerConfiguration.swaggerBasePackages = null;
    }

    // Groups every builder's messages by HTTP method, then makes one Docket call per method. A
    // builder listing several methods adds its messages to each, and lists for one method are
    // concatenated in injection order with duplicates kept. Example: builder A on GET and POST
    // with a 400 message and builder B on GET with a 500 message give GET [400, 500] and POST
    // [400].
    private void addGlobalResponseMessages(Docket docket) {
        if (CollectionUtils.isNotEmpty(globalResponseMessagesBuilders)) {
            Map<RequestMethod, List<ResponseMessage>> mergedGlobalResponseMessages = Maps.newHashMap();
            for (GlobalResponseMessagesBuilder globalResponseMessagesBuilder : globalResponseMessagesBuilders) {
                for (RequestMethod requestMethod : globalResponseMessagesBuilder.getRequestMethod()) {
                    // The list is put back below because getOrDefault returns a new, unstored list
                    // the first time a method is seen.
                    List<ResponseMessage> responseMessages = mergedGlobalResponseMessages.getOrDefault(requestMethod, Lists.newArrayList());
                    responseMessages.addAll(globalResponseMessagesBuilder.getResponseMessages());
                    mergedGlobalResponseMessages.put(requestMethod, responseMessages);
                }
            }
            for (Map.Entry<RequestMethod, List<ResponseMessage>> requestMethodListEntry : mergedGlobalResponseMessages.entrySet()) {
                docket.globalResponseMessage(requestMethodListEntry.getKey(), requestMethodListEntry.getValue());
            }
        }
    }

    // Flattens the OperationParameter entries of all builders, in injection order, into one
    // springfox Parameter list; the parameter type is passed as its enum constant's name and the
    // model reference comes from the ModelRef enum.
    private void addGlobalOperationParameters(Docket docket) {
        if (CollectionUtils.isNotEmpty(globalOperationParametersBuilders)) {
            List<Parameter> parameters = Lists.newArrayList();
            for (GlobalOperationParametersBuilder globalOperationParametersBuilder : globalOperationParametersBuilders) {
                for (OperationParameter operationParameter : globalOperationParametersBuilder.getOperationParameters()) {
                    parameters.add(new ParameterBuilder()
                            .name(operationParameter.getName())
                            .description(operationParameter.getDescription())
                            .modelRef(operationParameter.getModelRef().getModelRef())
                            .parameterType(operationParameter.getParameterType().name())
                            .required(operationParameter.getRequired())
                            .build());
                }
            }
            docket.globalOperationParameters(parameters);
        }
    }

    // Reads globalHeader from the @EnableSwagger annotation found by SpringContextUtils and
    // documents each entry as a string request header with its default value and required flag;
    // nothing is added when the array is empty.
    private void addGlobalHeaders(Docket docket) {
        GlobalHeader[] globalHeaders = SpringContextUtils.findAnnotationFromBean(EnableSwagger.class).globalHeader();
        if (ArrayUtils.isNotEmpty(globalHeaders)) {
            List<Parameter> authHeaders = new ArrayList<>(globalHeaders.length);
            for (GlobalHeader globalHeader : globalHeaders) {
                String globalHeaderName = globalHeader.name();
                // When SpringContextUtils.isSpringValue accepts the name, the documented name
                // becomes getProperty's result, called with the raw name as both arguments;
                // otherwise the literal name is used.
                if (SpringContextUtils.isSpringValue(globalHeader.name())) {
                    globalHeaderName = SpringContextUtils.getProperty(globalHeader.name(), globalHeader.name());
                }
                ParameterBuilder tokenPar = new ParameterBuilder().name(globalHeaderName)
                        .description(globalHeader.description())
                        .modelRef(ModelRefEnums.STRING.getModelRef())
                        .parameterType(ParameterTypeEnums.header.name())
                        .defaultValue(globalHeader.defaultValue())
                        .required(globalHeader.required());
                authHeaders.add(tokenPar.build());
            }
            docket.globalOperationParameters(authHeaders);
        }
    }

    // Limits documentation to handlers whose declaring class lies in the resolved base packages;
    // the array needs at least one entry because its first element is always read.
    private Predicate<RequestHandler> getRequestHandlerPredicate() {
        String[] swaggerBasePackages = getSwaggerBasePackages();
        // Springfox's basePackage selector is a Guava predicate and ::apply turns it into a
        // java.util.function.Predicate; it is built in every case but returned only when there is
        // a single package.
        Predicate<RequestHandler> apiOfPackage = RequestHandlerSelectors.basePackage(swaggerBasePackages[0])::apply;
        if (swaggerBasePackages.length > 1) {
            // With several packages, a handler matches when its declaring class's package starts
            // with any of them. This is a plain prefix test, so "cn.tellerex" also matches "cn.winex".
            return input -> {
                // The lambda holds the array captured here, so clearing the static cache after
                // startup does not change what it matches.
                for (String swaggerBasePackage : swaggerBasePackages) {
                    if (input.declaringClass().getPackage().getName().startsWith(swaggerBasePackage)) {
                        return true;
                    }
                }
                return false;
            };
        }
        return apiOfPackage;
    }
}
