/*
 * Identifies a quota by its int ID and name.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IQuotaInfo
{

	public int getID();

	public String getQuotaName();
}
