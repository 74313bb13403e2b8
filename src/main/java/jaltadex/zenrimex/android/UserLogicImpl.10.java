package jaltadex.zenrimex.android;
import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarDateTime;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IConnectionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IDeviceMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExtendScreenMgr;
import jaltadex.zenrimex.userlogic.interfaces.IFileMonitors;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.IQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.ISerial;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISoundRec;
import jaltadex.zenrimex.userlogic.interfaces.ITable;
import jaltadex.zenrimex.userlogic.interfaces.ITableRow;
import jaltadex.zenrimex.userlogic.interfaces.ITask;
import jaltadex.zenrimex.userlogic.interfaces.ITimers;
import jaltadex.zenrimex.userlogic.interfaces.ITopBanner;
import jaltadex.zenrimex.userlogic.interfaces.IUIMgr;
import jaltadex.zenrimex.userlogic.interfaces.IULValues;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IVideoRec;
import jaltadex.zenrimex.userlogic.interfaces.eDateType;
import jaltadex.zenrimex.userlogic.interfaces.eInfoType;
import jaltadex.zenrimex.userlogic.interfaces.eSurveyStatus;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import jaltadex.zenrimex.userlogic.interfaces.eULSurveyMode;
import java.util.Date;
import org.mozilla.javascript.NativeObject;

