/*
 * Starts the example Spring Boot application with Swagger enabled and declares a global request
 * header whose name comes from the demo.token-header property.
 */
package cn.tellerex.demo;

import cn.tellerex.base.starter.swagger.annotation.EnableSwagger;
import cn.tellerex.base.starter.swagger.annotation.GlobalHeader;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example app using both starters.
 */
@SpringBootApplication
@EnableSwagger(globalHeader = @GlobalHeader(name = "${demo.token-header}", description = "Caller token"))
public class App {

	public static void main(String[] args) {
		SpringApplication.run(App.class, args);
	}
}
