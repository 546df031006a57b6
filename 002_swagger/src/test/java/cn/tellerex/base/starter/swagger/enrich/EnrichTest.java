/*
 * Checks the descriptions, required lists, header formats and error responses that the starter's
 * plugins add to the generated docs for two small controllers. An enum is described by its text
 * followed by a JSON map from each constant name to its @ApiModelProperty text, its
 * DescribableEnum description, or an object of its fields. ExceptionType enums listed in
 * @ApiExceptionResponse, on a method or on a class, become extra responses.
 */
package cn.tellerex.base.starter.swagger.enrich;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.tellerex.base.starter.swagger.annotation.ApiExceptionResponse;
import cn.tellerex.base.starter.swagger.annotation.EnableSwagger;
import cn.tellerex.common.enums.DescribableEnum;
import cn.tellerex.common.exception.ExceptionType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ResponseHeader;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = EnrichTest.EnrichApp.class, properties = {"wine.project.code=enrich", "spring.application.name=enrich-app"})
@AutoConfigureMockMvc
class EnrichTest {

	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableSwagger(disableSwaggerValidator = true)
	@Import({PaintController.class, ShirtController.class})
	static class EnrichApp {
	}

	// RED is annotated, so it is described as "Red"; GREEN is not, so its fields are shown
	// instead, giving {"code":2}.
	enum Color {
		@ApiModelProperty("Red")
		RED(1),
		GREEN(2);

		private final int code;

		Color(int code) {
			this.code = code;
		}
	}

	// Implementing DescribableEnum makes getDesc the text, giving {"BIG":"big one"}.
	enum Size implements DescribableEnum {
		BIG;

		@Override
		public String getDesc() {
			return "big one";
		}
	}

	// NO_STOCK becomes response code 4001 with message "no stock" in every operation that lists
	// this enum.
	enum Errors implements ExceptionType {
		NO_STOCK;

		@Override
		public int getCode() {
			return 4001;
		}

		@Override
		public String getMessage() {
			return "no stock";
		}
	}

	@ApiModel(description = "Shirt")
	public static class Shirt {
		@NotNull
		@ApiModelProperty("Shirt size")
		private Size size;
		@NotBlank
		private String label;

		public Size getSize() {
			return size;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * The annotation sits on the getter and still gives the color property its description.
		 */
		@ApiModelProperty("Shirt color")
		public Color getColor() {
			return Color.RED;
		}
	}

	@RestController
	static class PaintController {

		/**
		 * Listed on the method here, and on the class for ShirtController; both operations are
		 * expected to get the 4001 response.
		 */
		@ApiExceptionResponse(Errors.class)
		@PostMapping(value = "/paint", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
		public void paint(Color color) {
		}
	}

	@ApiExceptionResponse(Errors.class)
	@RestController
	static class ShirtController {

		/**
		 * Header types come from the response class: Long is documented with format int64, and
		 * Object falls back to type string.
		 */
		@ApiOperation(value = "Shirt", responseHeaders = {@ResponseHeader(name = "x-count", response = Long.class), @ResponseHeader(name = "x-rate", response = Double.class)})
		@ResponseHeader(name = "x-note", response = Object.class)
		@PostMapping("/shirt")
		public Shirt shirt() {
			return new Shirt();
		}
	}

	@Test
	void pluginsEnrichTheDocs(@Autowired MockMvc mvc) throws Exception {
		mvc.perform(get("/v2/api-docs").param("group", "enrich"))
				.andExpect(jsonPath("$.paths['/paint'].post.parameters[0].description").value("Color, {\"RED\":\"Red\",\"GREEN\":{\"code\":2}}"))
				.andExpect(jsonPath("$.paths['/paint'].post.parameters[0].in").value("query"))
				.andExpect(jsonPath("$.definitions.Shirt.properties.size.description").value("Shirt size, {\"BIG\":\"big one\"}"))
				.andExpect(jsonPath("$.definitions.Shirt.properties.color.description").value("Shirt color, {\"RED\":\"Red\",\"GREEN\":{\"code\":2}}"))
				.andExpect(jsonPath("$.definitions.Shirt.required", containsInAnyOrder("label", "size")))
				.andExpect(jsonPath("$.paths['/shirt'].post.responses.200.headers['x-count'].format").value("int64"))
				.andExpect(jsonPath("$.paths['/shirt'].post.responses.200.headers['x-rate'].format").value("int32"))
				.andExpect(jsonPath("$.paths['/shirt'].post.responses.200.headers['x-note'].type").value("string"))
				.andExpect(jsonPath("$.paths['/paint'].post.responses.4001.description").value("no stock"))
				.andExpect(jsonPath("$.paths['/shirt'].post.responses.4001.description").value("no stock"));
	}
}
