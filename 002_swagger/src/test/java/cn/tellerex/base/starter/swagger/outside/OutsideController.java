package cn.tellerex.base.starter.swagger.outside;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A controller outside the docs app's package.
 */
@RestController
public class OutsideController {

	@GetMapping("/outside")
	public String outside() {
		return "outside";
	}
}
