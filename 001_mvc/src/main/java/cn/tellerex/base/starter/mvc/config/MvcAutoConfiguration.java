package cn.tellerex.base.starter.mvc.config;

import cn.tellerex.common.config.CommonsAutoConfiguration;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * MVC模块启动器
 *
 */
@Configuration
@AutoConfigureAfter(CommonsAutoConfiguration.class)
@Import({MvcValidatePluginConfiguration.class, SupportMvcWebConfigurationSupport.class})
public class MvcAutoConfiguration {

}
