/*
 * A meta bucket is one row of survey bucket metadata, reachable in three ways: by column index
 * through GetColumnData and SetColumnData, by the parallel sNames and sTypes arrays for column
 * names and types, and by Fields constant with string parsing. Buckets form a tree. Init or
 * MetaBuckets.Add ties a child to its parent and copies the parent's ID, and InitMetaBuckets must
 * run before the child and group collections can be read. The static part decodes a dependency
 * hash into BucketDependency entries with GetBucketDependencies. CalcBucket then tests one entry
 * against a subject's answer, using the bucket's groups for the select types.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.ArrayList;
import java.util.HashSet;

public class MetaBucket extends SurveyObject {

    /**
     * The order of these constants matches the column indices of GetColumnData and SetColumnData,
     * so enum access and index access reach the same members.
     */
    public static enum Fields{
        SurveyID,
        ID,
        Name,
        DefaultQuota,
        Type,
        QuestionID,
        ParentID,
        UnCheckedAnswersByID,
        FilteredBucketsString,
        TopicID,
        IterationID
    }
    /**
     * Parallel to sNames: entry i gives the type of column i, and Type is typed Integer because
     * that column holds the enum ordinal, not the enum itself.
     */
    private static Class[] sTypes = { Guid.class, Integer.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class, String.class, Integer.class, Integer.class };
    /**
     * These are the column names used by storage, and ID and Name appear here as BucketID and
     * BucketName, so they differ from the Fields names; the array length of 11 is what
     * GetNumOfCols reports.
     */
    private static String[] sNames = { "SurveyID", "BucketID", "BucketName", "DefaultQuota", "Type", "QuestionID", "ParentID", "UnCheckedAnswersByID", "FilteredBucketsString", "TopicID", "IterationID" };

    /**
     * Stored values are ordinals (Unassigned 0, Column 1, Row 2, Pivot 3), so inserting or
     * reordering constants changes the meaning of every stored Type value.
     */
    public static enum eMetaBucketType implements IJaltadexEnum {
        Unassigned,
           Column,
           Row,
           Pivot;

           public int getValue() {
               return this.ordinal();
           }

           /**
            * This is an instance method that indexes values(), so a value outside 0..3 throws
            * ArrayIndexOutOfBoundsException rather than returning null.
            */
           public eMetaBucketType forValue(int value) {
               return values()[value];
           }
    }

    /**
     * Live reference to the owning bucket, while mParentID keeps that bucket's ID separately for
     * the ParentID column.
     */
    protected MetaBucket mParent;

    public MetaBucket() {
    }

    public MetaBucket(MetaBucket inParent) {
        Init(inParent);
    }

    /**
     * Without a parent, the ParentID column gets -1, the same value as a bucket that was never
     * attached.
     */
    protected void Init(MetaBucket inParent) {
        mParent = inParent;
        mParentID = (inParent != null ? inParent.mID : -1);
    }


    protected Guid mSurveyID = Guid.Empty;

    public Guid getSurveyID() {
        return mSurveyID;
    }
    protected Integer mID = -1;

    public int getID() {
        return mID;
    }
    protected String mName = "";

    public String getName() {
        return mName;
    }
    protected Integer mDefaultQuota = 0;

    public int getDefaultQuota() {
        return mDefaultQuota;
    }
    protected eMetaBucketType mType = eMetaBucketType.Unassigned;

    public eMetaBucketType getType() {
        return mType;
    }
    protected Integer mQuestionID = -1;

    public int getQuestionID() {
        return mQuestionID;
    }
    protected Integer mParentID = -1;

    public int getTopicID() {
        return mTopicID;

    }
    protected int mTopicID = -1;


    public int getIterationID() {
        return mIterationID;

    }
    protected int mIterationID = -1;

    public int getParentID() {
        return mParentID;
    }
    protected String mUnCheckedAnswersByID = "";
    protected String mFilteredBucketsString = "";

    /**
     * Stays null until InitMetaBuckets runs; tree walks such as the one in MetaBucketsHelper read
     * it through getMetaBuckets.
     */
    protected MetaBuckets mMetaBuckets = null;

    public MetaBuckets getMetaBuckets() {
        return mMetaBuckets;

    }
    protected MetaBucketGroups mMetaBucketGroups = null;

    public MetaBucketGroups getMetaBucketGroups() {
        return mMetaBucketGroups;

    }

    /**
     * Replaces both collections with fresh ones, and the child collection is bound to this bucket,
     * so buckets it creates or adds take this bucket as parent.
     */
    public void InitMetaBuckets() {
        mMetaBuckets = (new MetaBuckets(this));
        mMetaBucketGroups = (new MetaBucketGroups());
    }

    /**
     * Index i returns the member named by sNames[i], with Type returned as its ordinal; an index
     * outside 0..10 yields null.
     */
    public Object GetColumnData(int inIdx) {
        Object retVal = null;
        switch (inIdx) {
            case 0:
                retVal = mSurveyID;
                break;
            case 1:
                retVal = mID;
                break;
            case 2:
                retVal = mName;
                break;
            case 3:
                retVal = mDefaultQuota;
                break;
            case 4:
                retVal = mType.getValue();
                break;
            case 5:
                retVal = mQuestionID;
                break;
            case 6:
                retVal = mParentID;
                break;
            case 7:
                retVal = mUnCheckedAnswersByID;
                break;
            case 8:
                retVal = mFilteredBucketsString;
                break;
            case 9:
                retVal = mTopicID;
                break;
            case 10:
                retVal = mIterationID;
                break;
        }
        return retVal;
    }

    /**
     * Casts inData directly, so its runtime type must match sTypes[inIdx] or a ClassCastException
     * is thrown; it returns false only for an index outside 0..10, so index 8 still reports true.
     */
    public boolean SetColumnData(int inIdx, Object inData) {
        boolean retVal = true;
        switch (inIdx) {
            case 0: {
                mSurveyID = (Guid) inData;
                break;
            }
            case 1: {
                mID = (Integer) inData;
                break;
            }
            case 2: {
                mName = (String) inData;
                break;
            }
            case 3: {
                mDefaultQuota = (Integer) inData;
                break;
            }
            case 4: {
                // The stored integer is converted through Utils.SafeValueOf, with Unassigned
                // passed as its first argument.
                mType = Utils.SafeValueOf(eMetaBucketType.Unassigned, (Integer) inData);
                break;
            }
            case 5: {
                mQuestionID = (Integer) inData;
                break;
            }
            case 6: {
                mParentID = (Integer) inData;
                break;
            }
            case 7: {
                mUnCheckedAnswersByID = (String) inData;
                break;
            }
            case 8: {
                // the filtered buckets column is accepted but not stored
                break;
            }
            case 9: {
                mTopicID = (Integer) inData;
                break;
            }
            case 10: {
                mIterationID = (Integer) inData;
                break;
            }
            default:
                retVal = false;
                break;
        }
        return retVal;
    }

    public int GetNumOfCols() {
        return sNames.length;
    }

    public String GetColumnName(int inIdx) {
        return sNames[inIdx];
    }

    public Class GetColumnType(int inIdx) {
        return sTypes[inIdx];
    }

    /**
     * String counterpart of SetColumnData: numeric fields go through Integer.parseInt, so
     * non-numeric text throws NumberFormatException, and inField must be a MetaBucket.Fields
     * constant or the cast fails.
     */
    public void _SetColumnDataByEnum(Enum inField, String inValue) {
        Fields inLocalField = (Fields) inField;
        switch (inLocalField) {
            case SurveyID:
                mSurveyID = new Guid(inValue);
                break;

            case ID:
                mID = Integer.parseInt(inValue);
                break;

            case Name:
                mName = inValue;
                break;

            case DefaultQuota:
                mDefaultQuota = Integer.parseInt(inValue);
                break;

            case Type:
                mType = Utils.SafeValueOf(eMetaBucketType.Unassigned, Integer.parseInt(inValue));
                break;

            case QuestionID:
                mQuestionID = Integer.parseInt(inValue);
                break;

            case ParentID:
                mParentID = Integer.parseInt(inValue);
                break;

            case UnCheckedAnswersByID:
                mUnCheckedAnswersByID = inValue;
                break;

            // Ignored here too, in line with index 8 of SetColumnData.
            case FilteredBucketsString:
                break;

            case TopicID:
                mTopicID = Integer.parseInt(inValue);
                break;

            case IterationID:
                mIterationID = Integer.parseInt(inValue);
                break;
        }
    }

    public void RefreshFilteredRows(MetaBucketsHelper inHelper) {
        if (mType == eMetaBucketType.Pivot)
        {
        }
    }

    /// <summary>
    /// Gets the list of dependencies encoded in the hash, reading it from its end backwards
    /// </summary>
    /// <param name="inHash">pivot ID followed by the question parts</param>
    /// <param name="inHelper"></param>
    /// <param name="outIndices">Indices of the questions</param>
    /// <returns></returns>
    public static ArrayList<BucketDependency> GetBucketDependencies(Survey inSurvey, String inHash, MetaBucketsHelper inHelper, ArrayList<Integer> outIndices) 
    {
        // the pivot ID is the part before the first ";"
        int pID = (inHash.length() > 0 ? Integer.parseInt(inHash.substring(0, inHash.indexOf(";"))) : -1);
        // iteration parts ("I") only appear in the full format
        boolean isFull = inHash.contains("I");
        // A non-empty hash must contain ';', because the pivot ID is cut at its first index. An
        // empty hash gives pivot -1 and an empty list, since no 'A' is found. Parts are read from
        // the end of the string, so the list and outIndices hold them in reverse order of
        // appearance.
        ArrayList<BucketDependency> buckets = new ArrayList<BucketDependency>();
        // This one holder is reused for every TryGetMetaBucket call, which clears its value before
        // each lookup.
        RefObject<MetaBucket> bucketRef = new RefObject<MetaBucket>(null);

        // init to end of string
        int strPos = inHash.length();
        // strPos marks the exclusive end of the current part's answer ID, and the markers start at
        // the string end so the first lastIndexOf scans the whole hash.
        int iPos = strPos;
        int qPos = strPos;
        int tPos = strPos;

        // Topic and iteration IDs stay -1 in the short format, so bucket lookups there use the key
        // (pivot, -1, question, -1); in the full format they carry the last decoded values.
        int tID = -1;
        int iID = tID;

        // get the question select from each part
        do 
        {
            int aPos;
            if (isFull) 
            {
                // search backwards for A, then from A for T, then for Q, then for I
                aPos = inHash.lastIndexOf('A', iPos);
                // A missing marker ends the loop. This is the normal exit once the scan reaches
                // the pivot prefix, and a part lacking any of its four markers also stops decoding
                // at that point.
                if (aPos == -1) break;
                tPos = inHash.lastIndexOf('T', aPos);
                if (tPos == -1) break;
                qPos = inHash.lastIndexOf('Q', tPos);
                if (qPos == -1) break;
                iPos = inHash.lastIndexOf('I', qPos);
                if (iPos == -1) break;
            }
            else 
            {
                // search backwards for A, then from A for Q
                aPos = inHash.lastIndexOf('A', qPos);
                // Short-format trace for "7;Q12;A3;Q15;A4": the first pass finds A at 13 and Q at
                // 9, giving question 15 and answer 4. strPos becomes 8 and the next pass gives
                // question 12 and answer 3. The third pass finds no A at or before index 2 and
                // stops.
                if (aPos == -1) break;
                qPos = inHash.lastIndexOf('Q', aPos);
                if (qPos == -1) break;
            }

            // extract the IDs between the markers
            int qID;
            int aID;
            if (isFull) {
                // Each ID ends one character before the next marker, which skips the separator
                // between them (e.g. "I2;Q12;T5;A3"); only the answer ID runs right up to strPos.
                iID = XMLConvert.ToInt(inHash.substring(iPos + 1, qPos - 1));
                qID = XMLConvert.ToInt(inHash.substring(qPos + 1, tPos - 1));
                tID = XMLConvert.ToInt(inHash.substring(tPos + 1, aPos - 1));
                aID = XMLConvert.ToInt(inHash.substring(aPos + 1, strPos));
            }
            else {
                aID = XMLConvert.ToInt(inHash.substring(aPos + 1, strPos));
                qID = XMLConvert.ToInt(inHash.substring(qPos + 1, aPos - 1));
            }

            Question ques;
            // get the question by its ID
            if (inHelper.QIDS.containsKey(qID) == false) {
                ques = inSurvey.getQuestions().GetQuestionByID(qID);
                // also add to helper
                inHelper.QIDS.put(qID, ques);
            }
            else {
                ques = inHelper.QIDS.get(qID);
            }

            // Only the members that matter for the question type are filled; any other type leaves
            // just Question set, and CalcBucket then returns false for it.
            BucketDependency dep = new BucketDependency();
            dep.Question = ques;

            switch (ques.getQuestionType()) {
                case eqtAmerican: {
                    // single choice - get the answer of the ID
                    dep.Answer = ques.getAnswers().FindByID(aID);
                    break;
                }
                case eqtMultiSelect: {
                    // If no bucket matches the (pivot, iteration, question, topic) key, GroupID
                    // and MetaBucket stay unset and CalcBucket treats the dependency as not met.
                    if (inHelper.TryGetMetaBucket(pID, iID, qID, tID, bucketRef)) {
                        // found a bucket for this combination
                        // the answer part contains the group ID
                        dep.GroupID = aID;
                        dep.MetaBucket = bucketRef.argvalue;
                    }
                    break;
                }
                case eqtMultiTopics: {
                    dep.Answer = ques.getAnswers().FindByID(aID);
                    dep.Topic = ques.getTopics().GetTopicByID(tID);
                    break;
                }
                case eqtMultiTopicsSelect: {
                    dep.Topic = ques.getTopics().GetTopicByID(tID);
                    if (inHelper.TryGetMetaBucket(pID, iID, qID, tID, bucketRef)) {
                        dep.GroupID = aID;
                        dep.MetaBucket = bucketRef.argvalue;
                    }
                    break;
                }
            }
            buckets.add(dep);
            // outIndices grows in step with the result list, one question index per dependency, so
            // entry i of each describes the same part.
            outIndices.add(ques.getmIdx());

            // the next part ends just before the current one
            strPos = (isFull ? iPos : qPos) - 1;
        }
        while (true);
        return buckets;
    }


    /**
     * Single-choice compares the answer ID with the subject's chosen ID, and multi-topic compares
     * it with the choice recorded for dep.Topic, defaulting to -1. The two select types defer to
     * the bucket's groups, using the chosen IDs as a set. Any other type, or a select type with no
     * MetaBucket, gives false.
     */
    public static boolean CalcBucket(BucketDependency dep, SubjectAnswer inSubjectAnswer) {
        boolean res = false;
        if (dep.Question.getQuestionType() == eQuestionType.eqtAmerican) {
            if (dep.Answer.getID() == inSubjectAnswer.getIDAnswer()) {
                res = true;
            }
            else {
                res = false;
            }
        }
        else if (dep.Question.getQuestionType() == eQuestionType.eqtMultiSelect && dep.MetaBucket != null) {
            res = CalcBucketGroups(dep, Utils.ToHashSet(inSubjectAnswer.getChoicesIDs().getUnsortedData()));
        }
        else if (dep.Question.getQuestionType() == eQuestionType.eqtMultiTopics) {
            if (dep.Answer.getID() == inSubjectAnswer.getChoicesIDs().GetProperChoice(dep.Topic, -1)) {
                res = true;
            }
            else {
                res = false;
            }
        }
        else if (dep.Question.getQuestionType() == eQuestionType.eqtMultiTopicsSelect && dep.MetaBucket != null) {
            res = CalcBucketGroups(dep, Utils.ToHashSet(inSubjectAnswer.getChoicesMultiIDs().GetProperChoice(dep.Topic, (Integer[]) null)));
        }
        return res;
    }

    /**
     * Finds the active group whose ID equals GroupID and reports whether any of its answers was
     * chosen; if no active group has that ID the result is false.
     */
    private static boolean CalcBucketGroups(BucketDependency inDependency, HashSet<Integer> choices) {
        boolean retVal = false;
        // get the right group directly
        for (MetaBucketGroup group : inDependency.MetaBucket.getMetaBucketGroups()) {
            if (group.getID() == inDependency.GroupID && group.getIsActive()) {
                // found it, now iterate; if 1 match
                retVal = CheckMetaBucketGroup(group, choices);
                // Example: main group G1 has answers {1,2}, non-main G2 has {3}, and the choices
                // are {2,3}. G2 matches, but G1 matches too, so a dependency on G2 fails while one
                // on G1 succeeds. Other groups are tested here whether they are active or not.
                if (retVal == true && group.getIsMain() == false && group.getIsActive()) {
                    // a non main group fails if another group also matches
                    for (MetaBucketGroup otherGroup : inDependency.MetaBucket.getMetaBucketGroups()) {
                        if (group != otherGroup) {
                            if (CheckMetaBucketGroup(otherGroup, choices)) {
                                retVal = false;
                                break;
                            }
                        }
                    }
                }
                // Stops at the first active group with the ID, so later groups sharing that ID are
                // never examined.
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns true as soon as one of the group's answer IDs is among the choices, so a group with
     * no answer IDs never matches.
     */
    private static boolean CheckMetaBucketGroup(MetaBucketGroup inGroup, HashSet<Integer> inChoices) {
        boolean retVal = false;
        for (int aid : inGroup.getAnswerIDs()) {
            if (inChoices.contains(aid)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

}
