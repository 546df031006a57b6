/*
 * Checks the rule check that runs on the docs at startup. StrictApp, with the check on, must fail
 * to start with IllegalApiModelException, whose message gives each rule broken by the two
 * controllers and their models on its own line. LenientApp, with the check disabled, starts and
 * only logs. Each start runs a full application through SpringApplicationBuilder.
 */
package cn.tellerex.base.starter.swagger.rules;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.tellerex.base.starter.swagger.annotation.EnableSwagger;
import cn.tellerex.base.starter.swagger.exceptions.IllegalApiModelException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@ExtendWith(OutputCaptureExtension.class)
class RulesTest {

	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableSwagger
	@Import({UndocumentedController.class, UntaggedController.class})
	static class StrictApp {
	}

	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableSwagger(disableSwaggerValidator = true)
	@Import({UndocumentedController.class, UntaggedController.class})
	static class LenientApp {
	}

	public static class Naked {
	}

	/**
	 * Used only as an ignored parameter, so no problem is expected for it.
	 */
	public static class Session {
	}

	@ApiModel(value = "bad_name")
	public static class Order {
		private String plain;
		@ApiModelProperty(value = " ", example = "{oops}")
		private String broken;
		@ApiModelProperty(value = "Count")
		private Integer count;
	}

	@RestController
	static class UndocumentedController {

		@GetMapping("/naked")
		public Naked naked(String query, @ApiParam Integer size, @ApiIgnore String ignored, @ApiIgnore Session session) {
			return new Naked();
		}

		/**
		 * An empty value counts as a missing summary, and the missing notes count as a missing
		 * detailed description.
		 */
		@ApiOperation(value = "")
		@PostMapping("/order")
		public void order(@RequestBody Order order) {
		}
	}

	@Api
	@RestController
	static class UntaggedController {

		@ApiOperation(value = "Ping", notes = "Answers pong")
		@GetMapping("/ping")
		public void ping() {
		}
	}

	private static ConfigurableApplicationContext start(Class<?> app) {
		// --server.port=0 picks a free port, so each app the test starts gets its own.
		return new SpringApplicationBuilder(app).run("--server.port=0", "--wine.project.code=rules", "--spring.application.name=rules-app");
	}

	@Test
	void undocumentedApiFailsToStartUnlessTheCheckIsDisabled(CapturedOutput output) {
		String[] problems = {
				"API:'class " + UndocumentedController.class.getName() + "' 缺失 @Api 注解",
				"Api:'class " + UntaggedController.class.getName() + "' 缺失分类标签",
				"Operation:'GET /naked' 缺失 @Operation 注解",
				"Operation:'POST /order' 缺失方法简介",
				"Operation:'POST /order' 缺失方法详细描述",
				"Parameter query of [GET] /naked 缺失 @ApiParam 注解",
				"Parameter size of [GET] /naked 缺失 @ApiModelProperty#value",
				"Parameter size of [GET] /naked 缺失 @ApiParam#example",
				"model:'" + Naked.class.getName() + "' 缺失 @ApiModel 注解",
				"Model:'" + Order.class.getName() + "' 缺失描述",
				"Model:'" + Order.class.getName() + "' @ApiModel#value:'bad_name' 不符合规范",
				"Order.plain 缺失 @ApiModelProperty 注解",
				"Order.broken 缺失 @ApiModelProperty#value",
				"Order.broken 的 @ApiModelProperty#example 示例数据[{oops}]格式不正确",
				"Order.count 缺失 @ApiModelProperty#example"};
		assertThatThrownBy(() -> start(StrictApp.class))
				.isInstanceOf(IllegalApiModelException.class)
				.satisfies(e -> {
					// Trimming before the split keeps empty edge lines out, so the line count must
					// equal the number of problems, and each problem must match exactly one line.
					String[] lines = e.getMessage().trim().split("\n");
					assertThat(lines).hasSameSizeAs(problems);
					for (String problem : problems) {
						assertThat(lines).filteredOn(line -> line.contains(problem)).hasSize(1);
					}
				});
		// The lenient context is closed at once, and the captured output must still show the
		// example problem and the hint to turn the check on.
		start(LenientApp.class).close();
		assertThat(output).contains("Order.broken 的 @ApiModelProperty#example", "请开启Swagger规范检查以保证文档质量");
	}
}
