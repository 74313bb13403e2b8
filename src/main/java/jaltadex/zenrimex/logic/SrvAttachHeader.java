/*
 * Describes one survey attachment's metadata and exposes it as ten indexed columns through the
 * SurveyObject column methods. The fields are organisation, ID, name, comments, type, flags,
 * external reference key, MIME type, version and length. sTypes, sNames, the cases of
 * SetColumnData and GetColumnData, and the Fields enum all list the columns in the same order, so
 * a column's position must match in every one of them. Static helpers classify attachment types
 * and map file extensions to types and back. GuessBestExtension combines these helpers to pick a
 * file extension. The DoNotCopy and NotVisible bits inside mFlags are read and written through
 * Utils flag helpers.
 */
package jaltadex.zenrimex.logic;

import android.database.Cursor;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;

public class SrvAttachHeader extends SurveyObject {

	/**
	 * Gives the type of each column by position, and GetNumOfCols returns its length of 10. Type
	 * is stored as an Integer holding the enum value, and Length as a Long.
	 */
	private static Class[] sTypes = { String.class, Guid.class, String.class, String.class,
			Integer.class, Integer.class, Integer.class, String.class, Integer.class, Long.class };

	/**
	 * Lines up with sTypes. GetColumnName indexes it directly, so an index outside 0 to 9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String[] sNames = { "OrgID", "AttachmentID", "Name", "Comments", "Type",
			"Flags", "ExtRefKey", "MimeType", "Version", "Length" };

	/**
	 * Empty strings, Guid.Empty, Unknown and -1 are the values of a header whose fields have not
	 * been set.
	 */
	protected String mOrgID = "";
	protected Guid mAttachmentID = Guid.Empty;
	protected String mName = "";
	protected String mComments = "";
	protected eSurveyAttachmentType mType = eSurveyAttachmentType.Unknown;
	protected int mFlags = -1;
	protected int mExtRefKey = -1;
	protected String mMimeType = "";
	protected int mVersion = -1;
	protected long mLength = -1;

	/**
	 * Equals 350 * 1024 = 358400 bytes.
	 */
	public static final int kMaxSize = 350 * 1024; // 350KB
	
	public SrvAttachHeader() {

	}

	public SrvAttachHeader(Cursor inCursor) {
		this.InitFromCursor(inCursor);
	}

  /**
   * Looks for an extension that fits the header's own attachment ID and type. inHeader must not be
   * null here, because its getters run before the other overload checks for null.
   */
  public static String GuessBestExtension(SrvAttachHeader inHeader, Survey inSurvey) {
    return GuessBestExtension(inHeader, inSurvey, inHeader.getAttachmentID(), inHeader.getType());
  }

	/**
	 * Tries three sources in order: the header's name, then the name of the survey attachment with
	 * inAttachID, then the default for the type. A name's extension is accepted only if GuessType
	 * maps it back to inTypeToBe, so a picture name never supplies the extension for a Video
	 * target. Any exception from a source is swallowed, and the next source is tried.
	 */
	public static String GuessBestExtension(SrvAttachHeader inHeader, Survey inSurvey, Guid inAttachID, eSurveyAttachmentType inTypeToBe) {
		String retVal = null;

		if (inHeader != null) {
			// First - try the extension from the file name
			try {
				String tempExt = Utils.GetExtension(inHeader.getName());
				if (SrvAttachHeader.GuessType(tempExt) == inTypeToBe) {
					retVal = tempExt;
				}
			} catch (Exception e) {
			}
		}
		// Reached only when the header's name gave no matching extension. The lookup uses
		// inAttachID, which may differ from the header's own ID.
		if (retVal == null && inSurvey != null) {
			try {
				Attachment atc = inSurvey.getAttachments().GetAttachment(inAttachID);
				if (atc != null) {
					String tempExt = Utils.GetExtension(atc.getName());
					if (SrvAttachHeader.GuessType(tempExt) == inTypeToBe) {
						retVal = tempExt;
					}
				}
			} catch (Exception e) {
			}
		}
		// For types with no default, such as Picture or FlashFile, the result is an empty string.
		if (retVal == null) {
			// Use default based on type
			retVal = SrvAttachHeader.GetDefaultAttachment(inTypeToBe);
		}
		return retVal;

	}

	/**
	 * Only the two store types count as carrying an external reference number.
	 * SrvAttachHeaders.FindIDByTypeExtID looks headers up by this key.
	 */
	public boolean getTypeHasExtRefNum () {
	  return (mType == eSurveyAttachmentType.SubjectStore || mType == eSurveyAttachmentType.LocationStore);
	}
	
	public boolean getHiddenType() {
		return IsHiddenType(this.getType());
	}

	public boolean getLogoType() {
		return IsLogoType(this.getType());
	}

	public static boolean IsLogoType(eSurveyAttachmentType inType) {
		return (inType == eSurveyAttachmentType.Logo || inType == eSurveyAttachmentType.LogoBG || inType == eSurveyAttachmentType.PCLogo);
	}

