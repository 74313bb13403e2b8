/*
 * Records one item's identity, version and type for exchange as XML. It writes four elements and
 * reads them back by case-insensitive name. FromSrvAttachHeader builds one for an attachment.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class ItemVerInfo extends XMLSerializable
{
	private Guid mItemID; 
	private int mItemIDInt; 
	private int mVersion; 
	private eItemType mType;
	/**
	 * Sets every field, so toString and saving have values even on an object that was never
	 * loaded; the type starts as Unknown.
	 */
	public ItemVerInfo()
	{
		mItemID = Guid.Empty; 
		mItemIDInt = 0; 
		mVersion = 0; 
		mType = eItemType.Unknown;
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
	 
	public void SetVersion(int versionField) 
	{ 
		mVersion = versionField;
	}
	 
	public int GetVersion() 
	{ 
		return mVersion;
	}
	 
	public void SetType(eItemType typeField) 
	{ 
		mType = typeField;
	}
	 
	public eItemType GetType() 
	{ 
		return mType;
	}
	
	private static final String ObjectName = "ItemVerInfo";
	@Override
	public String GetObjectName()
	{
		 return ObjectName;
	}
	
	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		if (inFieldName.equalsIgnoreCase("itemID"))
		{
			mItemID = new Guid(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("itemIDInt"))
		{
			mItemIDInt = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("version"))
		{
			mVersion = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("type"))
		{
			// valueOf accepts only an exact constant name such as Attachment; other text throws,
			// and the base loader logs it.
			mType = eItemType.valueOf(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception
	{
     // Names are written with capitals, but SetFieldData ignores case, so "ItemID" still matches
     // "itemID" on load.
     inSerializer.Add("ItemID", mItemID);
     inSerializer.Add("ItemIDInt", mItemIDInt);
     inSerializer.Add("Version", mVersion);
     inSerializer.Add("Type", GetType().name());
	}
	
	@Override
	public String[] GetNestedCollections()
	{
		 return null;
	}

	@Override
	public String toString()
	{
		return String.format("ItemID:%s ItemIDInt:%s Version:%s Type:%s", mItemID.toString(), mItemIDInt, mVersion, mType.name());
	}

    /**
     * ItemIDInt stays 0 from the constructor; only the ID, type and version come from the header.
     */
    public static ItemVerInfo FromSrvAttachHeader(SrvAttachHeader inHeader)
    {
        ItemVerInfo retVal = new ItemVerInfo();
    	retVal.SetItemID(inHeader.getAttachmentID());
    	retVal.SetType(eItemType.Attachment);
    	retVal.SetVersion(inHeader.getVersion());
        return retVal;
    }
}
