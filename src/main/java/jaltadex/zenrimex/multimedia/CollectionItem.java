/*
 * Describes one file a user created to attach to a questionnaire answer: its question, iteration,
 * flags, type and saved state. When no type is given, the constructor fills it in from the file
 * extension. The IsLink flag changes how file queries behave. A link counts as existing, but its
 * date is the current time, its size is 0 and its recording length is -1, because the file is
 * never read. equals also matches a plain path string.
 */
package jaltadex.zenrimex.multimedia;

import android.media.MediaPlayer;
import android.net.Uri;

import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;

import java.io.File;
import java.util.Date;

/**
 * represents a "collection item" - file that was created by user and should be
 * attached to the questionnaire
 * 
 */
public class CollectionItem {
	String mItemPath;
	int mQuestionID;
	String mName;
	String mDescription;
	int mFlags;
	int mIterationIdx = 0;

	String mIterationValue;
	boolean mIsSaved = false;
	/**
	 * A null value means the type is not known yet. FixType fills it in from the extension.
	 */
	eAttachmentType mType = null;

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / The path of the collection item
	// / </summary>

	public String getItemPath() {
		return mItemPath;
	}

	public void setItemPath(String value) {
		mItemPath = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / Whether the collection item is already saved or not
	// / </summary>
	// //////////////////////////////////////////////////////////////////////////
	public boolean getIsSaved() {
		return mIsSaved;
	}

	public void setIsSaved(boolean value) {
		mIsSaved = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / the flags represent more information about the collection item
	// / </summary>
	public int getFlags() {
		return mFlags;
	}

	public void setFlags(int value) {
		mFlags = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / Name of the collection item
	// / </summary>
	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / Collection item iteration index
	// / </summary>
	public int getIterationIdx() {
		return mIterationIdx;
	}

	public void setIterationIdx(int value) {
		mIterationIdx = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / Collection item iteration value
	// / </summary>
	public String getIterationValue() {
		return mIterationValue;
	}

	public void setIterationValue(String value) {
		mIterationValue = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / The question id of the collection item
	// / </summary>
	public int getQuestionID() {
		return mQuestionID;
	}

	public void setQuestionID(int value) {
		mQuestionID = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / Description of the collection item
	// / </summary>
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String value) {
		mDescription = value;
	}

	// //////////////////////////////////////////////////////////////////////////
	// / <summary>
	// / The item type
	// / </summary>
	public eAttachmentType getType() {
		return mType;
	}

	public void setType(eAttachmentType value) {
		mType = value;
	}

	public eAttachmentType GetAttachType() {
		// Falls back to classifying by extension when mType is null, so a path ending in ".mp3"
		// gives Sound. The result is not stored here.
		return mType != null ? mType : AttachmentTypeHandler.GetAttachemntType(Utils.GetExtension(getItemPath()));
	}

	public Date GetFileDate() {
		Date dt = new Date();
		// Links and missing files keep the current time as their date.
		if (getExists() && !getIsLink()) {
			dt = new Date(new File(getItemPath()).lastModified());
		}
		return dt;

	}

	public long GetFileSize() {
		long retVal = 0;
		// Returns 0 for links and missing files, so a result of 0 cannot be told apart from an
		// empty file.
		if (getExists() && !getIsLink()) {
			File fi = new File(getItemPath());
			retVal = fi.length();
		}
		return retVal;
	}

	/**
	 * Returns -1 when the file is missing, is a link, is not sound or video, or the player cannot
	 * be created or read. Only the not-a-recording case sets oueError.
	 */
	public int GetRecordingLength(RefObject<String> oueError) {
		int retVal = -1;
		if (getExists() && !getIsLink()) {
			// Uses the stored mType rather than GetAttachType, so an item whose type is still null
			// is treated as not a recording.
			if (mType == eAttachmentType.Sound || mType == eAttachmentType.Video) {
				try {
					// MediaPlayer.create returns null on failure. The resulting exception is
					// caught by the outer catch, which leaves -1.
					MediaPlayer mp = MediaPlayer.create(STGApp.getInstance().getBaseContext(), Uri.parse(mItemPath));
					// seconds part of the duration
					try {
						// Keeps only the seconds part. For example, a duration of 125000 ms
						// becomes 125 seconds, and 125 % 60 = 5, so the whole minutes are dropped.
						retVal = (mp.getDuration() / 1000) % 60;
					} finally {
						// Releases the player even when reading the duration throws.
						mp.release();
					}
				} catch (Exception e) {
				}
			} else {
				oueError.argvalue = "File is not a recording";
			}
		}
		return retVal;
	}

	protected boolean getIsLink() {
		// Tests only the IsLink bit of the flags and ignores the other bits.
		return (getFlags() & eResultAttachmentFlags.IsLink.getValue()) != 0;
	}

	public boolean getExists() {
		// A link counts as existing without any check on the file system.
		return getIsLink() == true || new File(getItemPath()).exists();
	}

	public boolean getIsSilentRecording() {
		return (mFlags & eResultAttachmentFlags.IsSilentRecording.getValue()) != 0;
	}

	/**
	 * Only fills in a missing type. If classification throws, the type stays null.
	 */
	public void FixType() {
		if (mType == null) {
			try {
				mType = GetAttachType();
			} catch (Exception ex) {
			}
		}
	}

	public CollectionItem(String inPath, int inQuestionID, String inName, String inDescription, eAttachmentType inType, int inFlags, int inIterationIdx, String inIterationValue, boolean inIsSaved) {
		mItemPath = inPath;
		mQuestionID = inQuestionID;
		mName = inName;
		mDescription = inDescription;
		mType = inType;
		mFlags = inFlags;
		mIterationIdx = inIterationIdx;
		mIterationValue = inIterationValue;
		mIsSaved = inIsSaved;
		// Runs after the path is stored, because the type is derived from that path.
		FixType();
	}

	@Override
	public boolean equals(Object obj) {
		// A String argument is compared with the item path, so an item at "/a/b.jpg" equals the
		// string "/a/b.jpg". Any other argument falls back to identity.
		if (obj == null || !(obj instanceof String)) {
			return super.equals(obj);
		} else {
			return obj.equals(this.getItemPath());
		}
	}
}
