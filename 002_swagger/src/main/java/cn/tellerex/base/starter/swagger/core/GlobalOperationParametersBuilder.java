/*
 * Contract for a provider of the shared request parameters, each described by an
 * OperationParameter.
 */
package cn.tellerex.base.starter.swagger.core;

import cn.tellerex.base.starter.swagger.core.bean.OperationParameter;

import java.util.List;

/**
 * 公共请求参数构建
 */
public interface GlobalOperationParametersBuilder {

	List<OperationParameter> getOperationParameters();
}
