/*
 * Models one multimedia attachment of a survey subject. It is either a file on disk or, when the
 * IsLink flag bit is set, a link whose text is kept in mFullPath. An item is built from explicit
 * values, from a database cursor row read by the column positions in eMultimediaFilePropsEx, or
 * from a received ResultAttachmentWire. It is written back as ContentValues keyed by the same
 * constants' names. For upload it either produces a whole ResultAttachmentWire or hands out
 * successive chunks through GetDataPart, which resumes at mByteTransfered, so the caller must
 * advance that offset with setBytesTransfered between calls.
 */
package jaltadex.zenrimex.multimedia;

import android.content.ContentValues;
import android.database.Cursor;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eAttachmentType;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.services.proxy.ResultAttachmentWire;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class MultimediaItem {
	private Guid mSurveyID = new Guid();
	private boolean mSubjectSubmitted = false;
	private int mIdx = -1;
	private int mQuestionId = -1;
	private String mName = "";
	private MuMeHolder mColl = null;
	private int mID = -1;
	private String mDesc = "";
	/**
	 * Upload progress: the byte offset GetDataPart skips to before reading the next chunk; nothing
	 * in this class advances it.
	 */
	private int mByteTransfered = 0;
	/**
	 * Bit set from eResultAttachmentFlags; the IsLink bit switches size, existence and data
	 * handling from the file to the path text.
	 */
	private int mFlags = 0;
	private int mServerID = -1;
	/**
	 * Null means no stored type; getType then derives one from the file extension.
	 */
	private eAttachmentType mType;
	private int mIterationIdx = -1;
	private String mIterationValue;
	private String mFullPath;
	private int mSubjectID;
	private String mDeviceIndex = "";
	private String mSurveyName = "";
	private Guid mClientAssignedID = new Guid();

	@Override
	public String toString() {
		return mFullPath;
	}

	public int getFlags() {
		return mFlags;
	}

	public int getIterationIdx() {
		return mIterationIdx;
	}

	public String getIterationValue() {
		return mIterationValue;
	}

	// QuestionID
	public int getQuestionID() {
		return mQuestionId;
	}

	public String getDescription() {
		return mDesc;
	}

	public String getName() {
		return mName;
	}

	public eAttachmentType getTypeOrig() {
		return mType;
	}

	public eAttachmentType getType() {
		// When no type was stored, falls back to the type AttachmentTypeHandler maps from the
		// extension of mFullPath, so unlike getTypeOrig it does not hand back the stored null.
		return mType != null ? mType : AttachmentTypeHandler.GetAttachemntType(Utils.GetExtension(mFullPath));
	}

	public int getID() {
		return mID;
	}

	public void setSubjectID(int value) {
		mSubjectID = value;
	}

	public int getSubjectID() {
		return mSubjectID;
	}

	public void setServerID(int value) {
		mServerID = value;
	}

	public int getServerID() {
		return mServerID;
	}

	public int getIdx() {
		return mIdx;
	}

	public boolean getSubjectSubmitted() {
		return mSubjectSubmitted;
	}

	public void setBytesTransfered(int value) {
		mByteTransfered = value;
	}

	public int getBytesTransfered() {
		return mByteTransfered;
	}

	public void setSurveyID(Guid value) {
		mSurveyID = value;
	}

	public Guid getSurveyID() {
		return mSurveyID;
	}

	public String getDeviceIndex() {
		return mDeviceIndex;
	}

	public String getSurveyName() {
		return mSurveyName;
	}

	public Guid getClientAssignedID() {
		return mClientAssignedID;
	}

	public void setClientAssignedID(Guid inValue) {
		mClientAssignedID = inValue;
	}

	public void setFullPath(String value) {
		mFullPath = value;
	}

	public String getFullPath() {
		return mFullPath;
	}

	private int mSize = -1;

	public int getSize() {
		// Computed on the first call only, so later changes to the file are not seen; a link
		// counts as 0 bytes, and File.length gives 0 for a missing file, which is then cached too.
		if (mSize == -1) {
			if (this.getIsLink() == true) {
				mSize = 0;
			} else {
				File f = new File(mFullPath);
				mSize = (int) f.length();
			}
		}
		return mSize;
	}

	public boolean getIsLink() {
		return (mFlags & eResultAttachmentFlags.IsLink.getValue()) != 0;
	}

	public boolean getExists() {

		// A link is treated as present without touching the file system.
		return this.getIsLink() || new File(mFullPath).isFile();
	}

	/**
	 * Used by FromResultAttachmentWire; fields not copied there keep their declared defaults.
	 */
	private MultimediaItem() {
	}

	// ctor
	public MultimediaItem(int inID, String inFullPath, int inSubjectID, Guid inSurveyID, int idx, int inQuestionID,
			String inName, String inDesc, eAttachmentType inType, int inFlags, int inIterationIdx, String inDeviceIndex,
			String inSurveyName, Guid inClientAssignedID, String inIterationValue) {
		mID = inID;
		mFullPath = inFullPath;
		mSubjectID = inSubjectID;
		mSurveyID = inSurveyID;
		mIdx = idx;
		mQuestionId = inQuestionID;
		mName = inName;
		mDesc = inDesc;
		mType = inType;
		mFlags = inFlags;
		mIterationIdx = inIterationIdx;
		mDeviceIndex = inDeviceIndex;
		mSurveyName = inSurveyName;
		mClientAssignedID = inClientAssignedID;
		mIterationValue = inIterationValue;
	}

	// ctor
	public MultimediaItem(MuMeHolder inMuMeHolder, Cursor inCursor) {
		// Columns are read by position, so the query must select them in the order of
		// eMultimediaFilePropsEx's integer values. The reads of FullPath, SubjectID, SurveyID,
		// Uploaded, Idx and ID have no fallback and let a bad row throw; every other column falls
		// back to a default when its read throws, and several also when the value is null.
		mColl = inMuMeHolder;

		mFullPath = inCursor.getString(eMultimediaFilePropsEx.FullPath.getValue());
		mSubjectID = inCursor.getInt(eMultimediaFilePropsEx.SubjectID.getValue());
		mSurveyID = new Guid(inCursor.getString(eMultimediaFilePropsEx.SurveyID.getValue()));
		// Uploaded is stored as text; Boolean.parseBoolean yields true only for "true" ignoring
		// case, and false for anything else, null included.
		mSubjectSubmitted = Boolean.parseBoolean(inCursor.getString(eMultimediaFilePropsEx.Uploaded.getValue()));
		mIdx = inCursor.getInt(eMultimediaFilePropsEx.Idx.getValue());

		try {
			mQuestionId = inCursor.getInt(eMultimediaFilePropsEx.QuestionID.getValue());
		} catch (Exception e) {
			mQuestionId = -1;
		}
		// mName
		try {
			if (inCursor.isNull(eMultimediaFilePropsEx.Name.getValue())) {
				mName = "";
			} else {
				mName = inCursor.getString(eMultimediaFilePropsEx.Name.getValue());
			}
		} catch (Exception e) {
			mName = "";
		}

		mID = inCursor.getInt(eMultimediaFilePropsEx.ID.getValue());

		// mDesc
		try {
			if (inCursor.isNull(eMultimediaFilePropsEx.Description.getValue())) {
				mDesc = "";
			} else {
				mDesc = inCursor.getString(eMultimediaFilePropsEx.Description.getValue());
			}
		} catch (Exception e) {
			mDesc = "";
		}

		// mByteTransfered
		try {
			if (inCursor.isNull(eMultimediaFilePropsEx.ByteTransfered.getValue())) {
				mByteTransfered = 0;
			} else {
				mByteTransfered = inCursor.getInt(eMultimediaFilePropsEx.ByteTransfered.getValue());
			}
		} catch (Exception e) {
			mByteTransfered = 0;
		}

		// mFlags
		try {
			if (inCursor.isNull(eMultimediaFilePropsEx.Flags.getValue())) {
				mFlags = 0;
			} else {
				mFlags = inCursor.getInt(eMultimediaFilePropsEx.Flags.getValue());
			}
		} catch (Exception e) {
			mFlags = 0;
		}

		// mServerID
		try {
			if (inCursor.isNull(eMultimediaFilePropsEx.ServerID.getValue())) {
				mServerID = -1;
			} else {
				mServerID = inCursor.getInt(eMultimediaFilePropsEx.ServerID.getValue());
			}
		} catch (Exception e) {
			mServerID = -1;
		}

		try {
			if (inCursor.isNull(eMultimediaFilePropsEx.Type.getValue())) {
				mType = null;
			} else {
				int tt = inCursor.getInt(eMultimediaFilePropsEx.Type.getValue());
				// -1 is the stored marker for no type, matching what GetContentValues writes when
				// mType is null.
				if (tt != -1) {
					mType = eAttachmentType.forValue(tt);
				} else {
					mType = null;
				}
			}
		} catch (Exception e) {
			mType = null;
		}

		// IterationIdx, -1 if it really is -1 or the field doesn't exist
		try {
			mIterationIdx = inCursor.getInt(eMultimediaFilePropsEx.IterationIdx.getValue());
		} catch (Exception e) {
			mIterationIdx = -1;
		}

		// DeviceIndex
		try {
			mDeviceIndex = inCursor.getString(eMultimediaFilePropsEx.DeviceIndex.getValue());
		} catch (Exception e) {
			mDeviceIndex = "";
		}

		// SurveyName
		try {
			mSurveyName = inCursor.getString(eMultimediaFilePropsEx.SurveyName.getValue());
		} catch (Exception e) {
			mSurveyName = "";
		}

		// mClientAssignedID
		try {
			// On failure this becomes null rather than a new Guid, and GetContentValues then
			// stores null.
			mClientAssignedID = new Guid(inCursor.getString(eMultimediaFilePropsEx.ClientAssignedID.getValue()));
		} catch (Exception e) {
			mClientAssignedID = null;
		}

		// IterationValue
		try {
			mIterationValue = inCursor.getString(eMultimediaFilePropsEx.IterationValue.getValue());
		} catch (Exception e) {
			mIterationValue = "";
		}
	}

	// Get data-part from the multimedia-item
	public byte[] GetDataPart(RefObject<Boolean> outLast, RefObject<Boolean> outIsTooBig) {

		byte[] data = null;

		// init the refs
		outLast.argvalue = false;
		outIsTooBig.argvalue = false;

		if (getIsLink() == true) {
			try {
				outLast.argvalue = true;
				data = mFullPath.getBytes();
			} catch (Exception e) {
			}
		} else {
			File f = new File(mFullPath);

			FileInputStream fs = null;

			try {
				fs = new FileInputStream(mFullPath);
				fs.skip(mByteTransfered);

				// Can go negative when the stored offset is past the current end of the file.
				int leftBytes = (int) (f.length() - mByteTransfered);
				int bytesToRead;

				// parts are read in chunks of at most 51200 bytes
				if (leftBytes <= 51200) {
					outLast.argvalue = true;
					bytesToRead = leftBytes;
				} else {
					bytesToRead = 51200;
				}

				// A negative count arrives here with outLast already true; it returns null data
				// and sets outIsTooBig instead of reading.
				if (bytesToRead >= 0) {
					data = new byte[bytesToRead];
					fs.read(data, 0, bytesToRead);
				} else {
					outIsTooBig.argvalue = true;
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (java.io.IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	/**
	 * Keys are the constants' names, so table column names must equal them; the initial capacity
	 * is only a hint.
	 */
	public ContentValues GetContentValues() {
		ContentValues retVal = new ContentValues(15);
		retVal.put(eMultimediaFilePropsEx.FullPath.name(), mFullPath);
		retVal.put(eMultimediaFilePropsEx.SubjectID.name(), mSubjectID);
		retVal.put(eMultimediaFilePropsEx.SurveyID.name(), mSurveyID.toString());
		// The Uploaded column holds the text "true" or "false", not a number.
		retVal.put(eMultimediaFilePropsEx.Uploaded.name(), Boolean.toString(mSubjectSubmitted));
		retVal.put(eMultimediaFilePropsEx.Idx.name(), mIdx);
		retVal.put(eMultimediaFilePropsEx.QuestionID.name(), mQuestionId);
		retVal.put(eMultimediaFilePropsEx.Name.name(), mName);
		retVal.put(eMultimediaFilePropsEx.Description.name(), mDesc);
		retVal.put(eMultimediaFilePropsEx.ByteTransfered.name(), mByteTransfered);
		retVal.put(eMultimediaFilePropsEx.Flags.name(), mFlags);
		retVal.put(eMultimediaFilePropsEx.ServerID.name(), mServerID);
		// -1 stands for no type and is turned back into null by the cursor constructor.
		if (mType != null) {
			retVal.put(eMultimediaFilePropsEx.Type.name(), mType.getValue());
		} else {
			retVal.put(eMultimediaFilePropsEx.Type.name(), -1);
		}
		// SurveyorID comes from the current surveyor of the UILogic singleton rather than from
		// this item, and the cursor constructor never reads it back.
		retVal.put(eMultimediaFilePropsEx.SurveyorID.name(), UILogic.GetInstance().GetSurveyor().getID().toString());
		retVal.put(eMultimediaFilePropsEx.IterationIdx.name(), mIterationIdx);

		retVal.put(eMultimediaFilePropsEx.DeviceIndex.name(), mDeviceIndex);
		retVal.put(eMultimediaFilePropsEx.SurveyName.name(), mSurveyName);
		retVal.put(eMultimediaFilePropsEx.ClientAssignedID.name(), mClientAssignedID != null ? mClientAssignedID.toString() : null);
		// Null and empty iteration values are both stored as an empty string.
		if (DotNetToJavaStringHelper.isNullOrEmpty(mIterationValue)) {
			retVal.put(eMultimediaFilePropsEx.IterationValue.name(), "");
		} else {
			retVal.put(eMultimediaFilePropsEx.IterationValue.name(), mIterationValue);
		}
		return retVal;
	}

	/**
	 * Returns null when the item does not exist or any step throws. With inWithData false the wire
	 * carries an empty data array but still the real size, and IsComplete is false; with true a
	 * file is read whole into one array sized by its length.
	 */
	public ResultAttachmentWire GetAsAttachment(boolean inWithData) {
		FileInputStream fs = null;

		ResultAttachmentWire retVal = null;
		try {

			if (getExists() == true) {
				retVal = new ResultAttachmentWire();
				retVal.SetSize(getSize());
				if (inWithData == true) {

					if (getIsLink() == true) {
						retVal.SetData((getFullPath()).getBytes());
					} else {
						File f = new File(mFullPath);
						fs = new FileInputStream(f);
						retVal.SetData(new byte[(int) f.length()]);
						fs.read(retVal.GetData());
						fs.close();
						fs = null;
					}
				} else {
					retVal.SetData(new byte[0]);
				}
				retVal.SetType(getType().getValue());
				// An empty name falls back to the file-name part of the path.
				if (mName.equals("")) {
					try {
						File f = new File(getFullPath());
						retVal.SetName(f.getName());
					} catch (RuntimeException ex) {
						Logger.LogError(R.string.ERROR_MI001E, new Object[] { Utils.GetException(ex) });
					}
				} else {
					retVal.SetName(mName);
				}
				retVal.SetSubjectID(mSubjectID);
				retVal.SetSurveyID(mSurveyID);
				retVal.SetQuestionID(mQuestionId);
				retVal.SetFlags(mFlags);
				retVal.SetDescription(mDesc);
				retVal.SetIsComplete(inWithData);
				retVal.SetIterationIdx(mIterationIdx);
				retVal.SetAttachID(mID);
				retVal.setClientAssignedID(mClientAssignedID);
				retVal.SetIterationValue(mIterationValue);
			}
		} catch (Exception e) {
			Logger.LogError(R.string.ERROR_MI002E, new Object[] { Utils.GetException(e) });
			// The stream is only open here if reading failed, because the success path closes it
			// and sets fs to null.
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e1) {
					Logger.LogError(R.string.ERROR_MI003E, new Object[] { Utils.GetException(e1) });
				}
			}
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Builds a fresh, not yet uploaded local item for a received attachment: transfer offset 0,
	 * server ID -1, and a wire type of -1 mapped to null. mID, mIterationIdx and mSurveyName keep
	 * their defaults because they are not copied.
	 */
	public static MultimediaItem FromResultAttachmentWire(ResultAttachmentWire inWire, String inFullPath, String inDeviceIndex) {
		MultimediaItem retVal = new MultimediaItem();

		retVal.mFullPath = inFullPath;
		retVal.mSubjectID = inWire.GetSubjectID();
		retVal.mSurveyID = inWire.GetSurveyID();
		retVal.mSubjectSubmitted = false;
		retVal.mIdx = inWire.GetIdx();
		retVal.mQuestionId = inWire.GetQuestionID();
		retVal.mName = inWire.GetName();
		retVal.mDesc = inWire.GetDescription();
		retVal.mByteTransfered = 0;
		retVal.mFlags = inWire.GetFlags();
		retVal.mServerID = -1;
		retVal.mType = inWire.GetType() != -1 ? eAttachmentType.forValue(inWire.GetType()) : null;
		retVal.mClientAssignedID = inWire.GetClientAssignedID();
		retVal.mIterationValue = inWire.GetIterationValue();
		retVal.mDeviceIndex = inDeviceIndex;
		return retVal;
	}
}
