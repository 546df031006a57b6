/*
 * Describes one request parameter: its name, description, value type, location, and whether it is
 * required. The constructor is private and there are no setters, so instances come only from the
 * static factory and keep the values they were built with.
 */
package cn.tellerex.base.starter.swagger.core.bean;

import cn.tellerex.base.starter.swagger.constant.ModelRefEnums;
import cn.tellerex.base.starter.swagger.constant.ParameterTypeEnums;

public class OperationParameter {

    private String name;

    private String description;

    private ModelRefEnums modelRef;

    private ParameterTypeEnums parameterType;

    /**
     * The constructor always overwrites this false default, so a null passed to of leaves required
     * null, not false.
     */
    private Boolean required = false;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }


    public ModelRefEnums getModelRef() {
        return modelRef;
    }


    public ParameterTypeEnums getParameterType() {
        return parameterType;
    }

    public Boolean getRequired() {
        return required;
    }

    private OperationParameter(String name, String description, ModelRefEnums modelRef, ParameterTypeEnums parameterType, Boolean required) {
        this.name = name;
        this.description = description;
        this.modelRef = modelRef;
        this.parameterType = parameterType;
        this.required = required;
    }

    /**
     * Passes every argument through unchanged and checks none of them, so nulls are stored as
     * given.
     */
    public static OperationParameter of(String name, String description, ModelRefEnums modelRef, ParameterTypeEnums parameterType, Boolean required) {
        return new OperationParameter(name, description, modelRef, parameterType, required);
    }
}
