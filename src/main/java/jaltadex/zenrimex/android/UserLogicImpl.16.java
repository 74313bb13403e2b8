package jaltadex.zenrimex.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jaltadex.zenrimex.STGApp;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.execute_engine.VariableInfo;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.DVarBool;
import jaltadex.zenrimex.userlogic.interfaces.DVarDec;
import jaltadex.zenrimex.userlogic.interfaces.DVarInt;
import jaltadex.zenrimex.userlogic.interfaces.DVarStr;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IIntentInfo;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILocationProps;
import jaltadex.zenrimex.userlogic.interfaces.IPropsCollection;
import jaltadex.zenrimex.userlogic.interfaces.ISubjectProps;
import jaltadex.zenrimex.userlogic.interfaces.ITable;
import jaltadex.zenrimex.userlogic.interfaces.ITableRow;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.eInterviewExtraField;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import org.mozilla.javascript.Helper;
import org.mozilla.javascript.NativeObject;

/**
 * Script-facing bridge that forwards user-logic calls to mSurvey. Indexes from scripts are 1-based
 * and mSurvey's are 0-based, so every question, chapter, answer and topic index is passed on minus
 * one. For example, question 3, answer 1 reaches mSurvey as (2, 0).
 */
public class UserLogicImpl extends NativeObject implements
    IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {

  /**
   * Nothing here checks this field for null, so it must be assigned before any forwarding method
   * is called.
   */
  IUserLogicSurveyInterface mSurvey;

  public void SetQuestionReadOnly(int inQuesIndex, boolean inValue) {
    mSurvey.SetQuestionReadOnly(inQuesIndex - 1, inValue);
  }

  public void SetChapterReadOnly(int inChapterIndex, boolean inValue) {
    mSurvey.SetChapterReadOnly(inChapterIndex - 1, inValue);
  }

  @Override
  public int[] GetChaptersRandomOrder(int inChapterIndex) {
    return mSurvey.GetChaptersRandomOrder(inChapterIndex - 1);
  }

  @Override
  public void SetChapterTextFormat(int inChapterIndex, DVar... inValues) {
    // Exceptions are swallowed, so an out-of-range chapter leaves the text unchanged without
    // error.
    int ChapterIndex = inChapterIndex - 1;
    try {
      mSurvey.SetChapterDisplayTextFormat(ChapterIndex, inValues);
    } catch (Exception ex) {
    }
  }

  @Override
  public void SetChapterText(int inChapterIndex, String inText) {
    int ChapterIndex = inChapterIndex - 1;
    try {
      mSurvey.SetChapterDisplayText(ChapterIndex, inText);
    } catch (Exception ex) {
    }
  }

  @Override
  public String GetChapterText(int inChapterIndex) {
    // Returns "" when the chapter cannot be read.
    String RetVal = "";
    int ChapterIndex = inChapterIndex - 1;
    try {
      RetVal = mSurvey.GetChapterDisplayText(ChapterIndex);
    } catch (Exception ex) {
    }
    return RetVal;
  }

  @Override
  public String GetChapterOriginalText(int inChapterIndex) {
    return DoGetChapterOriginalText(inChapterIndex, null, null);
  }

  @Override
  public String GetChapterOriginalText(int inChapterIndex, boolean inPlainText) {
    return DoGetChapterOriginalText(inChapterIndex, inPlainText, null);
  }

  @Override
  public String GetChapterOriginalText(int inChapterIndex, boolean inPlainText, int inLanguageID) {
    return DoGetChapterOriginalText(inChapterIndex, inPlainText, inLanguageID);
  }

  /**
   * A null argument is forwarded as null, meaning the caller did not specify plain-text mode or
   * language. Any failure returns "".
   */
  private String DoGetChapterOriginalText(int inChapterIndex, Boolean inPlainText, Integer inLanguageID) {
    String RetVal = "";
    int ChapterIndex = inChapterIndex - 1;
    try {
      RetVal = mSurvey.GetChapterText(ChapterIndex, inPlainText, inLanguageID);
    } catch (Exception ex) {
    }
    return RetVal;
  }

  static class IntentInfoImpl implements IIntentInfo {
    VariableInfo mVars = new VariableInfo(true);
    String mAction;
    int mFlags;
    String mClassName;
    String mPackageName;
    /**
     * Once mIntent exists, setPackageName and setClassName are ignored, so a launch intent's
     * target cannot be overwritten.
     */
    Intent mIntent; // Either set by SetLaunchIntentForPackage or created in CreateIntent.

    public IntentInfoImpl() {
    }

    /**
     * Only the extras are copied, each wrapped by DVar.Create; action, flags and target stay
     * unset. A null intent or one with no extras leaves mVars empty.
     */
    public IntentInfoImpl(Intent inIntent) {
      Bundle ExtraData;
      if (inIntent != null) {
        ExtraData = inIntent.getExtras();
        if (ExtraData != null) {
          Set<String> KeysSet = ExtraData.keySet();
          for (Iterator<String> iter = KeysSet.iterator(); iter.hasNext();) {
            String Key = iter.next();
            mVars.SetCustomVariable(Key, DVar.Create(ExtraData.get(Key)));
          }
        }
      }
    }


    public IVariables getExtras() {
      return mVars;
    }

    public String getPackageName() {
      return mPackageName;
    }

    public void setPackageName(String inValue) {
      // Ignored after SetLaunchIntentForPackage or CreateIntent has built mIntent.
      if (mIntent == null) {
        mPackageName = inValue;
      }
    }

    public String getAction() {
      return mAction;
    }

    public void setAction(String inValue) {
      mAction = inValue;
    }

    public int getFlags() {
      return mFlags;
    }

    public void setFlags(int inValue) {
      mFlags = inValue;
    }

    public String getClassName() {
      return mClassName;
    }

    public void setClassName(String inValue) {
      if (mIntent == null) {
        mClassName = inValue;
      }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity. The call
     * after it then throws, the catch returns false, and mIntent is left null so CreateIntent
     * still builds a fresh intent.
     */
    public boolean SetLaunchIntentForPackage(String inName) {
      boolean RetVal = false;
      try {
        PackageManager ppm = STGApp.getInstance().getPackageManager();
        mIntent = ppm.getLaunchIntentForPackage(inName);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This clears the flags the platform put on the launch intent. Flags from setFlags are
        // applied later, in CreateIntent.
        mIntent.setFlags(0);
        RetVal = true;
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * mIntent is reused, so repeated calls change and return the same Intent instance. Later
     * setters only take effect through another call.
     */
    public Intent CreateIntent() {
      if (mIntent == null) {
        mIntent = new Intent();
      }
      // With both names set, a specific component is targeted. With only the package set, the
      // intent is limited to that package. A class name without a package is not applied.
      if (mPackageName != null) {
        if (mClassName != null) {
          mIntent.setClassName(mPackageName, mClassName);
        } else {
          mIntent.setPackage(mPackageName);
        }
      }
      // Only positive values are applied. Zero or a negative value leaves the intent's current
      // flags unchanged.
      if (mFlags > 0) {
        mIntent.setFlags(mFlags);
      }
      if (mAction != null) {
        mIntent.setAction(mAction);
      }
      // set the extra
      if ((mVars != null) && (mVars.getHasData())) {
        for (String key : mVars.getNames()) {
          DVar v = mVars.GetCustomVariable(key);
          switch (v.getType()) {
            case Bool:
              mIntent.putExtra(key, ((DVarBool) v).getBoolValue());
              break;
            case Deci:
              mIntent.putExtra(key, ((DVarDec) v).getDecValue());
              break;
            case Int:
              mIntent.putExtra(key, ((DVarInt) v).getIntValue());
              break;
            case Str:
              mIntent.putExtra(key, ((DVarStr) v).getStrValue());
              break;
            default:
              break;
          }
        }
      }
      return mIntent;
    }
  }

  @Override
  public String[] GetAttachedFilesNames(int inQuesIndex) {
    return GetAttachedFilesNamesInner(inQuesIndex, null, null);
  }

  @Override
  public String[] GetAttachedFilesNamesIter(int inQuesIndex, int inIterationIndex) {
    return GetAttachedFilesNamesInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public String[] GetAttachedFilesNamesIter(int inQuesIndex, String inIterationValue) {
    return GetAttachedFilesNamesInner(inQuesIndex, null, inIterationValue);
  }

  /**
   * Each of the index and value overloads passes null for the other form. GetIterID receives the
   * 1-based question index, while mSurvey gets it minus one.
   */
  private String[] GetAttachedFilesNamesInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetAttachedFilesNames(inQuesIndex - 1, IterationValue);
  }

  @Override
  public int GetAttachedFilesCount(int inQuesIndex) {
    return GetAttachedFilesCountInner(inQuesIndex, null, null);
  }

  @Override
  public int GetAttachedFilesCountIter(int inQuesIndex, int inIterationIndex) {
    return GetAttachedFilesCountInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public int GetAttachedFilesCountIter(int inQuesIndex, String inIterationValue) {
    return GetAttachedFilesCountInner(inQuesIndex, null, inIterationValue);
  }

  private int GetAttachedFilesCountInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetAttachedFilesCount(inQuesIndex - 1, IterationValue);
  }


  @Override
  public int GetAttachmentSizeInKB(String inAttachName) {
    return mSurvey.GetAttachmentSizeInKB(inAttachName);
  }

  @Override
  public int GetRecordingLengthInSeconds(String inAttachName) {
    return mSurvey.GetRecordingLengthInSeconds(inAttachName);
  }

  @Override
  public DVar ParseDate(String inDateFormat, String inDate) {
    return DoParseDate(inDateFormat, inDate, null);
  }

  @Override
  public DVar ParseDate(String inDateFormat, String inDate, boolean inInvariant) {
    return DoParseDate(inDateFormat, inDate, inInvariant);
  }

  /**
   * An explicit flag picks US or the device default locale. With no flag, the global
   * Helper.sULInvariantLocaleNewMode decides, and in that case the plain constructor also uses the
   * default locale.
   */
  private DVar DoParseDate(String inDateFormat, String inDate, Boolean inInvariant) {
    SimpleDateFormat sdf;
    if (inInvariant != null) {
      if (inInvariant) {
        sdf = new SimpleDateFormat(inDateFormat, Locale.US);
      } else {
        sdf = new SimpleDateFormat(inDateFormat, Locale.getDefault());
      }
    } else {
      boolean CultureInvariant = (Helper.sULInvariantLocaleNewMode);
      if (CultureInvariant) {
        sdf = new SimpleDateFormat(inDateFormat, Locale.US);
      } else {
        sdf = new SimpleDateFormat(inDateFormat);
      }
    }
    DVar RetVal;
    try {
      // Unparseable input, including text that does not match the pattern, yields an empty DVar
      // instead of an exception.
      RetVal = DVar.Create(sdf.parse(inDate));
    } catch (Exception Ex) {
      RetVal = DVar.Create();
    }
    return RetVal;
  }

  @Override
  public void SetInterviewExtraField(eInterviewExtraField inField, DVar inValue) {
    mSurvey.SetInterviewExtraField(inField, inValue);
  }

  @Override
  public DVar GetInterviewExtraField(eInterviewExtraField inField) {
    return mSurvey.GetInterviewExtraField(inField);
  }

  @Override
  public void ViewAttachment(String inAttachmentName) {
    mSurvey.ViewAttachment(inAttachmentName);
  }

  @Override
  public void NetDurationMeasureStart(String inKey) {
    mSurvey.NetDurationMeasureStart(inKey);
  }

  @Override
  public int NetDurationMeasureStop(String inKey) {
    return mSurvey.NetDurationMeasureStop(inKey);
  }

  @Override
  public int NetDurationMeasureValue(String inKey) {
    return mSurvey.NetDurationMeasureValue(inKey);
  }

  @Override
  public void NetDurationMeasureClear(String inKey) {
    mSurvey.NetDurationMeasureClear(inKey);
  }

  @Override
  public int getNetDuration() {
    return mSurvey.getNetDuration();
  }

  @Override
  public DVar GetQuestionTimestamp(int inQuesIndex) {
    return GetQuestionTimestampInner(inQuesIndex, null, null);
  }

  @Override
  public DVar GetQuestionTimestampIter(int inQuesIndex, int inIterationIndex) {
    return GetQuestionTimestampInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public DVar GetQuestionTimestampIter(int inQuesIndex, String inIterationValue) {
    return GetQuestionTimestampInner(inQuesIndex, null, inIterationValue);
  }

  private DVar GetQuestionTimestampInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetQuestionTimestamp(inQuesIndex - 1, IterationValue);
  }

  @Override
  public int GetQuestionVisitCount(int inQuesIndex) {
    return GetQuestionVisitCountInner(inQuesIndex, null, null);
  }

  @Override
  public int GetQuestionVisitCountIter(int inQuesIndex, int inIterationIndex) {
    return GetQuestionVisitCountInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public int GetQuestionVisitCountIter(int inQuesIndex, String inIterationValue) {
    return GetQuestionVisitCountInner(inQuesIndex, null, inIterationValue);
  }

  private int GetQuestionVisitCountInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetQuestionVisitCount(inQuesIndex - 1, IterationValue);
  }

  @Override
  public int GetQuestionDuration(int inQuesIndex) {
    return GetQuestionDurationInner(inQuesIndex, null, null);
  }

  @Override
  public int GetQuestionDurationIter(int inQuesIndex, int inIterationIndex) {
    return GetQuestionDurationInner(inQuesIndex, inIterationIndex, null);
  }

  @Override
  public int GetQuestionDurationIter(int inQuesIndex, String inIterationValue) {
    return GetQuestionDurationInner(inQuesIndex, null, inIterationValue);
  }

  private int GetQuestionDurationInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetQuestionDuration(inQuesIndex - 1, IterationValue);
  }

  @Override
  public void ResetAnswerTextProps(int inQuesIndex, int inAnswerIndex) {
    mSurvey.ResetAnswerTextProps(inQuesIndex - 1, inAnswerIndex - 1);
  }

  @Override
  public void ResetTopicTextProps(int inQuesIndex, int inTopicIndex) {
    mSurvey.ResetTopicTextProps(inQuesIndex - 1, inTopicIndex - 1);
  }

  @Override
  public void SetAnswerColor(int inQuesIndex, int inAnswerIndex, String inHtmlColor) {
    // The colour string is converted by Utils.ColorFromHTML before the answer is updated.
    mSurvey.SetAnswerColor(inQuesIndex - 1, inAnswerIndex - 1, Utils.ColorFromHTML(inHtmlColor));
  }

  @Override
  public void SetAnswerBold(int inQuesIndex, int inAnswerIndex, boolean inValue) {
    mSurvey.SetAnswerBold(inQuesIndex - 1, inAnswerIndex - 1, inValue);
  }

  @Override
  public void SetAnswerUnderline(int inQuesIndex, int inAnswerIndex, boolean inValue) {
    mSurvey.SetAnswerUnderline(inQuesIndex - 1, inAnswerIndex - 1, inValue);
  }

  @Override
  public void SetAnswerItalic(int inQuesIndex, int inAnswerIndex, boolean inValue) {
    mSurvey.SetAnswerItalic(inQuesIndex - 1, inAnswerIndex - 1, inValue);
  }

  @Override
  public void SetTopicColor(int inQuesIndex, int inTopicIndex, String inHtmlColor) {
    // Same HTML colour conversion as for answers.
    mSurvey.SetTopicColor(inQuesIndex - 1, inTopicIndex - 1, Utils.ColorFromHTML(inHtmlColor));
  }

  @Override
  public void SetTopicBold(int inQuesIndex, int inTopicIndex, boolean inValue) {
    mSurvey.SetTopicBold(inQuesIndex - 1, inTopicIndex - 1, inValue);
  }

  @Override
  public void SetTopicUnderline(int inQuesIndex, int inTopicIndex, boolean inValue) {
    mSurvey.SetTopicUnderline(inQuesIndex - 1, inTopicIndex - 1, inValue);
  }

  @Override
  public void SetTopicItalic(int inQuesIndex, int inTopicIndex, boolean inValue) {
    mSurvey.SetTopicItalic(inQuesIndex - 1, inTopicIndex - 1, inValue);
  }

  @Override
  public int[] GetQuestionsRandomOrder(int inQuesIndex) {
    return mSurvey.GetQuestionsRandomOrder(inQuesIndex - 1);
  }

  @Override
  public int[] GetQuestionAnswersRandomOrder(int inQuesIndex) {
    return mSurvey.GetQuestionAnswersRandomOrder(inQuesIndex - 1);
  }

  @Override
  public int[] GetQuestionTopicsRandomOrder(int inQuesIndex) {
    return mSurvey.GetQuestionTopicsRandomOrder(inQuesIndex - 1);
  }



  public final class MyStringDummy {

    @SuppressWarnings("unused")
    public String getEmpty() {
      return "";
    }
  }

  enum eDiffType {
    MilliSeconds, Seconds, Minutes, Hours, Days, Months, Years
  }

  /**
   * Same iteration resolution as the other *Inner helpers; only the question index is shifted.
   */
  private String[] GetAttachedFilesInner(int inQuesIndex, Integer inIterationIndex, String inIterationValue) {
    String IterationValue = GetIterID(inQuesIndex, inIterationIndex, inIterationValue);
    return mSurvey.GetAttachedFiles(inQuesIndex - 1, IterationValue);
  }

  static class TableImpl implements ITable {
    DataTable mTable;

    public TableImpl(DataTable inTbl) {
      mTable = inTbl;
    }

    /**
     * Column lookups by name and by position go straight to the DataTable with no fallback.
     */
    public int GetColumnIndex(String inColumnName) {
      return mTable.GetColumn(inColumnName).getOrdinal();
    }

    public String GetColumnName(int inColumnIdx) {
      return mTable.GetColumn(inColumnIdx).getName();
    }

    public int getColumnCount() {
      return mTable.getColumnCount();
    }

    /**
     * The row index arrives as a string and is parsed with Integer.parseInt, so non-numeric text
     * throws NumberFormatException. Unlike question indexes, it is passed on unshifted.
     */
    public ITableRow ginItem(String idx) {
      return mTable.GetRow(Integer.parseInt(idx));
    }

    public int getRowCount() {
      return mTable.getRowCount();
    }

  }

  /**
   * Read-only view of one DataRow. A null row is valid and behaves as an empty collection.
   */
  static class PropCollectionImpl implements IPropsCollection {
    protected DataRow mRow = null;

    public PropCollectionImpl(DataRow inRow) {
      mRow = inRow;
    }

    public boolean getHasData() {
      return (mRow != null);
    }

    /**
     * Never returns null. A missing row or a failed lookup gives an empty DVar.
     */
    public DVar ginItem(String inPropName) {
      DVar RetVal = null;
      try {
        if (mRow != null) {
          RetVal = DVar.Create(mRow.ginItem(inPropName));
        }
      } catch (Exception ex) {
      }
      if (RetVal == null) {
        RetVal = DVar.Create();
      }
      return RetVal;
    }

    public int getPropCount() {
      // Returns zero when there is no row or the row has no table.
      return ((mRow != null) && (mRow.getTable() != null)) ? mRow.getTable().getColumnCount() : 0;
    }

    /**
     * Names follow column order, so position i matches column i. With no row or table, an empty
     * array is returned, not null.
     */
    public String[] getPropNames() {
      String[] RetVal;
      if ((mRow != null) && (mRow.getTable() != null)) {
        RetVal = new String[mRow.getTable().getColumnCount()];
        for (int i = 0; i < mRow.getTable().getColumnCount(); i++) {
          RetVal[i] = mRow.getTable().GetColumn(i).getName();
        }
      } else {
        RetVal = new String[0];
      }
      return RetVal;
    }
  }

  /**
   * A non-static inner class, so creating it needs an enclosing UserLogicImpl instance.
   */
  public class SubjectPropImpl extends PropCollectionImpl implements ISubjectProps {

    public SubjectPropImpl(DataRow inRow) {
      super(inRow);
    }

    /**
     * Reads the reserved "__STG_ID" column. Returns "" when there is no row or the lookup throws.
     */
    public final String getID() {
      String RetVal = "";
      try {
        if (getHasData()) {
          RetVal = mRow.ginItem("__STG_ID").toString();
        } else {
          RetVal = "";
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * Reads the reserved "__STG_NAME" column, with the same "" fallback.
     */
    public final String getName() {
      String RetVal = "";
      try {
        if (getHasData()) {
          RetVal = mRow.ginItem("__STG_NAME").toString();
        } else {
          RetVal = "";
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }
  }

  static class LocationPropImpl extends PropCollectionImpl implements ILocationProps {

    public LocationPropImpl(DataRow inRow) {
      super(inRow);
    }

    /**
     * The stored value is converted to Int before it is read. -1 means no row, or that the lookup
     * or conversion failed.
     */
    public int getLocationID() {
      int RetVal = -1;
      try {
        if (getHasData()) {
          RetVal = ((DVarInt) mRow.ginItem("__STG_ID").GetAsType(
              DVar.eVT.Int)).getIntValue();
        } else {
          RetVal = -1;
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * Same conversion and -1 fallback as getLocationID, using the "__STG_NUM" column.
     */
    public int getLocationNum() {
      int RetVal = -1;
      try {
        if (getHasData()) {
          RetVal = ((DVarInt) mRow.ginItem("__STG_NUM").GetAsType(
              DVar.eVT.Int)).getIntValue();
        } else {
          RetVal = -1;
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }

    /**
     * Returns "" when there is no row or the lookup throws.
     */
    public String getLocationName() {
      String RetVal = "";
      try {
        if (getHasData()) {
          RetVal = mRow.ginItem("__STG_NAME").ToString();
        } else {
          RetVal = "";
        }
      } catch (Exception ex) {
      }
      return RetVal;
    }
  }
}
