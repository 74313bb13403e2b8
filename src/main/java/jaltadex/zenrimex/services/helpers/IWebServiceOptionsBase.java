/*
 * Web service call settings: connection timeout, header variables and content type.
 */
package jaltadex.zenrimex.services.helpers;

public interface IWebServiceOptionsBase {
	int getWebServiceConnectionTimeout();
	void setWebServiceConnectionTimeout(int value);
	IVariablesBase getHeaders();
	void setContentType(String value);
	String getContentType();
}
