/*
 * Lists the two parameter locations; name() gives the springfox parameter-type string.
 */
package cn.tellerex.base.starter.swagger.constant;

/**
 * swagger2参数类型
 */
public enum ParameterTypeEnums {

    header,

    query;
}