	public boolean getPictureType() {
		return IsPictureType(this.getType());
	}

	public static boolean IsPictureType(eSurveyAttachmentType inType) {
		return (inType == eSurveyAttachmentType.Logo || inType == eSurveyAttachmentType.LogoBG
				|| inType == eSurveyAttachmentType.Picture || inType == eSurveyAttachmentType.PCLogo);
	}

	/**
	 * Hidden covers the two store types and the three logo types but not Picture. IsPictureType
	 * covers the logos plus Picture, so a Logo is both hidden and a picture.
	 */
	public static boolean IsHiddenType(eSurveyAttachmentType inType) {
		return inType == eSurveyAttachmentType.LocationStore
				|| inType == eSurveyAttachmentType.SubjectStore
				|| inType == eSurveyAttachmentType.Logo
				|| inType == eSurveyAttachmentType.LogoBG
				|| inType == eSurveyAttachmentType.PCLogo;
	}

	/**
	 * Only five types have a default, and every other type gets an empty string. Each default maps
	 * back to its own type through GuessType, for example ".wma" to Sound and ".xls" to ExcelFile.
	 */
	public static String GetDefaultAttachment(eSurveyAttachmentType inType) {
		String retVal = "";
		switch (inType) {
		case ExcelFile:
			retVal = ".xls";
			break;
		case HTML:
			retVal = ".html";
			break;
		case Sound:
			retVal = ".wma";
			break;
		case Video:
			retVal = ".wmv";
			break;
		case WordDoc:
			retVal = ".doc";
			break;
		default:
			break;
		}

		return retVal;
	}

	/**
	 * Returns false only for ExcelFile, Sound, WordDoc and Video; every other type defaults to
	 * true.
	 */
	public static boolean DefaultDoNotCopy(eSurveyAttachmentType inType) {
		boolean retVal = true;
		switch (inType) {
		case ExcelFile:
		case Sound:
		case WordDoc:
		case Video:
			retVal = false;
			break;
		default:
			break;
		}
		return retVal;
	}

