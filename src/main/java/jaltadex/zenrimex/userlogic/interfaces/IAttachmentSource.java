/*
 * Declares an indexed, iterable collection of attachment items. Items can be added directly, by
 * name and local path with an optional content alignment, or from an existing attachment ID. Each
 * add returns an int.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IAttachmentSource extends Iterable<IAttachmentSourceItem>
{
	public IAttachmentSourceItem getItem(int Index);
	public int getCount();
	public void RemoveAt(int Index);
	public void Clear();
	public int Add(IAttachmentSourceItem Item);
	public int Add(String Name,String LocalPath);
	public int Add(String Name,String LocalPath,int ContentAlignment);
	public int AddFromAttachment(String AttachmentID);
	public int AddFromAttachment(String AttachmentID,int ContentAlignment);
	public IAttachmentSourceItem CreateItem();
	
}
