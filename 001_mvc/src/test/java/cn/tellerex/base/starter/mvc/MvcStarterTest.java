/*
 * Integration tests that start MvcTestApp on a random port, send real HTTP requests through
 * TestRestTemplate, and compare the status and the raw JSON body against exact strings. They cover
 * parameter and body validation errors turned into a 400 JsonResult, binding errors that reach the
 * error forward, the x-skip exception manager, JsonResult wrapping driven by the x-rpc-wrap
 * header, and the TypeResolver bean. MvcSwitchesTest reuses the static call and assertBadRequest
 * helpers.
 */
package cn.tellerex.base.starter.mvc;

import static org.assertj.core.api.Assertions.assertThat;

import cn.tellerex.base.starter.mvc.app.MvcTestApp;

import com.fasterxml.classmate.TypeResolver;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(classes = MvcTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MvcStarterTest {

	private static final String ANN = "{\"name\":\"Ann\"}";

	@Autowired
	private TestRestTemplate rest;

	static ResponseEntity<String> call(TestRestTemplate rest, HttpMethod method, String path, String body, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.setContentType(MediaType.APPLICATION_JSON);
		// headers are read as name, value pairs, so the array must have an even length;
		// ("x-rpc-wrap", "1") adds one header.
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		// Reading the body as a String keeps the exact text, so the tests can compare whole JSON
		// bodies, including field order.
		return rest.exchange(path, method, new HttpEntity<>(body, httpHeaders), String.class);
	}

	private ResponseEntity<String> call(HttpMethod method, String path, String body, String... headers) {
		return call(rest, method, path, body, headers);
	}

	static void assertBadRequest(ResponseEntity<String> response, String message, String data) {
		assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(response.getHeaders().getContentType().isCompatibleWith(MediaType.APPLICATION_JSON)).isTrue();
		// The expected body is built literally; message "too young" and data {"age":"too young"}
		// give {"code":400,"message":"too young","data":{"age":"too young"}}.
		assertThat(response.getBody()).isEqualTo("{\"code\":400,\"message\":\"" + message + "\",\"data\":" + data + "}");
	}

	@Test
	void badArgumentsAnswer400WithParameterConstraintsFirst() {
		// Age 10 breaks the @Min on the parameter and the blank name breaks @NotBlank in the body,
		// yet only the age problem is reported, so parameter constraints are checked first.
		assertBadRequest(call(HttpMethod.POST, "/people?age=10", "{\"name\":\"\"}"), "too young", "{\"age\":\"too young\"}");
		assertBadRequest(call(HttpMethod.POST, "/people?age=20", "{\"name\":\"\"}"), "name is blank", "{\"name\":\"name is blank\"}");
		// Valid input comes back unwrapped, with the age taken from the query.
		assertThat(call(HttpMethod.POST, "/people?age=20", ANN).getBody()).isEqualTo("{\"name\":\"Ann\",\"age\":20}");
	}

	@Test
	void bindingErrorsAnswer400ThroughTheErrorForward() {
		// A missing minAge and the non-numeric 'x' both fail before the controller runs; a type
		// mismatch message names the target class and the raw value.
		assertBadRequest(call(HttpMethod.GET, "/people", null), "minAge未传值", "{\"minAge\":\"minAge未传值\"}");
		String mismatch = "minAge类型为class java.lang.Integer,但传的值为'x'";
		assertBadRequest(call(HttpMethod.GET, "/people?minAge=x", null), mismatch, "{\"minAge\":\"" + mismatch + "\"}");
		// Binding 'x' into the Person's Integer age fails conversion, so only the start of the
		// message is checked.
		ResponseEntity<String> bind = call(HttpMethod.GET, "/form?age=x", null);
		assertThat(bind.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(bind.getBody()).startsWith("{\"code\":400,\"message\":\"Failed to convert").contains("\"data\":{\"age\":\"Failed to convert");
	}

	@Test
	void errorForwardWithoutAnExceptionKeepsSpringsAnswer() {
		// /refuse calls sendError itself, so no exception exists and Spring's default error body
		// with "status":400 is kept.
		ResponseEntity<String> refused = call(HttpMethod.GET, "/refuse", null);
		assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		assertThat(refused.getBody()).contains("\"status\":400");
	}

	@Test
	void managerThatSkipsLeavesTheExceptionToSpring() {
		// With x-skip the manager declines, so Spring answers 500 without the constraint message;
		// the same request without the header still gets the 400 JsonResult.
		ResponseEntity<String> skipped = call(HttpMethod.POST, "/people?age=10", ANN, "x-skip", "1");
		assertThat(skipped.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
		assertThat(skipped.getBody()).contains("\"status\":500").doesNotContain("too young");
		assertBadRequest(call(HttpMethod.POST, "/people?age=10", ANN), "too young", "{\"age\":\"too young\"}");
	}

	@Test
	void rpcHeaderWrapsTheAnswerOnce() {
		String wrapped = "{\"code\":200,\"message\":\"success\",\"data\":";
		// x-rpc-wrap 1 wraps object and list bodies in the success envelope, value 2 leaves the
		// body as it is, and a body that is already a JsonResult is not wrapped a second time.
		assertThat(call(HttpMethod.POST, "/people?age=20", ANN, "x-rpc-wrap", "1").getBody()).isEqualTo(wrapped + "{\"name\":\"Ann\",\"age\":20}}");
		assertThat(call(HttpMethod.GET, "/people?minAge=3", null, "x-rpc-wrap", "1").getBody()).isEqualTo(wrapped + "[{\"name\":\"Ann\",\"age\":3}]}");
		assertThat(call(HttpMethod.GET, "/people?minAge=3", null, "x-rpc-wrap", "2").getBody()).isEqualTo("[{\"name\":\"Ann\",\"age\":3}]");
		assertThat(call(HttpMethod.GET, "/result", null, "x-rpc-wrap", "1").getBody()).isEqualTo(wrapped + "\"done\"}");
	}

	@Test
	void callsMadeInsideAControllerAreNotWrapped() {
		// /forward posts to /echo while its controller method runs; the inner body carries no
		// envelope (age is null because only the name is sent), and only the outer answer is
		// wrapped.
		assertThat(call(HttpMethod.POST, "/forward", ANN, "x-rpc-wrap", "1").getBody())
				.isEqualTo("{\"code\":200,\"message\":\"success\",\"data\":{\"received\":\"{\\\"name\\\":\\\"Ann\\\",\\\"age\\\":null}\"}}");
	}

	@Test
	void startsWithoutSpringfoxOnCommonsTypeResolver(@Autowired ApplicationContext context) {
		// Exactly one TypeResolver bean is registered, the one from CommonsAutoConfiguration.
		assertThat(context.getBeanNamesForType(TypeResolver.class)).containsExactly("commonsTypeResolver");
	}
}
