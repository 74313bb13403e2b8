/*
 * Mutable holder for web service call options: content type, request headers and connection
 * timeout in milliseconds.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IWebServiceOptions;

public class WebServiceOptionsImpl implements IWebServiceOptions
{
    String mContentType;
    /**
     * The headers use a case-sensitive store with no dirty callback. Callers edit them through the
     * IVariables that getHeaders returns.
     */
    VariableInfo mHeaders = new VariableInfo(true);
    /**
     * Stays -1 until a timeout is set.
     */
    int mConnectionTimeOut = -1;

    public String getContentType()
    {
        return mContentType;
    }

    public void setContentType(String inContentType)
    {
        mContentType = inContentType;
    }

    public IVariables getHeaders()
    {
        return mHeaders;
    }

    public void setWebServiceConnectionTimeout(int inTimeOutMilliSec)
    {
       mConnectionTimeOut = inTimeOutMilliSec;
    }

    public int getWebServiceConnectionTimeout()
    {
        return mConnectionTimeOut;
    }


}
