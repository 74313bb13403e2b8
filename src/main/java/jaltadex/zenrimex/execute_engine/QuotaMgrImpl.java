/*
 * Answers quota queries by passing each one to the ExecuteEngine given at construction. Only the
 * quota info list is cached here.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.IQuotaInfo;
import jaltadex.zenrimex.userlogic.interfaces.IQuotaMgr;

public class QuotaMgrImpl implements IQuotaMgr
{

	private IQuotaInfo [] mQuotaInfos;
	private ExecuteEngine mEngine;

	public QuotaMgrImpl(ExecuteEngine inEngine)
	{
		mEngine = inEngine;
	}

	@Override
	public boolean HasFilledQuota(String inQuotaName)
	{
		return mEngine.HasFilledQuota(inQuotaName);
	}
	
	@Override
	public boolean HasCurrentSetQuota(String inQuotaName)
	{
		return mEngine.HasCurrentSetQuota(inQuotaName);
	}

	@Override
	public IQuotaInfo [] getQuotaInfo()
	{
		// The array is fetched once and then reused, and Reload does not clear it. If the engine
		// returns null, the next call fetches again.
		if (mQuotaInfos == null)
		{
			mQuotaInfos = mEngine.GetQutoaInfos();
		}
		return mQuotaInfos;
	}


	@Override
	public int GetQuotaTotal(String inQuotaName) 
	{
	return mEngine.GetQuotaTotal(inQuotaName);
}

	@Override
	public int GetQuotaCurrent(String inQuotaName) 
	{
		return mEngine.GetQuotaCurrent(inQuotaName);
	}

	@Override
	public boolean Reload()
	{
		return mEngine.ReloadQuotas();
	}
	

}
