/*
 * Boots the whole application and checks that both starters' auto-configurations load, that the
 * Swagger document reflects the controller and the global header, and that a constraint violation
 * yields a wrapped 400.
 */
package cn.tellerex.demo;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.tellerex.base.starter.mvc.config.MvcAutoConfiguration;
import cn.tellerex.base.starter.swagger.config.SwaggerAutoConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class AppTest {

	@Test
	void startsWithBothStartersAndPassesTheDocumentationRules(@Autowired ApplicationContext context, @Autowired MockMvc mvc) throws Exception {
		context.getBean(MvcAutoConfiguration.class);
		context.getBean(SwaggerAutoConfiguration.class);
		mvc.perform(get("/v2/api-docs").param("group", "demo"))
				.andExpect(jsonPath("$.paths['/wines'].post.summary").value("Add a wine"))
				.andExpect(jsonPath("$.paths['/wines'].get.parameters[1].name").value("x-token"));
		// A fromYear of 10 breaks @Min(1900), so the response must carry code 400 and name the
		// failing parameter under data.
		mvc.perform(get("/wines").param("fromYear", "10"))
				.andExpect(status().isBadRequest())
				.andExpect(jsonPath("$.code").value(400))
				.andExpect(jsonPath("$.data.fromYear").exists());
	}
}
