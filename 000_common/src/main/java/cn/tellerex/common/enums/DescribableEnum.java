package cn.tellerex.common.enums;

/**
 * An enum whose constants describe themselves in the API documentation.
 */
public interface DescribableEnum {

	String getDesc();
}
