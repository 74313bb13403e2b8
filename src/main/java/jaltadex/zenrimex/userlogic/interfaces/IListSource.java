/*
 * Declares an indexed, iterable list of text/value items that can be added, removed, cleared and
 * created. ginItem takes a value string.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IListSource extends Iterable<IListSourceItem>
{
	public IListSourceItem getItem(int Index);

	public int getCount();

	public void RemoveAt(int Index);

	public void Clear();

	public int Add(IListSourceItem Item);

	public int Add(String Text, String Value);

	public IListSourceItem CreateItem();

	public IListSourceItem ginItem(String Value);

}
