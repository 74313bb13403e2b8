/*
 * Exposes quota information with its last update time and age in minutes. It can be reloaded, and
 * totals and current counts are looked up by quota name.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import java.util.Date;

public interface IExternalQuotaMgr
{

	public Date getLastUpdateTime();

	public int getMinutesAfterLastUpdate();

	public boolean getIsLocal();

	public IQuotaInfo[] getQuotaInfo();

	public boolean Reload();

	public int GetQuotaTotal(String quotaName);

	public int GetQuotaCurrent(String quotaName);
}
