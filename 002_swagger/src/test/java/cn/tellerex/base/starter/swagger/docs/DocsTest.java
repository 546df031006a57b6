/*
 * Checks the generated docs and the UI endpoints through MockMvc under three setups: an app that
 * documents its own package, one given several base packages, and one with swagger.enable=false.
 * DocsApp and SeveralPackagesApp import the same two controllers, so any difference in the listed
 * paths comes from the basePackage setting.
 */
package cn.tellerex.base.starter.swagger.docs;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.tellerex.base.starter.swagger.annotation.EnableSwagger;
import cn.tellerex.base.starter.swagger.outside.OutsideController;

import java.sql.Timestamp;
import java.time.LocalDate;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

class DocsTest {

	/**
	 * With no basePackage only /event is expected, so OutsideController, which lives in another
	 * package, is not documented.
	 */
	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableSwagger(disableSwaggerValidator = true)
	@Import({EventController.class, OutsideController.class})
	static class DocsApp {
	}

	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableSwagger(basePackage = {"cn.tellerex.base.starter.swagger.none", "cn.tellerex.base.starter.swagger.outs"}, disableSwaggerValidator = true)
	@Import({EventController.class, OutsideController.class})
	static class SeveralPackagesApp {
	}

	/**
	 * Public Timestamp and LocalDate fields, used to check that date types are documented as plain
	 * strings with no format.
	 */
	public static class Event {
		public Timestamp at;
		public LocalDate day;
	}

	@RestController
	static class EventController {

		@GetMapping("/event")
		public Event event() {
			return new Event();
		}
	}

	@Nested
	@SpringBootTest(classes = DocsApp.class, properties = {"wine.project.code=docs", "spring.application.name=docs-app", "spring.application.version=2.0.1"})
	@AutoConfigureMockMvc
	class OwnPackage {

		@Test
		void servesTheDocsOfItsOwnPackageAndTheUi(@Autowired MockMvc mvc) throws Exception {
			// The group is the value of wine.project.code; the title joins it with
			// spring.application.name as "docs : docs-app", and the version comes from
			// spring.application.version.
			mvc.perform(get("/v2/api-docs").param("group", "docs"))
					.andExpect(jsonPath("$.info.title").value("docs : docs-app"))
					.andExpect(jsonPath("$.info.version").value("2.0.1"))
					.andExpect(jsonPath("$.paths.*", hasSize(1)))
					.andExpect(jsonPath("$.paths['/event'].get.responses.*", hasSize(1)))
					.andExpect(jsonPath("$.definitions.Event.properties.at.type").value("string"))
					.andExpect(jsonPath("$.definitions.Event.properties.day.type").value("string"))
					.andExpect(jsonPath("$.definitions.Event.properties..format").doesNotExist());
			// The UI configuration is expected to sort operations alphabetically, and the UI page
			// must be served.
			mvc.perform(get("/swagger-resources/configuration/ui")).andExpect(jsonPath("$.operationsSorter").value("alpha"));
			mvc.perform(get("/swagger-ui.html")).andExpect(status().isOk());
		}
	}

	@Nested
	@SpringBootTest(classes = SeveralPackagesApp.class, properties = {"wine.project.code=several", "spring.application.name=several-app"})
	@AutoConfigureMockMvc
	class SeveralPackages {

		@Test
		void documentsTheControllersWhosePackageStartsWithOne(@Autowired MockMvc mvc) throws Exception {
			// Without spring.application.version the version falls back to 1.0.0.
			mvc.perform(get("/v2/api-docs").param("group", "several"))
					.andExpect(jsonPath("$.info.version").value("1.0.0"))
					.andExpect(jsonPath("$.paths.*", hasSize(1)))
					.andExpect(jsonPath("$.paths['/outside']").exists());
		}
	}

	@Nested
	@SpringBootTest(classes = DocsApp.class, properties = {"wine.project.code=docs", "spring.application.name=docs-app", "swagger.enable=false"})
	@AutoConfigureMockMvc
	class Disabled {

		@Test
		void servesNoDocs(@Autowired MockMvc mvc) throws Exception {
			// With swagger.enable=false the docs endpoint answers 404.
			mvc.perform(get("/v2/api-docs").param("group", "docs")).andExpect(status().isNotFound());
		}
	}
}
