/*
 * Declares a collection of named DVar properties with a count, a has-data flag and the list of
 * names.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IPropsCollection
{
	public int getPropCount();

	public boolean getHasData();

	public DVar ginItem(String name);

	public String[] getPropNames();
}
