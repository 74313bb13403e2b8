package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered list of attachment items. Indices are positions in mList and shift down after RemoveAt.
 */
public class AttachmentSourceImpl implements IAttachmentSource
{
	IUserLogicSurveyInterface mSurvey;
	ArrayList<IAttachmentSourceItem> mList = new ArrayList<IAttachmentSourceItem>();
	
	public AttachmentSourceImpl(IUserLogicSurveyInterface inSurvey)
	{
		mSurvey = inSurvey;
	}
	public STGAttachmentItem[] GetListItems()
	{
		// The array type is STGAttachmentItem, so an added item that does not extend it makes
		// toArray throw ArrayStoreException.
		return mList.toArray(new STGAttachmentItem[mList.size()]);
	}
	@Override
	public Iterator<IAttachmentSourceItem> iterator()
	{
		return mList.iterator();
	}
	@Override
	public int getCount()
	{
		return mList.size();
	}
	@Override
	public int Add(String inText, String inValue)
	{
		return Add(inText, inValue, 0);
	}
	
	/**
	 * Add a new item to the list of attachments
	 * @param inItem - STGAttachmentItem instance
	 */
	@Override
	public int Add(IAttachmentSourceItem inItem)
	{
		mList.add(inItem);
		// Returns the new item's index, as AddFromAttachment does: adding to an empty list returns 0.
		return mList.size() - 1;
	}
	
    /**
     * Create an empty item. Use the <see cref="Add"/> method to add the item to the list.
     */
	@Override
	public IAttachmentSourceItem CreateItem()
	{
		return new AttachmentSourceItemImpl();
	}
	
	@Override
	public void Clear()
	{
		mList.clear();
	}
	
	@Override
	public void RemoveAt(int inIdx)
	{
		mList.remove(inIdx);
	}
	
    public IAttachmentSourceItem ginItem(String inIdx)
    {
    	DVar d = DVar.Create(inIdx);
    	// inIdx goes through DVar to an int position. A position outside 0..count-1 throws
    	// IndexOutOfBoundsException from the list.
    	return mList.get(d.CastToInt()) != null ? mList.get(d.CastToInt()) : null;
    }

	/**
	 * Get the item at inIdx index
	 * @param inIdx - Index of the source item
	 */
	@Override
	public IAttachmentSourceItem getItem(int inIdx)
	{
		// Outside 0..count-1 this throws IndexOutOfBoundsException instead of returning null.
		return mList.get(inIdx) != null ? mList.get(inIdx) : null;
	}
	
	/**
   	 * Adds an item to the list, which the specified <see cref="AttachmentID"/>
	 * @param inName - item text, and the name to find the AttachmentID (attachment id). if not found the <see cref="STGAttachmentItem.AttachmentID"/> will be set to <see cref="Guid.Empty"/>
	 */
	@Override
	public int AddFromAttachment(String inName)
	{
		return AddFromAttachment(inName, 0);
	}
	@Override
	public int Add(String inText, String inValue, int inContentAlignment)
	{
		// inText is stored as LocalPath and inValue as Name, following the constructor's parameter
		// order.
		return Add(new AttachmentSourceItemImpl(inText, inValue, inContentAlignment));
	}
	
    /// <summary>
    /// Adds an item to the list, which the specified <see cref="AttachmentID"/>
    /// </summary>
    /// <param name="inName">item text, and the name to find the AttachmentID (attachment id). if not found the <see cref="STGAttachmentItem.AttachmentID"/> will be set to <see cref="Guid.Empty"/></param>
    /// <param name="inContentAlignment">alignment corresponds to <see cref="STGAttachmentItem.ContentAlignment"/></param>
    @Override
    public int AddFromAttachment(String inName, int inContentAlignment)
    {
    	// When no ID is found (null or empty), the empty Guid string is stored, and
    	// getHasAttachment treats that as no attachment.
    	String id = mSurvey.GetAttachmentID(inName);
    	AttachmentSourceItemImpl item = new AttachmentSourceItemImpl();
        // Taken before the add, so this is the new item's index: a list holding 2 items returns 2.
        int retVal = mList.size();
        if (!DotNetToJavaStringHelper.isNullOrEmpty(id))
            item.AttachmentID = id;
        else
            item.AttachmentID = Guid.Empty.toString();
        // set name
        item.Name = inName;
        item.ContentAlignment = inContentAlignment;
        mList.add(item);
        return retVal;
    }
    
    class AttachmentSourceItemImpl extends STGAttachmentItem implements IAttachmentSourceItem
    {
    	public AttachmentSourceItemImpl()
    	{
    		// Only this constructor sets the strings to empty; the three-argument one does not set
    		// AttachmentID.
    		LocalPath = "";
    		Name = "";
    		AttachmentID = "";
    	}
    	public AttachmentSourceItemImpl(String inLocalPath, String inName, int inContentAlignment)
    	{
    		LocalPath = inLocalPath;
    		Name = inName;
    		ContentAlignment = inContentAlignment;
    	}
    	
    	/**
    	 *  The local file path if the attachment has no ID or for local only
    	 */
    	@Override
    	public String getLocalPath()
    	{
    		return LocalPath;
    	}
    	
    	@Override
    	public void setLocalPath(String value)
    	{
    		LocalPath = value;
    	}
    	/** 
    	 * Read/Write
    	 * Friendly name for the item
    	 */
    	@Override
    	public String getName()
    	{
    		return this.Name;
    	}
    	
    	@Override
    	public void setName(String value)
    	{
    		Name = value;
    	}

        // Play the sound without UI components
    	@Override
    	public boolean getPlaySoundNoUI()
    	{
    		return PlaySoundNoUI;
    	}
    	@Override
    	public void setPlaySoundNoUI(boolean inValue)
    	{
    		PlaySoundNoUI = inValue;
    	}

        // Overrides the attachment type when the attachment has more than one type (audio and an image)
    	@Override
    	public eAttachmentType getTypeOverride()
    	{
    		return TypeOverride;
    	}
    	@Override
    	public void setTypeOverride(eAttachmentType inValue)
    	{
    		TypeOverride = inValue;
    	}
    	
    	/**
    	 * Attachment arbitrary ID
    	 */
    	@Override
    	public String getAttachmentID()
    	{
    		return AttachmentID;
    	}
    	@Override
    	public void setAttachmentID(String value)
    	{
    		AttachmentID = value;
    	}
    	/** 
    	 * The alignment of the content inside the picture box
    	 */
    	@Override
    	public int getContentAlignment()
    	{
    		return ContentAlignment;
    	}
    	@Override
    	public void setContentAlignment(int inValue)
    	{
    		ContentAlignment = inValue;
    	}
    	
    	/**
    	 * Indicates if the attachment has an ID or a path
    	 */
    	@Override
    	public boolean getHasAttachment()
    	{
    		// True when AttachmentID is neither empty nor the empty Guid, or when LocalPath is
    		// non-empty. && binds tighter than ||.
    		return (!DotNetToJavaStringHelper.isNullOrEmpty(getAttachmentID()) && !Guid.Empty.toString().equals(getAttachmentID()) || !DotNetToJavaStringHelper.isNullOrEmpty(getLocalPath()))	;
    	}
    }
}
