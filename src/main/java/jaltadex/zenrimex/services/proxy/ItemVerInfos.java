/*
 * Collection of ItemVerInfo items under the ArrayOfItemVerInfo element. The base class loads and
 * saves it, creating one ItemVerInfo per element it finds.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

public class ItemVerInfos extends XMLSerializableCollection<ItemVerInfo>
{
	public static final String CollectionName = "ArrayOfItemVerInfo";
	@Override
	public String GetCollectionName()
	{
		return CollectionName;
	}

	@Override
	protected ItemVerInfo CreateNewObject()
	{
		return new ItemVerInfo();
	}
	
	@Override
	public ItemVerInfo[] GetArray()
	{
		return this.toArray(new ItemVerInfo[this.size()]);
	}
	/**
	 * Logs each item's toString between begin and end markers in the debug trace.
	 */
	public void PrintDebug()
	{
        Logger.AddDebugTrace("****** ItemVerInfo before sending.... - BEGIN");
        for (ItemVerInfo ivo : this)
        {
            Logger.AddDebugTrace(ivo.toString());
        }
        Logger.AddDebugTrace("****** ItemVerInfo before sending.... - END");
	}


}
