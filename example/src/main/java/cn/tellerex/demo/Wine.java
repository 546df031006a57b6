/*
 * Request and response body for the wine endpoints, with validation rules and Swagger model
 * metadata on each field.
 */
package cn.tellerex.demo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@ApiModel(description = "A wine of the cellar")
public class Wine {

	@NotBlank
	@ApiModelProperty(value = "Name", example = "Merlot")
	private String name;

	@NotNull
	@Min(1900)
	@ApiModelProperty(value = "Vintage year", example = "2015")
	private Integer year;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}
}
