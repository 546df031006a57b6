/*
 * Checks each controller that the documentation framework lists as an API resource group: the
 * class must carry @Api, and that annotation must name at least one non-blank tag. Problems are
 * not thrown here. Each becomes a message handed to the shared SwaggerValidateReporter, so
 * findings from all the plugins can be raised together later.
 */
package cn.tellerex.base.starter.swagger.core.validate;

import com.google.common.base.Optional;

import io.swagger.annotations.Api;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.ApiListingBuilderPlugin;
import springfox.documentation.spi.service.contexts.ApiListingContext;

/**
 * 对 API 进行验证
 */
@Order(Ordered.HIGHEST_PRECEDENCE + 2100)
public class ApiValidatePlugin implements ApiListingBuilderPlugin {
    private static final Logger log = LoggerFactory.getLogger(ApiValidatePlugin.class);
    @Autowired
    private SwaggerValidateReporter swaggerValidateReporter;

    @Override
    public void apply(ApiListingContext apiListingContext) {
        Optional<? extends Class<?>> optionalControllerClass = apiListingContext.getResourceGroup().getControllerClass();
        // A resource group without a controller class is skipped silently and produces no message.
        if (optionalControllerClass.isPresent()) {
            Class<?> apiClass = optionalControllerClass.get();
            Api api = apiClass.getAnnotation(Api.class);
            if (api ==null){
                String errorMessage = String.format("API:'%s' 缺失 @Api 注解, 所有 MVC 方法 强制要求打 @io.swagger.annotations.Api 注解",
                        apiClass);
                swaggerValidateReporter.addMessage(errorMessage);
            }else{
                //每个Controller类必须要携带Tag，以此来区分业务类型，便于展示在文档中
                // @Api alone gives tags {""}, which counts as missing too.
                if (StringUtils.isBlank(StringUtils.join(api.tags()))){
                    // Reached when the tags, joined with no separator, are blank: {"", " "} lands
                    // here, while {"", "order"} does not, because one non-empty tag is enough.
                    String errorMessage = String.format("Api:'%s' 缺失分类标签: @ApiOperation#tags, Api 强制要求填写分类标签, 用于区分业务分类",
                            apiClass);
                    swaggerValidateReporter.addMessage(errorMessage);
                }

            }

        }



    }

    @Override
    public boolean supports(DocumentationType documentationType) {
        // Returning true applies the check to every documentation type.
        return true;
    }
}
