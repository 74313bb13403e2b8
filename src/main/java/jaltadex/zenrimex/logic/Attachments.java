/*
 * Keeps the attachments of one survey. The select clause limits loaded rows to that survey's ID,
 * and every new Attachment, whether from CreateNewObject or AddNew, is bound to the same Survey.
 * Lookups scan in order and return the first match's index or -1, and the GetAttachment overloads
 * turn that into the item or null.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

import java.util.ArrayList;

public class Attachments extends SurveyObjectCollection<Attachment> {
    private Survey mSurvey;

    public Attachments(Survey inSurvey) {
        mSurvey = inSurvey;

    }

    @Override
    protected String GetTableName() {
        return sTableName;
    }

    public static String sTableName = "Attachments";

    @Override
    protected Attachment CreateNewObject() {
        return new Attachment(mSurvey);
    }

    public Attachment AddNew() {
        // Unlike CreateNewObject, also adds the new attachment to this collection before returning
        // it.
        Attachment ah = new Attachment(mSurvey);
        this.Add(ah);
        return ah;
    }

    @Override
    protected String GetSelectStatment() {
        // Rows are filtered by SurveyID equal to the survey's ID, quoted as text.
        return String.format("SurveyID = '%1$s'", mSurvey.getID());
    }

    /**
     * Removes a SrvAttachmentHeader at specific index
     *
     */
    @Override
    public void Remove(int index) {
        if ((index > size() - 1) || (index < 0)) {
            throw new IndexOutOfBoundsException("SrvAttachmentHeader does not exist");
        }
        super.Remove(index);
    }

    @Override
    public void Remove(Attachment inAtc) {
        int idx = FindAttachment(inAtc.getAttachID());
        if (idx != -1) {
            this.Remove(idx);
        }
    }

    public Attachment GetAttachment(eSurveyAttachmentType inAtcType) {
        int idx = FindAttachment(inAtcType);
        Attachment retVal = null;

        if (idx != -1) {
            retVal = getItem(idx);
        }

        return retVal;
    }

    public Attachment GetAttachment(Guid inAtcID) {
        int idx = FindAttachment(inAtcID);
        Attachment retVal = null;

        if (idx != -1) {
            retVal = getItem(idx);
        }

        return retVal;
    }

    public Attachment GetAttachment(String inAtcName) {
        int idx = FindAttachment(inAtcName);
        Attachment retVal = null;

        if (idx != -1) {
            retVal = getItem(idx);
        }

        return retVal;
    }

    /**
     * Returns every match in collection order, or an empty list when none match.
     */
    public ArrayList<Attachment> GetByType(eSurveyAttachmentType inType) {
        ArrayList<Attachment> retVal = new ArrayList<Attachment>();
        for (Attachment attachment : this) {
            if (attachment.getType() == inType) {
                retVal.add(attachment);
            }
        }

        return retVal;
    }

    public int FindAttachment(eSurveyAttachmentType inType) {
        int retVal = -1;
        // The retVal == -1 test ends the scan at the first match, so the lowest matching index
        // wins; the other overloads work the same way.
        for (int i = 0; retVal == -1 && i < size(); i++) {
            if (getItem(i).getType() == inType) {
                retVal = i;
            }
        }
        return retVal;
    }

    public int FindAttachment(eSurveyAttachmentType inType, eAttachmentFlags inFlag) {
        int retVal = -1;
        for (int i = 0; retVal == -1 && i < size(); i++) {
            // Both must hold: the type matches and inFlag's bit is set in that item's flags.
            if ((getItem(i).getType() == inType) && Utils.IsFlagSet(getItem(i).getFlags(), inFlag.getValue())) {
                retVal = i;
            }
        }
        return retVal;
    }

    public int FindAttachment(Guid inAtcID) {
        int retVal = -1;
        for (int i = 0; retVal == -1 && i < size(); i++) {
            if (getItem(i).getAttachID().equals(inAtcID)) {
                retVal = i;
            }
        }
        return retVal;
    }

    public int FindAttachment(String inName) {
        int retVal = -1;
        for (int i = 0; retVal == -1 && i < size(); i++) {
            // Names compare case-insensitively, so "Logo.png" finds "logo.PNG".
            if (getItem(i).getName().compareToIgnoreCase(inName) == 0) {
                retVal = i;
            }
        }
        return retVal;
    }
}
