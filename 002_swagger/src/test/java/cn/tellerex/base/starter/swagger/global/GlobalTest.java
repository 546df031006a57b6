/*
 * Checks that globally declared parameters and response messages reach every operation. The global
 * header name is a ${test.header} placeholder that the test properties resolve to x-token, an
 * extra query parameter comes from a GlobalOperationParametersBuilder bean, and each
 * GlobalResponseMessagesBuilder bean adds its messages only to the request methods it names. GET
 * and POST share /item, so the filtering by method can be seen.
 */
package cn.tellerex.base.starter.swagger.global;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.tellerex.base.starter.swagger.annotation.EnableSwagger;
import cn.tellerex.base.starter.swagger.annotation.GlobalHeader;
import cn.tellerex.base.starter.swagger.constant.ModelRefEnums;
import cn.tellerex.base.starter.swagger.constant.ParameterTypeEnums;
import cn.tellerex.base.starter.swagger.core.GlobalOperationParametersBuilder;
import cn.tellerex.base.starter.swagger.core.GlobalResponseMessagesBuilder;
import cn.tellerex.base.starter.swagger.core.bean.OperationParameter;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.builders.ResponseMessageBuilder;
import springfox.documentation.service.ResponseMessage;

@SpringBootTest(classes = GlobalTest.GlobalApp.class, properties = {"wine.project.code=global", "spring.application.name=global-app", "test.header=x-token"})
@AutoConfigureMockMvc
class GlobalTest {

	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableSwagger(disableSwaggerValidator = true, globalHeader = @GlobalHeader(name = "${test.header}", description = "Token"))
	@Import(GlobalController.class)
	static class GlobalApp {

		@Bean
		GlobalOperationParametersBuilder tenantParameter() {
			// Adds a required Long query parameter named tenant, described as "Tenant", to each
			// operation.
			return () -> Collections.singletonList(OperationParameter.of("tenant", "Tenant", ModelRefEnums.LONG, ParameterTypeEnums.query, true));
		}

		@Bean
		GlobalResponseMessagesBuilder failedMessages() {
			// Response 500 applies to both GET and POST.
			return messages(500, "failed", RequestMethod.GET, RequestMethod.POST);
		}

		@Bean
		GlobalResponseMessagesBuilder busyMessages() {
			// Response 503 applies to GET only, so POST /item must not list it.
			return messages(503, "busy", RequestMethod.GET);
		}

		/**
		 * Builds a message builder whose request methods and single message come from the
		 * arguments; messages(503, "busy", GET) adds 503 "busy" to GET operations only.
		 */
		private static GlobalResponseMessagesBuilder messages(int code, String message, RequestMethod... requestMethods) {
			return new GlobalResponseMessagesBuilder() {
				@Override
				public RequestMethod[] getRequestMethod() {
					return requestMethods;
				}

				@Override
				public List<ResponseMessage> getResponseMessages() {
					return Collections.singletonList(new ResponseMessageBuilder().code(code).message(message).build());
				}
			};
		}
	}

	@RestController
	static class GlobalController {

		@GetMapping("/item")
		public String find() {
			return "item";
		}

		@PostMapping("/item")
		public String save() {
			return "item";
		}
	}

	@Test
	void everyOperationListsTheGlobalParametersAndItsMethodsMessages(@Autowired MockMvc mvc) throws Exception {
		mvc.perform(get("/v2/api-docs").param("group", "global"))
				.andExpect(jsonPath("$.paths['/item'].post.parameters[*].name", containsInAnyOrder("x-token", "tenant")))
				.andExpect(jsonPath("$.paths['/item'].get.parameters[?(@.name == 'x-token')].in", contains("header")))
				.andExpect(jsonPath("$.paths['/item'].get.parameters[?(@.name == 'x-token')].type", contains("string")))
				.andExpect(jsonPath("$.paths['/item'].get.parameters[?(@.name == 'tenant')].in", contains("query")))
				.andExpect(jsonPath("$.paths['/item'].get.responses.500.description").value("failed"))
				.andExpect(jsonPath("$.paths['/item'].get.responses.503.description").value("busy"))
				.andExpect(jsonPath("$.paths['/item'].post.responses.500.description").value("failed"))
				.andExpect(jsonPath("$.paths['/item'].post.responses.503").doesNotExist());
	}
}
