/*
 * Declares one attachment entry: a name, local path and attachment ID, an optional attachment type
 * override, a play-sound-without-UI flag, a content alignment, and a read-only flag for whether an
 * attachment is present.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;

public interface IAttachmentSourceItem
{
	public String getAttachmentID();
	public void setAttachmentID(String AttachmentID);
	public String getLocalPath();
	public void setLocalPath(String LocalPath);
	public String getName();
	public void setName(String Name);
	public eAttachmentType getTypeOverride();
	public void setTypeOverride(eAttachmentType TypeOverride);
	public boolean getPlaySoundNoUI();
	public void setPlaySoundNoUI(boolean PlaySoundNoUI);
	public int getContentAlignment();
	public void setContentAlignment(int ContentAlignment);
	public boolean getHasAttachment();
}
