package cn.tellerex.common.config;

import cn.tellerex.common.utils.SpringContextUtils;

import com.fasterxml.classmate.TypeResolver;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * 公共模块启动器
 *
 */
@Configuration
public class CommonsAutoConfiguration {

	/**
	 * A bean factory post processor is created before every other bean, so the starters' @Bean
	 * methods can already use SpringContextUtils.
	 */
	@Bean
	static BeanFactoryPostProcessor springContextUtilsInitializer(ApplicationContext applicationContext) {
		return beanFactory -> SpringContextUtils.setApplicationContext(applicationContext);
	}

	/**
	 * springfox registers its own bean named typeResolver after this one; primary keeps the
	 * injection points unambiguous when both exist.
	 */
	@Bean
	@Primary
	@ConditionalOnMissingBean
	TypeResolver commonsTypeResolver() {
		return new TypeResolver();
	}
}
