package com.dangdang.zframework.network;

/**
 * What a request or a download tells the network layer about itself.
 */
public interface IRequest {

	public String getUrl();

	/**
	 * The POST body as "&k=v" pairs; GET sends none.
	 */
	public String getParams();

	public RequestConstant.HttpMode getHttpMode();

	public RequestConstant.HttpType getHttpType();

	public RequestConstant.DataType getDataType();
}
