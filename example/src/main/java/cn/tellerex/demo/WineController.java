/*
 * Serves an in-memory wine cellar under /wines, where POST appends a wine to a shared list and
 * echoes it, and GET returns the wines from a given vintage onward.
 */
package cn.tellerex.demo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.validation.constraints.Min;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "wine")
@RestController
@RequestMapping("/wines")
public class WineController {

	/**
	 * Shared by all requests; the copy-on-write list lets concurrent adds and stream reads run
	 * without locking, with each read seeing a snapshot.
	 */
	private final List<Wine> cellar = new CopyOnWriteArrayList<>();

	@ApiOperation(value = "Add a wine", notes = "Stores the wine in the cellar and returns it")
	@PostMapping
	public Wine add(@RequestBody Wine wine) {
		cellar.add(wine);
		return wine;
	}

	@ApiOperation(value = "List wines", notes = "The wines of the cellar from the given vintage on")
	@GetMapping
	public List<Wine> list(@ApiParam(value = "Oldest vintage", example = "2000") @RequestParam @Min(1900) Integer fromYear) {
		// Keeps wines whose year is at least fromYear, in insertion order; with fromYear 2000, a
		// 2015 wine is kept and a 1998 one is dropped.
		return cellar.stream().filter(wine -> wine.getYear() >= fromYear).collect(Collectors.toList());
	}
}
