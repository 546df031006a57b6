/*
 * Starts MvcTestApp twice, each time in a nested class with its own context and one changed
 * property, and reuses MvcStarterTest.call for the requests.
 */
package cn.tellerex.base.starter.mvc;

import static cn.tellerex.base.starter.mvc.MvcStarterTest.call;
import static org.assertj.core.api.Assertions.assertThat;

import cn.tellerex.base.starter.mvc.app.MvcTestApp;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

class MvcSwitchesTest {

	@Nested
	@SpringBootTest(classes = MvcTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
			properties = "spring.mvc.parameter.validate=false")
	class ValidationOff {

		@Test
		void constrainedMethodRunsWithBadInput(@Autowired TestRestTemplate rest) {
			// With spring.mvc.parameter.validate=false, age 10 and a blank name reach the
			// controller and are echoed back.
			assertThat(call(rest, HttpMethod.POST, "/people?age=10", "{\"name\":\"\"}").getBody()).isEqualTo("{\"name\":\"\",\"age\":10}");
		}
	}

	@Nested
	@SpringBootTest(classes = MvcTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
			properties = "wine.global.code.illegalArgument=422")
	class OtherIllegalArgumentCode {

		@Test
		void a400ForwardIsLeftToSpring(@Autowired TestRestTemplate rest) {
			// With the illegal-argument code set to 422, the 400 for a missing minAge is not
			// rewritten, so Spring's own error body comes back without the "未传值" message.
			ResponseEntity<String> response = call(rest, HttpMethod.GET, "/people", null);
			assertThat(response.getStatusCodeValue()).isEqualTo(400);
			assertThat(response.getBody()).contains("\"status\":400").doesNotContain("未传值");
		}
	}
}
