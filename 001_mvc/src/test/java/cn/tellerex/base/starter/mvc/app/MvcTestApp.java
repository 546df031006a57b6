/*
 * Test application that is both the Spring Boot entry point and a REST controller. It gives
 * MvcStarterTest and MvcSwitchesTest one endpoint per case: a constrained create, a list with a
 * required parameter, form binding, a manual sendError, a ready-made JsonResult, and a forward
 * that calls back into the same server. It also registers an ExceptionHandlerManager bean that is
 * keyed on the x-skip header.
 */
package cn.tellerex.base.starter.mvc.app;

import cn.tellerex.base.starter.mvc.exception.handler.ExceptionHandlerManager;
import cn.tellerex.common.vo.JsonResult;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * A user's app with 001_mvc only.
 */
@SpringBootApplication
@RestController
public class MvcTestApp {

	private final RestTemplateBuilder restTemplateBuilder;

	public MvcTestApp(RestTemplateBuilder restTemplateBuilder) {
		this.restTemplateBuilder = restTemplateBuilder;
	}

	/** Skips the JSON reply for requests that carry x-skip. */
	@Bean
	ExceptionHandlerManager skipManager() {
		// Returns true whenever the header is present, whatever its value; the tests send "1".
		return (ex, request) -> request.getHeader("x-skip") != null;
	}

	@PostMapping("/people")
	public Person create(@RequestParam @Min(value = 18, message = "too young") Integer age, @RequestBody Person person) {
		person.setAge(age);
		return person;
	}

	@GetMapping("/people")
	public List<Person> list(@RequestParam Integer minAge) {
		// minAge is copied into the single Person returned; minAge=3 gives
		// [{"name":"Ann","age":3}].
		Person person = new Person();
		person.setName("Ann");
		person.setAge(minAge);
		return Collections.singletonList(person);
	}

	@GetMapping("/form")
	public Person form(Person person) {
		return person;
	}

	@GetMapping("/refuse")
	public void refuse(HttpServletResponse response) throws IOException {
		// Writes the error status directly, so no exception is thrown.
		response.sendError(HttpServletResponse.SC_BAD_REQUEST);
	}

	@GetMapping("/result")
	public JsonResult<String> result() {
		return JsonResult.of("done");
	}

	/** Posts the person to /echo with the app's converters, as Feign would, and answers what /echo received. */
	@PostMapping("/forward")
	public Map<String, String> forward(@RequestBody Person person) {
		// The URL is built from the current request's context path, so it targets the same random
		// port.
		String url = ServletUriComponentsBuilder.fromCurrentContextPath().path("/echo").toUriString();
		// The template comes from the injected RestTemplateBuilder, so it uses the app's message
		// converters.
		return Collections.singletonMap("received", restTemplateBuilder.build().postForObject(url, person, String.class));
	}

	@PostMapping("/echo")
	public String echo(@RequestBody String body) {
		return body;
	}

	public static class Person {

		@NotBlank(message = "name is blank")
		private String name;

		private Integer age;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getAge() {
			return age;
		}

		public void setAge(Integer age) {
			this.age = age;
		}
	}
}
