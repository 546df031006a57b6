/*
 * Maps a Java class to one of three springfox ModelRef values that type documented header values;
 * parse falls back to STRING for null, Void and any non-numeric class.
 */
package cn.tellerex.base.starter.swagger.constant;

import springfox.documentation.schema.ModelRef;

/**
 * @description: swagger参数枚举类型
 */
public enum ModelRefEnums {

    INTEGER(new ModelRef("int")),

    LONG(new ModelRef("Long")),

    STRING(new ModelRef("String"));

    ModelRef modelRef;

    ModelRefEnums(final ModelRef modelRef) {
        this.modelRef = modelRef;
    }

    /**
     * Example: Integer.class and BigDecimal.class both give INTEGER, because only Long itself maps
     * to LONG. A primitive such as long.class is not a Number subclass, so it gives STRING.
     */
    public static ModelRefEnums parse(final Class<?> type) {
        if (type == null || Void.class.equals(type)) {
            return STRING;
        }
        if (Number.class.isAssignableFrom(type)) {
            if (type.equals(Long.class)) {
                return LONG;
            }
            return INTEGER;
        }
        return STRING;
    }

    public ModelRef getModelRef() {
        return modelRef;
    }
}
