/*
 * Collection of ItemRemovingInfo items under the ArrayOfItemRemovingInfo element, loaded and saved
 * by the base class.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

public class ItemRemovingInfos extends XMLSerializableCollection<ItemRemovingInfo>
{
	public static final String CollectionName = "ArrayOfItemRemovingInfo";
	@Override
	public String GetCollectionName()
	{
		return CollectionName;
	}

	@Override
	protected ItemRemovingInfo CreateNewObject()
	{
		return new ItemRemovingInfo();
	}
	
	@Override
	public ItemRemovingInfo[] GetArray()
	{
		// Returns a new array sized to the current count.
		return this.toArray(new ItemRemovingInfo[this.size()]);
	}
	/**
	 * Logs one debug line per item between begin and end markers, using each item's toString.
	 */
	public void PrintDebug()
	{
        Logger.AddDebugTrace("****** ItemRemovingInfo after sending.... - BEGIN");
        for (ItemRemovingInfo ivo : this)
        {
            Logger.AddDebugTrace(ivo.toString());
        }
        Logger.AddDebugTrace("****** ItemRemovingInfo after sending.... - END");
	}


}
