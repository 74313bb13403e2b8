/*
 * Pairs a quota's numeric ID with its name, both fixed at construction, and returns them through
 * IQuotaInfo.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.IQuotaInfo;

public class QuotaInfoImpl implements IQuotaInfo 
{

	private int mID;
	private String mName;

	public QuotaInfoImpl(int inID, String inName)
	{
		mID = inID;
		mName = inName;
	}

	@Override
	public int getID()
	{
		return mID;
	}

	@Override
	public String getQuotaName() {
		return mName;
	}


}
