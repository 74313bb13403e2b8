/*
 * Declares access to quotas: one method returns an array of quota info objects, and the rest query
 * a single quota by its name for a flag or an int count.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IQuotaMgr 
{
	IQuotaInfo[] getQuotaInfo();
	
	boolean Reload();
	boolean HasCurrentSetQuota(String quotaName);
	boolean HasFilledQuota(String quotaName);
	int GetQuotaTotal(String quotaName);
	int GetQuotaCurrent(String quotaName);
}
