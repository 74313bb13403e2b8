/*
 * Describes one removed item by Guid, integer ID and type, serialized as itemID, itemIDInt and
 * type elements.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class ItemRemovingInfo extends XMLSerializable
{
	/**
	 * Has no initial value and stays null until set or loaded.
	 */
	private Guid mItemID;
	private int mItemIDInt;
	private eItemType mType;

	public ItemRemovingInfo() 
	{
	
	}
	
	public void SetItemID(Guid itemIDField)
	{ 
		mItemID = itemIDField;
	}
	 
	public Guid GetItemID() 
	{ 
		return mItemID;
	}
	 
	public void SetItemIDInt(int itemIDIntField) 
	{ 
		mItemIDInt = itemIDIntField;
	}
	 
	public int GetItemIDInt() 
	{ 
		return mItemIDInt;
	}
	 
	public void SetType(eItemType typeField) 
	{ 
		mType = typeField;
	}
	 
	public eItemType GetType() 
	{ 
		return mType;
	}
	
	private static final String ObjectName = "ItemRemovingInfo";
	@Override
	public String GetObjectName()
	{
		 return ObjectName;
	}
	
	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		// Names compare ignoring case, and unknown names are ignored.
		if (inFieldName.equalsIgnoreCase("itemID"))
		{
			mItemID = new Guid(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("itemIDInt"))
		{
			mItemIDInt = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("type"))
		{
			// valueOf needs the exact constant name, as written by name() when saving. Any other
			// text throws IllegalArgumentException, which the base loader logs.
			mType = eItemType.valueOf(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception
	{
     // Passes the Guid and the int straight to the writer's matching Add overloads.
     inSerializer.Add("itemID", mItemID);
     inSerializer.Add("itemIDInt", mItemIDInt);
     inSerializer.Add("type", mType.name());
	}
	
	@Override
	public String[] GetNestedCollections()
	{
		 return null;
	}

	@Override
	public String toString()
	{
		return String.format("ItemID:%s ItemIDInt:%s Type:%s", mItemID.toString(), mItemIDInt, mType.name());
	}


}
