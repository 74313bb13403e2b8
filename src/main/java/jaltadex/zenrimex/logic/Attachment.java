/*
 * Holds one attachment of a survey: its ID, owning survey ID, name, description, type, external
 * reference key, a deleted mark, and a flags bitfield that carries the hide, left-logo and
 * right-logo bits. The eight values map to columns 0..7 by index through SetColumnData and
 * GetColumnData, typed by sTypes and named by sNames. Text values are parsed by Fields constant.
 * Type and the deleted mark are held as an enum and a boolean in memory, but cross the column
 * interface as integers.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;

public class Attachment extends SurveyObject {
    protected Guid mSurveyID = Guid.Empty;
    protected Guid mAttachID = Guid.Empty;
    protected String mName = "";
    protected boolean mDeleted = false;
    protected int mFlags = 0;
    /**
     * Starts as Unknown, which is also the default passed to SafeValueOf whenever a stored type is
     * converted back.
     */
    protected eSurveyAttachmentType mType = eSurveyAttachmentType.Unknown;
    protected int mExtRefKey = -1;
    protected String mDescription = "";

    private enum Fields {
        AttachmentID,
        SurveyID,
        Name,
        Deleted,
        Flags,
        ExtRefKey,
        Type,
        Description
    }

    /**
     * Deleted and Type are Integer columns; the boolean and the enum are converted in
     * SetColumnData and GetColumnData.
     */
    private static Class[] sTypes = {Guid.class, Guid.class, String.class, Integer.class,
            Integer.class, Integer.class, Integer.class, String.class};

    private static String[] sNames = {"AttachmentID", "SurveyID", "Name", "Deleted",
            "Flags", "ExtRefKey", "Type", "Description"};

    protected Survey mSurvey;

    /**
     * inSurvey must be non-null, because its ID is read at once into mSurveyID.
     */
    public Attachment(Survey inSurvey) {
        mSurvey = inSurvey;
        mSurveyID = mSurvey.getID();
    }

    /**
     * Copies type, external key, attachment ID and the not-visible mark from the header, while the
     * caller supplies the name and description. setHide runs after this(inSurvey), so it edits the
     * default zero flags.
     */
    public Attachment(Survey inSurvey, SrvAttachHeader inHeader, String inName, String inDesc) {
        this(inSurvey);
        mName = inName;
        mType = inHeader.getType();
        mDescription = inDesc;
        mExtRefKey = inHeader.getExtRefKey();
        this.setHide(inHeader.getNotVisible());
        mAttachID = inHeader.getAttachmentID();
    }

    public Guid getSurveyID() {
        return mSurveyID;
    }

    public void setSurveyID(Guid value) {
        mSurveyID = value;
    }

    public Guid getAttachID() {
        return mAttachID;
    }

    public void setAttachID(Guid value) {
        mAttachID = value;
    }

    /**
     * HIDE / VISIBLE
     */
    public boolean getHide() {
        // True when the Hide bit of eAttachmentFlags is set in mFlags. The two logo getters test
        // their own bits the same way.
        return Utils.IsFlagSet(mFlags, eAttachmentFlags.Hide.getValue());
    }

    public void setHide(boolean value) {
        // UpdateFlags writes through a RefObject, so mFlags is boxed into one and the result is
        // copied back. Without the copy-back the change would be lost; the logo setters repeat
        // this pattern.
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eAttachmentFlags.Hide.getValue(), value);
        mFlags = tempRef_mFlags.argvalue.intValue();
    }

    public boolean getIsLeftLogo() {
        return Utils.IsFlagSet(mFlags, eAttachmentFlags.LeftLogo.getValue());
    }

    public void setIsLeftLogo(boolean value) {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eAttachmentFlags.LeftLogo.getValue(), value);
        mFlags = tempRef_mFlags.argvalue.intValue();
    }

    public boolean getIsRightLogo() {
        return Utils.IsFlagSet(mFlags, eAttachmentFlags.RightLogo.getValue());
    }

    public void setIsRightLogo(boolean value) {
        RefObject<Integer> tempRef_mFlags = new RefObject<Integer>(mFlags);
        Utils.UpdateFlags(tempRef_mFlags, eAttachmentFlags.RightLogo.getValue(), value);
        mFlags = tempRef_mFlags.argvalue.intValue();
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }

    public boolean getDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean value) {
        mDeleted = value;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int value) {
        mFlags = value;
    }

    public eSurveyAttachmentType getType() {
        return mType;
    }

    public void setType(eSurveyAttachmentType value) {
        mType = value;
    }

    public int getExtRefKey() {
        return mExtRefKey;
    }

    public void setExtRefKey(int value) {
        mExtRefKey = value;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String value) {
        mDescription = value;
    }


    /**
     * Displays an Attachment description
     */
    @Override
    public String toString() {
        // Key made of the survey ID and attachment ID joined by an underscore.
        return String.format("%1$s_%2$s", getSurveyID(), getAttachID());
    }

    @Override
    public boolean SetColumnData(int inIdx, Object inData) {
        boolean retVal = true;
        switch (inIdx) {
            case 0:
                if ((inData instanceof Guid)) {
                    mAttachID = ((Guid) (inData));
                }
                break;
            case 1:
                if ((inData instanceof Guid)) {
                    mSurveyID = ((Guid) (inData));
                }
                break;
            case 2:
                if ((inData instanceof String)) {
                    mName = ((String) (inData));
                }
                break;
            case 3:
                if ((inData instanceof Integer)) {
                    // Only the integer 1 marks the attachment deleted; 0, 2 or any other value
                    // clears it.
                    mDeleted = (((Integer) (inData)) == 1);
                }
                break;
            case 4:
                if ((inData instanceof Integer)) {
                    mFlags = ((Integer) (inData));
                }
                break;
            case 5:
                if ((inData instanceof Integer)) {
                    mExtRefKey = ((Integer) (inData));
                }
                break;
            case 6:
                if ((inData instanceof Integer)) {
                    // Maps the stored integer back to the enum, passing Unknown as the default.
                    mType = Utils.SafeValueOf(eSurveyAttachmentType.Unknown, ((Integer) (inData)).intValue());
                }
                break;
            case 7:
                if ((inData instanceof String)) {
                    mDescription = ((String) (inData));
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
                retVal = mAttachID;
                break;
            case 1:
                retVal = mSurveyID;
                break;
            case 2:
                retVal = mName;
                break;
            case 3:
                // Written as 1 or 0, the form that case 3 of SetColumnData reads back.
                retVal = mDeleted ? 1 : 0;
                break;
            case 4:
                retVal = mFlags;
                break;
            case 5:
                retVal = mExtRefKey;
                break;
            case 6:
                // The enum's integer value, the form that case 6 of SetColumnData reads back.
                retVal = mType.getValue();
                break;
            case 7:
                retVal = mDescription;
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

    /**
     * Parses text by Fields constant; anything other than an Attachment.Fields value fails the
     * cast. Deleted uses Boolean.parseBoolean here, so "true" sets it but "1", the integer form
     * the columns use, clears it. Numeric fields throw NumberFormatException on bad text.
     */
    @Override
    public void _SetColumnDataByEnum(Enum inField, String inValue) {
        Fields inLocalField = (Fields) inField;
        switch (inLocalField) {
            case AttachmentID:
                mAttachID = new Guid(inValue);
                break;
            case Deleted:
                mDeleted = Boolean.parseBoolean(inValue);
                break;
            case Description:
                mDescription = inValue;
                break;
            case ExtRefKey:
                mExtRefKey = Integer.parseInt(inValue);
                break;
            case Flags:
                mFlags = Integer.parseInt(inValue);
                break;
            case Name:
                mName = inValue;
                break;
            case SurveyID:
                mSurveyID = new Guid(inValue);
                break;
            case Type:
                // Uses the String overload of SafeValueOf, again with Unknown as the default.
                mType = Utils.SafeValueOf(eSurveyAttachmentType.Unknown, inValue);
                break;
        }
    }

}