	/**
	 * Trims the extension and compares it in upper case, so " .jpg " gives Picture. The leading
	 * dot is part of each match, so "jpg" gives Unknown. A null, blank or unlisted extension also
	 * gives Unknown.
	 */
	public static eSurveyAttachmentType GuessType(String inExt) {
		eSurveyAttachmentType retVal = eSurveyAttachmentType.Unknown;
		if (inExt != null) {
			String s = inExt.trim().toUpperCase();
			if (!DotNetToJavaStringHelper.stringsEqual(s, "")) {
				if (DotNetToJavaStringHelper.stringsEqual(s, ".JPEG")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".JPG")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".BMP")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".GIF")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".PNG")) {
					retVal = eSurveyAttachmentType.Picture;
				} else if (DotNetToJavaStringHelper.stringsEqual(s, ".FLV")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".SWF")) {
					retVal = eSurveyAttachmentType.FlashFile;
				} else if (DotNetToJavaStringHelper.stringsEqual(s, ".MP3")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".WAV")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".WMA")) {
					retVal = eSurveyAttachmentType.Sound;
				} else if (DotNetToJavaStringHelper.stringsEqual(s, ".WMV")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".AVI")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".MP4")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".3GP")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".MPG")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".MPEG")) {
					retVal = eSurveyAttachmentType.Video;
				} else if (DotNetToJavaStringHelper.stringsEqual(s, ".HTM")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".HTML")) {
					retVal = eSurveyAttachmentType.HTML;
				} else if (DotNetToJavaStringHelper.stringsEqual(s, ".RTF")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".TXT")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".WRI")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".DOC")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".DOCX")) {
					// RTF + TXT + WRI are treated as Word documents
					retVal = eSurveyAttachmentType.WordDoc;
				} else if (DotNetToJavaStringHelper.stringsEqual(s, ".XLS")
						|| DotNetToJavaStringHelper.stringsEqual(s, ".XLSX")) {
					retVal = eSurveyAttachmentType.ExcelFile;
				} else if (DotNetToJavaStringHelper.stringsEqual(s, ".DLL")) {
					retVal = eSurveyAttachmentType.ExtensionDLL;
				}
			}
		}

		return retVal;
	}

	public String getOrgID() {
		return mOrgID;
	}

	public void setOrgID(String value) {
		mOrgID = value;
	}

	public Guid getAttachmentID() {
		return mAttachmentID;
	}

	public void setAttachmentID(Guid value) {
		mAttachmentID = value;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getComments() {
		return mComments;
	}

	public void setComments(String value) {
		mComments = value;
	}

	public eSurveyAttachmentType getType() {
		return mType;
	}

	public void setType(eSurveyAttachmentType value) {
		mType = value;
	}

	public int getFlags() {
		return mFlags;
	}

	public void setFlags(int value) {
		mFlags = value;
	}

	public int getExtRefKey() {
		return mExtRefKey;
	}

	public void setExtRefKey(int value) {
		mExtRefKey = value;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String value) {
		mMimeType = value;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int value) {
		mVersion = value;
	}

	public long getLength() {
		return mLength;
	}

	public void setLength(long value) {
		mLength = value;
	}

	public boolean getDoNotCopy() {
		return Utils.IsFlagSet(mFlags, eSurveyAttachmentFlags.DoNotCopy.getValue());
	}

	public void setDoNotCopy(boolean value) {
		// UpdateFlags changes the flags through a RefObject holder, so the new value must be
		// copied back into mFlags afterwards, or the change would be lost.
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(tempRef_mFlags, eSurveyAttachmentFlags.DoNotCopy.getValue(), value);
		mFlags = tempRef_mFlags.argvalue;
	}

	public boolean getNotVisible() {
		return Utils.IsFlagSet(mFlags, eSurveyAttachmentFlags.NotVisible.getValue());
	}

	public void setNotVisible(boolean value) {
		RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
		Utils.UpdateFlags(tempRef_mFlags, eSurveyAttachmentFlags.NotVisible.getValue(), value);
		mFlags = tempRef_mFlags.argvalue;
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData) {
		boolean retVal = true;
		switch (inIdx) {
		case 0:
			if (inData instanceof String) {
				this.setOrgID((String) inData);
			}
			break;
		case 1:
			if (inData instanceof Guid) {
				this.setAttachmentID((Guid) inData);
			}
			break;
		case 2:
			if (inData instanceof String) {
				this.setName((String) inData);
			}
			break;
		case 3:
			if (inData instanceof String) {
				this.setComments((String) inData);
			}
			break;
		case 4:
			if (inData instanceof Integer) {
				// Turns the stored integer into the enum through Utils.SafeValueOf, passing
				// Unknown as its fallback.
				this.setType(Utils.SafeValueOf(eSurveyAttachmentType.Unknown, ((Integer) inData).intValue()));
			}
			break;
		case 5:
			if (inData instanceof Integer) {
				this.setFlags((Integer) inData);
			}
			break;
		case 6:
			if (inData instanceof Integer) {
				this.mExtRefKey = (Integer) inData;
			}
			break;
		case 7:
			if (inData instanceof String) {
				this.setMimeType((String) inData);
			}
			break;
		case 8:
			if (inData instanceof Integer) {
				this.setVersion((Integer) inData);
			}
			break;
		case 9:
			if (inData instanceof Long) {
				this.setLength((Long) inData);
			}
			break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	@Override
	public Object GetColumnData(int inIdx) {

		Object retVal = null;
		switch (inIdx) {
		case 0:
			retVal = this.getOrgID();
			break;
		case 1:
			retVal = this.getAttachmentID();
			break;
		case 2:
			retVal = this.getName();
			break;
		case 3:
			retVal = this.getComments();
			break;
		case 4:
			retVal = this.getType().getValue();
			break;
		case 5:
			retVal = this.getFlags();
			break;
		case 6:
			retVal = this.mExtRefKey;
			break;
		case 7:
			// Returns an empty string when the MIME type is null, so this column is never null.
			retVal = (this.getMimeType() == null || DotNetToJavaStringHelper.stringsEqual(this.getMimeType(), "")) ? ""
					: this.getMimeType();
			break;
		case 8:
			retVal = mVersion;
			break;
		case 9:
			retVal = mLength;
			break;
		}
		return retVal;
	}

	@Override
	public int GetNumOfCols() {
		return sTypes.length;
	}

	@Override
	public String GetColumnName(int inIdx) {
		return sNames[inIdx];
	}

	@Override
	public Class GetColumnType(int inIdx) {
		return sTypes[inIdx];
	}

	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue) {
		Fields inLocalField = (Fields) inField;
		switch (inLocalField) {
		case AttachmentID:
			mAttachmentID = new Guid(inValue);
			break;
		case Comments:
			mComments = inValue;
			break;
		case ExtRefKey:
			mExtRefKey = Integer.parseInt(inValue);
			break;
		case Flags:
			mFlags = Integer.parseInt(inValue);
			break;
		case MimeType:
			mMimeType = inValue;
			break;
		case Name:
			mName = inValue;
			break;
		case OrgID:
			mOrgID = inValue;
			break;
		case Type:
			mType = Utils.SafeValueOf(eSurveyAttachmentType.Unknown, inValue);
			break;
		case Version:
			mVersion = Integer.parseInt(inValue);
			break;
		case Length:
			mLength = Long.parseLong(inValue);
			break;
		}

	}

	/**
	 * Constants follow the same order as sNames and the column indices.
	 */
	private enum Fields {
		OrgID, AttachmentID, Name, Comments, Type, Flags, ExtRefKey, MimeType, Version, Length
	}
}