/**
 * Extends the Rhino NativeObject so scripts can reach it. It also serves as its own child and
 * language manager; see getChildMgr and getLanguageMgr.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable,
        IExecutionMgr, ILanguageMgr, IChildMgr {

    IUserLogicSurveyInterface mSurvey;

    /**
     * -1 means no specific iteration is bound. Readers then fall back to the survey's current
     * iteration.
     */
    int mIterationID = -1;
    int mChapterID = -1;

    // --------------------------------------------------------
    // ------------ INNER STRUCTURES ---------------------------
    // --------------------------------------------------------
    static class TableImpl implements ITable {

        DataTable mTable;

        public TableImpl(DataTable inTbl) {
            mTable = inTbl;
        }

        public int GetColumnIndex(String inColumnName) {
            // Resolves the column by name and returns its ordinal position.
            return mTable.GetColumn(inColumnName).getOrdinal();
        }

        public String GetColumnName(int inColumnIdx) {
            return mTable.GetColumn(inColumnIdx).getName();
        }

        public int getColumnCount() {
            return mTable.getColumnCount();
        }

        public ITableRow ginItem(String idx) {
            // The row index arrives as a string and is parsed as a decimal int. Non-numeric text
            // throws NumberFormatException.
            return mTable.GetRow(Integer.parseInt(idx));
        }

        public int getRowCount() {
            return mTable.getRowCount();
        }

    }

    // ----------------------------
    // ------ DATE and Time ------------
    // ---------------------------

    static enum eDiffType {
        MilliSeconds,
        Seconds,
        Minutes,
        Hours,
        Days,
        Months,
        Years
    };

    @Override
    public double TimeDiffMilliSeconds(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.MilliSeconds);
    }

    @Override
    public double TimeDiffMinutes(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Minutes);
    }

    @Override
    public double TimeDiffSeconds(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Seconds);
    }

    @Override
    public double TimeDiffMonths(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Months);
    }

    @Override
    public double TimeDiffYears(DVar inDate1, DVar inDate2) {
        return TimeDiff(inDate1, inDate2, eDiffType.Years);
    }

    private double TimeDiff(DVar inDate1, DVar inDate2, eDiffType inDiff) {
        // Any exception, including a value that does not convert to a date-time or a null date,
        // leaves the result at -1. A real difference of -1 returns the same value.
        double retVal = -1;

        try {
            DVarDateTime val1 = (DVarDateTime) inDate1.AsType(DVar.eVT.DaTi);
            DVarDateTime val2 = (DVarDateTime) inDate2.AsType(DVar.eVT.DaTi);
            Date dt1 = val1.getDateTimeValue();
            Date dt2 = val2.getDateTimeValue();
            // ms difference
            double span = dt1.getTime() - dt2.getTime();
            switch (inDiff) {
                case MilliSeconds:
                    retVal = span;
                    break;
                case Seconds:
                    retVal = span / 1000;
                    break;
                case Minutes:
                    retVal = span / (60 * 1000);
                    break;
                case Hours:
                    retVal = span / (60 * 60 * 1000);
                    break;
                case Days:
                    retVal = span / (24 * 60 * 60 * 1000);
                    break;
                case Months:
                    // Counts calendar-month boundaries and ignores the day of month, so 31 Jan to
                    // 1 Feb gives 1. Date.getYear is offset from 1900 and getMonth is 0-based, but
                    // both offsets cancel in the differences: March 2021 (2, 121) against November
                    // 2020 (10, 120) gives 2 - 10 + 12 * 1 = 4.
                    retVal = (dt1.getMonth() - dt2.getMonth() + 12 * (dt1.getYear() - dt2.getYear()));
                    break;
                case Years:
                    // Only the year fields are compared, so 31 Dec 2020 to 1 Jan 2021 gives 1.
                    retVal = (dt1.getYear() - dt2.getYear());
                    break;

            }
        } catch (Exception err) {
        }
        return retVal;
    }

    @Override
    public int getDuration() {
        Date dt1 = new Date();
        Date dt2 = mSurvey.GetDate(eDateType.Timestamp);
        // Whole seconds since the survey timestamp, truncated toward zero by the cast, so 90500 ms
        // gives 90.
        return (int) ((dt1.getTime() - dt2.getTime()) / 1000.0);
    }

    @Override
    public ISerial TryGetSerial(String inPort) {
        return null;
    }

    @Override
    public void UpdateTOC() {
    }

    // --- IUserAccesiable implementation

    @Override
    public IChildMgr getChildMgr() {
        return this;
    }

    @Override
    public IConnectionMgr getConnectionMgr() {
        return mSurvey.GetConnectionMgr();
    }

    @Override
    public int[] getCurrPageQuestions() {
        return mSurvey.GetCurrPageQuestions(false);
    }

    @Override
    public int getDeviceIndex() {
        return mSurvey.GetInfo(eInfoType.DeviceIndex).CastToInt();
    }

    @Override
    public String getDisplayDeviceIndex() {
        return mSurvey.GetInfo(eInfoType.DisplayDeviceIndex).toString();
    }

    @Override
    public String getDisplaySurveyIndex() {
        return mSurvey.GetInfo(eInfoType.DisplaySurveyIndex).toString();
    }

    @Override
    public IExecutionMgr getExecutionMgr() {
        return mSurvey.GetExecutionMgr();
    }

    @Override
    public String getExtRefNum() {
        return mSurvey.GetSubjectExtRefNum();
    }

    @Override
    public IFileMonitors getFileMonitors() {
        return null;
    }

    @Override
    public String getFreeScenarioName() {
        return mSurvey.GetFreeScenarioName();
    }

    @Override
    public boolean getGPSOpen() {

        return mSurvey.getGPSOpen();
    }

    @Override
    public boolean getHasLocationID() {
        return (mSurvey.GetLocationRow() != null);
    }

    @Override
    public boolean getHasTask() {
        // The null check comes first because getHasTask is called on the task itself.
        return ((mSurvey.getTask() != null) && mSurvey.getTask().getHasTask());
    }

    @Override
    public boolean getIsEmulator() {
        return mSurvey.getIsEmulator();
    }

    @Override
    public boolean getIsDummyDataGenerator() {
        return mSurvey.getIsDummyDataGenerator();
    }

    @Override
    public boolean getIsGoingBack() {
        return mSurvey.IsGoingBack();
    }

    @Override
    public boolean getIsReviewer() {
        return mSurvey.getIsReviewer();
    }

    @Override
    public boolean getIsAutoResolve() {
        return false;
    }

    @Override
    public boolean getIsManualResolve() {
        return false;
    }

    @Override
    public int getIterationID() {
        return mIterationID != -1 ? mIterationID : mSurvey.GetCurrentIterationID();
    }

    // Gets the iteration index of the current iteration.
    public int getIterationIndex() {
        // This needs only mIterationID to differ from -1. getIterationName needs both mIterationID
        // and mChapterID before it uses them.
        return (mIterationID != -1) ? mSurvey.GetIterationIdxUser(mChapterID, mIterationID, true)
                : mSurvey.GetCurrentIterationIdxUser();
    }

    @Override
    public String getIterationName() {
        return (mIterationID != -1 && mChapterID != -1) ? mSurvey.GetIterationName(
                mChapterID, mIterationID, true) : mSurvey.GetCurrentIterationName();
    }

    @Override
    public ILanguageMgr getLanguageMgr() {
        return this;
    }

    @Override
    public IExtendScreenMgr getExtendScreenMgr() {
        return mSurvey.GetExtendScreenMgr();
    }

    @Override
    public String getLastError() {
        return null;
    }

    @Override
    public DVar getNow() {
        return DVar.Create(new Date());
    }

    @Override
    public IUserAccessiable getParent() {
        return mSurvey.GetParent();
    }

    @Override
    public double getQAScore() {
        return mSurvey.GetQAScore();
    }

    @Override
    public IQuotaMgr getQuotaMgr() {
        return mSurvey.GetQuotaMgr();
    }

    @Override
    public int getSID() {
        return mSurvey.GetInfo(eInfoType.SID).CastToInt();
    }

    @Override
    public boolean getShowAddUserAttachment() {
        return false;
    }

    @Override
    public boolean getSubjectMarkedForAutoBackcheck() {
        return mSurvey.getSubjectMarkedForAutoBackcheck();
    }

    @Override
    public void setSubjectMarkedForAutoBackcheck(boolean value) {
        mSurvey.setSubjectMarkedForAutoBackcheck(value);
    }

    @Override
    public String getSubjectData() {
        return mSurvey.GetSubjectData();
    }

    @Override
    public boolean getSubjectHasFakeLocation() {
        return mSurvey.GetSubjectHasFakeLocation();
    }

    @Override
    public ISimpleCoordinates getSubjectGPSLocation() {
        return mSurvey.GetSubjectGPSCoordinates();
    }

    @Override
    public eSurveyStatus getSubjectMode() {
        return mSurvey.getSurveyStatus();
    }

    @Override
    public DVar getSubmitTime() {
        return DVar.Create(mSurvey.GetDate(eDateType.Submit));
    }

    @Override
    public DVar getSurveyClientData() {

        return mSurvey.GetInfo(eInfoType.SurveyClientData);
    }

    @Override
    public DVar getSurveyDescription() {

        return mSurvey.GetInfo(eInfoType.SurveyDescription);
    }

    @Override
    public Guid getSurveyID() {
        // The survey ID comes back as text and is parsed into a Guid.
        return new Guid(mSurvey.GetInfo(eInfoType.SurveyID).toString());
    }

    @Override
    public eULSurveyMode getSurveyMode() {
        return eULSurveyMode.forValue(mSurvey.GetInfo(eInfoType.SurveyMode)
                .CastToInt());
    }

    @Override
    public int getSurveyIndex() {
        return mSurvey.GetInfo(eInfoType.SurveyIndex).CastToInt();
    }

    @Override
    public DVar getSurveyName() {
        return mSurvey.GetInfo(eInfoType.SurveyName);
    }

    @Override
    public String getSurveyorComment() {
        return mSurvey.GetSurveorComment();
    }

    @Override
    public DVar getSurveyorExtRefID() {
        return mSurvey.GetInfo(eInfoType.SurveyorExtRefID);
    }

    @Override
    public DVar getSurveyorName() {
        return mSurvey.GetInfo(eInfoType.SurveyorName);
    }

    public DVar getSurveyorFirstName() {
        return mSurvey.GetInfo(eInfoType.SurveyorFirstName);
    }

    public DVar getSurveyorLastName() {
        return mSurvey.GetInfo(eInfoType.SurveyorLastName);
    }

    @Override
    public ITask getTask() {
        return mSurvey.getTask();
    }

    @Override
    public DVar getTicket() {

        return mSurvey.GetInfo(eInfoType.Ticket);
    }

    @Override
    public DVar getTimeStamp() {
        return DVar.Create(mSurvey.GetDate(eDateType.Timestamp));
    }

    @Override
    public ITimers getTimers() {
        return mSurvey.getTimers();
    }

    @Override
    public DVar getToday() {
        Date t = new Date();
        // This gives midnight of the current local day. The deprecated constructor takes a year
        // offset from 1900 and a 0-based month, which are exactly what getYear and getMonth
        // return.
        return DVar.Create(new Date(t.getYear(), t.getMonth(), t.getDate()));
    }

    @Override
    public ITopBanner getTopBanner() {
        return mSurvey.getTopBanner();
    }

    @Override
    public IULValues getULValues() {
        return mSurvey.GetULValues();
    }

    @Override
    public ISoundRec getSoundRec() {

        return mSurvey.getSoundRecBarAndUL();
    }

    @Override
    public IVideoRec getVideoRec() {
        return mSurvey.getVideoRec();
    }

    @Override
    public IUIMgr getUIMgr() {
        // Only this accessor and getDeviceMgr tolerate a missing survey. The other members
        // dereference mSurvey directly.
        return mSurvey == null ? null : mSurvey.GetUIMgr();
    }

    @Override
    public IDeviceMgr getDeviceMgr() {
        return mSurvey == null ? null : mSurvey.GetDeviceMgr();
    }

    @Override
    public DVar getUploadTime() {
        return DVar.Create(mSurvey.GetDate(eDateType.Upload));
    }

    @Override
    public int getUserAttachmentCount() {
        return mSurvey.GetUserAttachCount();
    }

    @Override
    public IVariables getVars() {
        return mSurvey.getVars();
    }

    @Override
    public IVariables getGlobalVars() {
        return mSurvey.getGlobals();
    }

    @Override
    public IVariables getSurveyGlobalVars() {
        return mSurvey.getSurveyGlobals();
    }

    @Override
    public IVariables getUserGlobalVars() {
        return mSurvey.getUserGlobals();
    }

    @Override
    public IVariables getSurveyUserGlobalVars() {
        return mSurvey.getSurveyUserGlobals();
    }

    @Override
    public boolean getTreatIsNullAnswersAsNull() {
        return mSurvey.getTreatIsNullAnswersAsNull();
    }

    @Override
    public void setTreatIsNullAnswersAsNull(boolean inValue) {
        mSurvey.setTreatIsNullAnswersAsNull(inValue);
    }

    @Override
    public DVar getVisitDay() {
        return DVar.Create(mSurvey.GetDate(eDateType.Visit));
    }

    @Override
    public DVar getVisitEnd() {
        return DVar.Create(mSurvey.GetDate(eDateType.End));
    }

    @Override
    public DVar getVisitEndDay() {
        // Keeps only the date portion of the end timestamp.
        return DVar.Create(mSurvey.GetDate(eDateType.End)).getDatePart();
    }

    @Override
    public DVar getVisitStart() {
        return DVar.Create(mSurvey.GetDate(eDateType.Start));
    }

    @Override
    public DVar getVisitStartDay() {
        return DVar.Create(mSurvey.GetDate(eDateType.Start)).getDatePart();
    }

    @Override
    public void setExtRefNum(String value) {
        mSurvey.SetSubjectExtRefNum(value);
    }

    @Override
    public void setFreeScenarioName(String value) {
        mSurvey.SetFreeScenarioName(value);
    }

    @Override
    public void setQAScore(double value) {
        mSurvey.SetQAScore(value);
    }

    @Override
    public void setShowAddUserAttachment(boolean value) {
        mSurvey.setShowAddUserAttachment(value);

    }

    @Override
    public void setSubjectData(String value) {
        mSurvey.SetSubjectData(value);
    }

    @Override
    public void setSubjectGPSLocation(ISimpleCoordinates value) {
        mSurvey.SetSubjectGPSCoordinates(value);

    }

    @Override
    public void setSurveyorComment(String value) {
        mSurvey.SetSurveyorComment(value);
    }

    @Override
    public void setVisitDay(DVar value) {
        // A value that does not convert to a date-time is ignored, and the stored date stays
        // unchanged. The same holds for the other visit setters below.
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.Visit, visistDT.getDateTimeValue());
        }
    }

    @Override
    public void setVisitStart(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.Start, visistDT.getDateTimeValue());
        }

    }

    @Override
    public void setVisitEnd(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.End, visistDT.getDateTimeValue());
        }

    }

    @Override
    public void setVisitEndDay(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.VisitEnd, visistDT.getDateTimeValue());
        }
    }

    @Override
    public void setVisitStartDay(DVar value) {
        DVar visist = value.AsType(DVar.eVT.DaTi);
        if (visist instanceof DVarDateTime) {
            DVarDateTime visistDT = (DVarDateTime) visist;
            mSurvey.SetDate(eDateType.VisitStart, visistDT.getDateTimeValue());
        }
    }

    // Go to a specific iteration
    public final void SetCurrentIteration(int inIteration) {
        mSurvey.SetCurrentIteration(inIteration);
    }

    // Gets the name of the current iteration.
    public final String getCurrIterationName() {
        return (mIterationID != -1 && mChapterID != -1) ? mSurvey.GetIterationName(
                mChapterID, mIterationID, true) : mSurvey.GetCurrentIterationName();
    }

    // Gets the iteration ID of the current iteration.
    public final int getCurrIteration() {
        return mIterationID != -1 ? mIterationID : mSurvey.GetCurrentIterationID();
    }

    // Gets an iteration ID by 1-based question index and 1-based iteration index.
    public final int GetIterationIdByIdx(int inQuesIdx, int inIdx) {
        // Converts both 1-based arguments to 0-based, so (1, 1) asks for question 0, iteration 0.
        return mSurvey.GetIterationIdByIdxObsolete(inQuesIdx - 1, inIdx - 1);
    }

    public final DVar AnswerIteration(int inQuesIdx, int inIterationId) {
        return AnswerIterationInner(inQuesIdx, inIterationId, null);
    }

    // Returns the iteration-aware value for the question
    private DVar AnswerIterationInner(int inQuesIdx, int inIterationId,
                                      String inFullIteration) {

        DVar retVal = null;

        String iterID = GetIterID(inQuesIdx, inIterationId, inFullIteration);
        if (mSurvey != null) {
            int index = inQuesIdx - 1;
            try {
                // The question index is 1-based for script callers and 0-based for the survey.
                if (mSurvey.WasAnswered(index, iterID, null)) {
                    String val = mSurvey.GetSubjectAnswerData(index, iterID);
                    if (val != null) {
                        // we have some value. let's deduce it by the question
                        // type
                        eULQuestionType qType = mSurvey.GetQuestionType(index);
                        switch (qType) {
                            case eqtAmerican:
                                // American answers are stored 0-based and returned 1-based, so a
                                // stored "2" becomes 3.
                                retVal = DVar.Create(1 + Integer.parseInt(val));
                                break;
                            case eqtDateTime:
                                retVal = DVar.Create(Utils
                                        .FromNETFileTime(Long.parseLong(val), true));
                                break;
                            case eqtExpression:
                            case eqtFreeText:
                            case eqtNoQuestion:
                                retVal = DVar.Create(val);
                                break;

                            case eqtNumeric:
                                retVal = DVar.Create(XMLConvert.ToDecimal(val));
                                break;
                            case eqtScale:
                                retVal = DVar.Create(Integer.parseInt(val));
                                break;
                            case eqtYesNo:
                                retVal = DVar.Create(val);
                                break;

                        }
                    }
                }
            } catch (Exception err) {
            }
        }
        // The method never returns null. Unanswered, empty and unparseable answers all come back
        // as an empty DVar.
        if (retVal == null) {
            retVal = DVar.Create();
        }

        return retVal;
    }

    @Override
    public ITable GetTableFromDBFile(String inFilePath, String inDBPass,
                                     String inTable) {
        // Delegates with no column list, filter, order or grouping.
        return GetTableFromDBFile(inFilePath, inDBPass, inTable, null, null,
                null, null);
    }

    @Override
    public ITable GetTableFromDBFile(String inFilePath, String inDBPass,
                                     String inTable, String inColumns, String inWhere,
                                     String inOrder) {
        // Same as the full overload with no grouping.
        return GetTableFromDBFile(inFilePath, inDBPass, inTable, inColumns,
                inWhere, inOrder, null);
    }

    @Override
    public ITable GetTableFromDBFile(String inFilePath, String inDBPass,
                                     String inTable, String inColumns, String inWhere,
                                     String inOrder, String inGroup) {

        ITable retVal = null;
        try {
            // The path is normalised before the survey opens it. Any exception, or a null table,
            // results in null.
            inFilePath = UILogic.FixLocalPath(inFilePath);
            DataTable tbl = mSurvey.GetDBFromDBFile(inFilePath, inDBPass, inTable,
                    inColumns, inWhere, inOrder, inGroup);
            if (tbl != null) {
                retVal = new TableImpl(tbl);
            }
        } catch (Exception err) {
        }

        return retVal;
    }

    @Override
    public int FillFromDBFileFilter(IListSource ioList, String inFilePath,
                                    String inDBPass, String inTable, String inTextExp, String inValExp,
                                    String inColumn, DVar inCompare) {
        // Builds a clause such as City = 'Paris'. Only the compared value goes through
        // MakeSafeSQL, and the column name is inserted as given. The comparison is always against
        // a quoted string literal.
        String where = String.format("%1$s = '%2$s'", inColumn,
                MakeSafeSQL(inCompare.toString()));
        return FillFromDBFile(ioList, inFilePath, inDBPass, inTable, inTextExp,
                inValExp, where, (String) null);
    }

    @Override
    public int FillFromDBFileGroup(IListSource ioList, String inFilePath,
                                   String inDBPass, String inTable, String inGroup) {
        // The group expression is passed as the text, the value and the grouping column, so each
        // distinct group yields one list entry.
        return FillFromDBFile(ioList, inFilePath, inDBPass, inTable, inGroup,
                inGroup, (String) null, (String) null, (String) null, true);
    }

    @Override
    public int FillFromDBFile(IListSource ioList, String inFilePath,
                              String inDBPass, String inTable, String inTextExp, String inValExp,
                              String inWhere, String inOrder) {
        // Delegates with no grouping column.
        return FillFromDBFile(ioList, inFilePath, inDBPass, inTable, inTextExp,
                inValExp, inWhere, inOrder, (String) null, true);
    }

}
