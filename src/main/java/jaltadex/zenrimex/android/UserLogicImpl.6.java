package jaltadex.zenrimex.android;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.IListSource;
import jaltadex.zenrimex.userlogic.interfaces.ILocationProps;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import java.util.HashSet;
import org.mozilla.javascript.NativeObject;

/**
 * This bridge object is handed to scripts and forwards every call to mSurvey. Question indices
 * seen by scripts are 1-based and are shifted before each survey call.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr
  {

  /**
   * Handle for the parent object
   */
  IUserLogicSurveyInterface mSurvey;
  /**
   * Original question index the handler is called upon, if any
   */
  int mQuestionIndex = -1;

  @Override
  public IVariables getOutputParams()
    {
    return mSurvey.getOutputParams();
    }

  @Override
  public IVariablesRO getInputParams()
    {
    return mSurvey.getInputParams();
    }

  @Override
  public IVariables CreateVars()
    {
    return mSurvey.CreateVars();
    }

  // region Fill from List

  @Override
  public int FillFromAttachment(IListSource ioList, String inAttahmentName, String inDBPass, String inTable,
    String inTextExp, String inValExp, String inWhere, String inOrder)
    {
    // This is the short form of FillFromAttachment: no group, with default grouping enabled.
    return FillFromAttachment(ioList, inAttahmentName, inDBPass, inTable, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public int FillFromAttachment(IListSource ioList, String inAttahmentName, String inDBPass, String inTable,
    String inTextExp, String inValExp, String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    // -1 is the result whenever the fill throws. Script errors are reported to the survey rather
    // than thrown back to the script.
    int retVal = -1;
    try
      {
      // If mSurvey is null, this call throws, the catch skips reporting, and -1 is returned with
      // no message.
      retVal = mSurvey.FillListFromDBAttachment(ioList, inAttahmentName, inDBPass, inTable, inTextExp, inValExp, inWhere, inOrder,
        inGroup, inDefaultGroupBy);
      }
    catch (Exception ex)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromAttachment[%1$s], Error[%2$s]", inAttahmentName, Utils.GetExceptionMessage(ex)), Utils.GetException(ex));
        }
      }
    return retVal;
    }

  @Override
  public int FillFromLocationGroup(IListSource ioList, String inGroup)
    {
    // The group expression is used as both the text and the value expression.
    return FillFromLocation(ioList, inGroup, inGroup, null, null, null, true);
    }

  @Override
  public int FillFromLocation(IListSource ioList, String inWhere, String inOrder)
    {
    return FillFromLocation(ioList, null, null, inWhere, inOrder, null, true);
    }

  @Override
  public int FillFromLocation(IListSource ioList, String inTextExp, String inValExp, String inWhere, String inOrder)
    {
    return FillFromLocation(ioList, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public int FillFromLocation(IListSource ioList, String inTextExp, String inValExp, String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromLocation(ioList, inTextExp, inValExp, inWhere, inOrder, inGroup, inDefaultGroupBy);
      }
    catch (Exception ex)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromLocation, Error[%1$s]", Utils.GetExceptionMessage(ex)), Utils.GetException(ex));
        }
      }
    return retVal;
    }

  @Override
  public int FillFromLocation(IListSource ioList)
    {
    // This fills from all locations: no expressions, filter, order or group, with default grouping
    // enabled.
    return FillFromLocation(ioList, null, null, null, null, null, true);
    }

  @Override
  public int FillFromLocationFilter(IListSource ioList, String inColumn, DVar inCompare)
    {
    return FillFromLocationFilter(ioList, null, null, inColumn, inCompare);
    }

  @Override
  public int FillFromLocationFilter(IListSource ioList, String inTextExp, String inValExp, String inColumn,
    DVar inCompare)
    {
    // This builds a filter such as Name = 'O''Hara'. Only the compared value is escaped; the
    // column name is inserted as given. inCompare must not be null: it is dereferenced here,
    // before the try in FillFromLocation, so the exception reaches the caller instead of
    // ReportScriptError.
    return FillFromLocation(ioList, inTextExp, inValExp, DotNetToJavaStringHelper.NETStyleStringFormat("{0} = '{1}'", inColumn, MakeSafeSQL(inCompare.ToString())), (String) null);
    }

  /**
   * Doubles every single quote so the value stays inside the quoted SQL literal, for example
   * O'Hara becomes O''Hara. A null or empty string is returned as is.
   */
  protected String MakeSafeSQL(String inText)
    {
    String retVal = inText;
    if (!DotNetToJavaStringHelper.isNullOrEmpty(retVal))
      {
      retVal = retVal.replace("'", "''");
      }
    return retVal;
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName)
    {
    return FillFromStore(ioList, inStoreName, null, null, null, null, null, true);
    }

  @Override
  public final int FillFromStoreFilter(IListSource ioList, String inStoreName, String inColumn, DVar inCompare)
    {
    return FillFromStoreFilter(ioList, inStoreName, null, null, inColumn, inCompare);
    }

  @Override
  public final int FillFromStoreFilter(IListSource ioList, String inStoreName, String inTextExp, String inValExp,
    String inColumn, DVar inCompare)
    {
    // This uses the same filter shape as FillFromLocationFilter, and the same rule that a null
    // inCompare throws here rather than being reported.
    return FillFromStore(ioList, inStoreName, inTextExp, inValExp, String.format("%1$s = '%2$s'", inColumn, MakeSafeSQL(inCompare.toString())), (String) null);
    }

  @Override
  public final int FillFromStoreGroup(IListSource ioList, String inStoreName, String inGroup)
    {
    // The group is passed as both the text and the value expression, as in FillFromLocationGroup.
    return FillFromStore(ioList, inStoreName, inGroup, inGroup, null, null, null, true);
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName, String inWhere, String inOrder)
    {
    return FillFromStore(ioList, inStoreName, null, null, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName, String inTextExp, String inValExp,
    String inWhere, String inOrder)
    {
    return FillFromStore(ioList, inStoreName, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromStore(IListSource ioList, String inStoreName, String inTextExp, String inValExp,
    String inWhere, String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromStore(ioList, inStoreName, inTextExp, inValExp, inWhere, inOrder, inGroup, inDefaultGroupBy);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromStore[%1$s], Error[%2$s]", inStoreName, Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  @Override
  public final int FillFromStore(IListSource ioList, int inStoreID, String inSubStore, String inTextExp,
    String inValExp, String inWhere, String inOrder)
    {
    // The store-ID form takes no default-grouping flag. Here the group is left null.
    return FillFromStore(ioList, inStoreID, inSubStore, inTextExp, inValExp, inWhere, inOrder, null);
    }

  @Override
  public final int FillFromStore(IListSource ioList, int inStoreID, String inSubStore, String inTextExp,
    String inValExp, String inWhere, String inOrder, String inGroup)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromStore(ioList, inStoreID, inSubStore, inTextExp, inValExp, inWhere, inOrder, inGroup);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromStore[%1$s], Error[%2$s]", inStoreID, Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList)
    {
    return FillFromSubjectStore(ioList, null, null, null, null, null, true);
    }

  @Override
  public final int FillFromSubjectStoreFilter(IListSource ioList, String inColumn, DVar inCompare)
    {
    return FillFromSubjectStoreFilter(ioList, null, null, inColumn, inCompare);
    }

  @Override
  public final int FillFromSubjectStoreFilter(IListSource ioList, String inTextExp, String inValExp, String inColumn,
    DVar inCompare)
    {
    return FillFromSubjectStore(ioList, inTextExp, inValExp, String.format("%1$s = '%2$s'", inColumn, MakeSafeSQL(inCompare.toString())), (String) null);
    }

  @Override
  public final int FillFromSubjectStoreGroup(IListSource ioList, String inGroup)
    {
    // The group is passed as both the text and the value expression, as in FillFromLocationGroup.
    return FillFromSubjectStore(ioList, inGroup, inGroup, null, null, null, true);
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList, String inWhere, String inOrder)
    {
    return FillFromSubjectStore(ioList, null, null, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList, String inTextExp, String inValExp, String inWhere,
    String inOrder)
    {
    return FillFromSubjectStore(ioList, inTextExp, inValExp, inWhere, inOrder, null, true);
    }

  @Override
  public final int FillFromSubjectStore(IListSource ioList, String inTextExp, String inValExp, String inWhere,
    String inOrder, String inGroup, boolean inDefaultGroupBy)
    {
    int retVal = -1;
    try
      {
      retVal = mSurvey.FillListFromSubjectStore(ioList, inTextExp, inValExp, inWhere, inOrder, inGroup, inDefaultGroupBy);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromSubjectStore, Error[%1$s]", Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  @Override
  public final int FillFromUL(IListSource ioList, String inListName)
    {
    int retVal = -1;
    try
      {
      // mQuestionIndex is -1 when the handler is not bound to a question.
      retVal = mSurvey.FillListFromUL(ioList, inListName, mQuestionIndex);
      }
    catch (Exception e)
      {
      if (mSurvey != null)
        {
        mSurvey.ReportScriptError(String.format("Error in FillFromUL[%1$s], Error[%2$s]", inListName, Utils.GetExceptionMessage(e)), Utils.GetException(e));
        }
      }
    return retVal;
    }

  // endregion Fill from List

  @Override
  public final int QRef(int inQuesIdx)
    {
    // Script question references are already 1-based, so QRef returns its argument unchanged.
    return inQuesIdx;
    }

  @Override
  public int VRef(String inVariableName)
    {
    int idx = mSurvey.GetQuestionIndexByVariableName(inVariableName);
    // The survey uses 0-based indices, while script callers use 1-based ones, so 0 becomes 1. A -1
    // (not found) is passed through unchanged rather than turned into 0.
    return idx != -1 ? idx + 1 : -1;
    }

  @Override
  public String VarName(int inQuesIdx)
    {
    // This converts the 1-based script index to the survey's 0-based index. Every index call into
    // mSurvey in this class follows the same rule.
    return mSurvey.GetQuestionVarName(inQuesIdx - 1);
    }

  @Override
  public final void FilterAnswersByAnswers(int inQuesIdx, int... inQuesIndices)
    {
    // The short filter forms show items and reset first.
    FilterAnswersByAnswers(inQuesIdx, true, true, inQuesIndices);
    }

  @Override
  public void FilterTopicsByAnswers(int inQuesIdx, int... inQuesIndices)
    {
    FilterTopicsByAnswers(inQuesIdx, true, true, inQuesIndices);
    }

  @Override
  public final void FilterAnswersByAnswers(int inQuesIdx, boolean inShow, int... inQuesIndices)
    {
    FilterAnswersByAnswers(inQuesIdx, inShow, true, inQuesIndices);
    }

  @Override
  public final void FilterTopicsByAnswers(int inQuesIdx, boolean inShow, int... inQuesIndices)
    {
    FilterTopicsByAnswers(inQuesIdx, inShow, true, inQuesIndices);
    }

  /**
   * The chosen value of each source question is used directly as the index of the answer or topic
   * to change in inQuesIdx. Source questions that are not answered, or whose type is not listed in
   * the switch, are skipped.
   */
  public final void FilterByAnswers(int inQuesIdx, boolean inShow, boolean inReset, boolean inFilterAnswers,
    int... inQuesIndices)
    {
    // The reset must run before the loop. Every item is first set to the opposite of inShow, so
    // afterwards only the items picked by the sources end up with inShow. Without the reset, only
    // the picked items change and all others keep their earlier state.
    if (inReset)
      {
      if (inFilterAnswers)
        {
        SetAnswerVisible(inQuesIdx, !inShow);
        }
      else
        {
        SetTopicVisible(inQuesIdx, !inShow);
        }

      }

    for (int que : inQuesIndices)
      {
      int selected = -1;
      if (Answered(que, true))
        {
        eULQuestionType currQuesType = mSurvey.GetQuestionType(que - 1);
        switch (currQuesType)
          {
          case eqtAmerican:
            // Exceptions are swallowed for each choice, so one bad choice does not stop the rest
            // from being applied.
            try
              {
              selected = IntAnswerChoiceUserIndexSingleChoice(que);
              if (selected != -1)
                {
                if (inFilterAnswers)
                  {
                  SetAnswerVisible(inQuesIdx, selected, inShow);
                  }
                else
                  {
                  SetTopicVisible(inQuesIdx, selected, inShow);
                  }
                }
              }
            catch (Exception ex)
              {
              }
            break;
          case eqtMultiNumeric:
            // Only the work for each choice is guarded. An exception while reading the answer
            // array itself leaves the method.
            double[] choices = IntAnswerChoiceUserIndexDecimal(que);
            for (int i = 0; i < choices.length; i++)
              {
              try
                {
                // Choices are requested by 1-based position. A result of -1 means no usable choice
                // at that position and is skipped.
                selected = IntAnswerChoiceUserIndexChoice(choices, i + 1);
                if (selected != -1)
                  {
                  if (inFilterAnswers)
                    {
                    SetAnswerVisible(inQuesIdx, selected, inShow);
                    }
                  else
                    {
                    SetTopicVisible(inQuesIdx, selected, inShow);
                    }
                  }
                }
              catch (Exception ex)
                {
                }
              }
            break;
          case eqtMultiTopics:
          case eqtMultiSelect:
          case eqtRating:
            int[] choices2 = IntAnswerChoiceUserIndexInt(que);
            for (int i = 0; i < choices2.length; i++)
              {
              try
                {
                selected = IntAnswerChoiceUserIndexChoice(choices2, i + 1);
                if (selected != -1)
                  {
                  if (inFilterAnswers)
                    {
                    SetAnswerVisible(inQuesIdx, selected, inShow);
                    }
                  else
                    {
                    SetTopicVisible(inQuesIdx, selected, inShow);
                    }
                  }
                }
              catch (Exception ex)
                {
                }
              }
            break;
          case eqtMultiTopicsSelect:
            int[][] choices3 = IntArrayAnswerChoiceUserIndexMultiInt(que);
            for (int i = 0; i < choices3.length; i++)
              {
              try
                {
                int[] selectedValues = null;
                selectedValues = IntArrayAnswerChoiceUserIndexChoice(choices3, i + 1);
                // All values selected for one topic are applied in a single call.
                if (selectedValues != null && selectedValues.length > 0)
                  {
                  if (inFilterAnswers)
                    {
                    SetAnswerVisibleInner(inQuesIdx, inShow, false, selectedValues);
                    }
                  else
                    {
                    SetTopicVisibleInner(inQuesIdx, inShow, false, selectedValues);
                    }
                  }
                }
              catch (Exception ex)
                {
                }
              }
            break;
          default:
            break;
          }
        }
      }
    }

  @Override
  public final void FilterAnswersByAnswers(int inQuesIdx, boolean inShow, boolean inReset, int... inQuesIndices)
    {
    FilterByAnswers(inQuesIdx, inShow, inReset, true, inQuesIndices);
    }

  @Override
  public final void FilterTopicsByAnswers(int inQuesIdx, boolean inShow, boolean inReset, int... inQuesIndices)
    {
    FilterByAnswers(inQuesIdx, inShow, inReset, false, inQuesIndices);
    }

  @Override
  public void FilterAnswersByTopics(int inQuesIdx, int inSourceIdx, int... inValues)
    {
    // The short filter forms show items and reset first.
    FilterAnswersByTopics(inQuesIdx, true, true, inSourceIdx, inValues);
    }

  @Override
  public void FilterTopicsByTopics(int inQuesIdx, int inSourceIdx, int... inValues)
    {
    FilterTopicsByTopics(inQuesIdx, true, true, inSourceIdx, inValues);
    }

  @Override
  public void FilterAnswersByTopics(int inQuesIdx, boolean inShow, int inSourceIdx, int... inValues)
    {
    FilterAnswersByTopics(inQuesIdx, inShow, true, inSourceIdx, inValues);
    }

  @Override
  public void FilterTopicsByTopics(int inQuesIdx, boolean inShow, int inSourceIdx, int... inValues)
    {
    FilterTopicsByTopics(inQuesIdx, inShow, true, inSourceIdx, inValues);
    }

  /**
   * Unlike FilterByAnswers, the target index here is the source topic's position (i + 1), not the
   * chosen value. The chosen value is only tested against inValues. So if topic 2 of the source
   * holds a value listed in inValues, item 2 of inQuesIdx gets inShow.
   */
  public void FilterByTopics(int inQuesIdx, boolean inShow, boolean inReset, int inSourceIdx, boolean inFilterAnswers,
    int... inValues)
    {
    //. Reset
    if (inReset)
      {
      if (inFilterAnswers)
        {
        SetAnswerVisible(inQuesIdx, !inShow);
        }
      else
        {
        SetTopicVisible(inQuesIdx, !inShow);
        }
      }

    // With a null inValues, or an unanswered source, only the reset above takes effect.
    if (Answered(inSourceIdx, true) && inValues != null)
      {
      // Values are held in a set for lookups inside the per-topic loops. Duplicate values in
      // inValues collapse.
      HashSet<Integer> inValuesDic = new HashSet<Integer>(inValues.length);
      for (int val : inValues)
        {
        inValuesDic.add(val);
        }
      eULQuestionType currQuesType = mSurvey.GetQuestionType(inSourceIdx - 1);
      switch (currQuesType)
        {
        case eqtMultiNumeric:
          double[] choices = IntAnswerChoiceUserIndexDecimal(inSourceIdx);
          for (int i = 0; i < choices.length; i++)
            {
            try
              {
              int selected = IntAnswerChoiceUserIndexChoice(choices, i + 1);
              if (selected != -1 && inValuesDic.contains(selected))
                {
                if (inFilterAnswers)
                  {
                  SetAnswerVisible(inQuesIdx, i + 1, inShow);
                  }
                else
                  {
                  SetTopicVisible(inQuesIdx, i + 1, inShow);
                  }
                }
              }
            catch (Exception ex)
              {
              }
            }
          break;
        case eqtMultiText:
        case eqtCounters:
        case eqtMatrix:
        case eqtMultiTopics:
          int[] choices2 = IntAnswerChoiceUserIndexInt(inSourceIdx);
          for (int i = 0; i < choices2.length; i++)
            {
            try
              {
              int selected = IntAnswerChoiceUserIndexChoice(choices2, i + 1);
              if (selected != -1 && inValuesDic.contains(selected))
                {
                if (inFilterAnswers)
                  {
                  SetAnswerVisible(inQuesIdx, i + 1, inShow);
                  }
                else
                  {
                  SetTopicVisible(inQuesIdx, i + 1, inShow);
                  }
                }
              }
            catch (Exception ex)
              {
              }
            }
          break;
        case eqtMultiTopicsSelect:
          int[][] choices3 = IntArrayAnswerChoiceUserIndexMultiInt(inSourceIdx);
          for (int i = 0; i < choices3.length; i++)
            {
            try
              {
              int[] selectedValues = null;
              selectedValues = IntArrayAnswerChoiceUserIndexChoice(choices3, i + 1);
              if (selectedValues != null && selectedValues.length > 0)
                {
                // Stop at the first matching value so that each topic is set once, even when
                // several of its values match.
                for (int select : selectedValues)
                  {
                  if (inValuesDic.contains(select))
                    {
                    if (inFilterAnswers)
                      {
                      SetAnswerVisible(inQuesIdx, i + 1, inShow);
                      }
                    else
                      {
                      SetTopicVisible(inQuesIdx, i + 1, inShow);
                      }
                    break;
                    }
                  }
                }
              }
            catch (Exception ex)
              {
              }
            }
          break;
        default:
          break;
        }
      }
    }

  @Override
  public void FilterAnswersByTopics(int inQuesIdx, boolean inShow, boolean inReset, int inSourceIdx, int... inValues)
    {
    FilterByTopics(inQuesIdx, inShow, inReset, inSourceIdx, true, inValues);
    }

  @Override
  public void FilterTopicsByTopics(int inQuesIdx, boolean inShow, boolean inReset, int inSourceIdx, int... inValues)
    {
    FilterByTopics(inQuesIdx, inShow, inReset, inSourceIdx, false, inValues);
    }

  // region Locations

  @Override
  public ILocationProps FindLocationByID(int inLocationID)
    {
    ILocationProps retVal = null;
    // Returns null when there is no survey or when the row lookup or wrapping throws.
    if (mSurvey != null)
      {
      try
        {
        DataRow row = mSurvey.GetLocationRowByID(inLocationID);
        retVal = new LocationPropImpl(row);
        }
      catch (Exception ex)
        {
        }
      }
    return retVal;
    }

  // endregion Locations

  // region Questions & Answers

  @Override
  public int GetAnswerCount(int inQuesIdx)
    {
    // false is always passed here; counts from the other setting are not reachable through this
    // method.
    return mSurvey.GetAnswerCount(inQuesIdx - 1, false);
    }

  @Override
  public final int[] GetAnswers(int inQuesIdx)
    {
    // null marks the maximum size and the iteration as not given.
    return DoGetAnswers(inQuesIdx, null, false, null, null);
    }

  @Override
  public final int[] GetAnswers(int inQuesIdx, boolean inRandom)
    {
    return DoGetAnswers(inQuesIdx, null, inRandom, null, null);
    }

  @Override
  public final int[] GetAnswers(int inQuesIdx, int inMaxSize, boolean inRandom)
    {
    // inMaxSize is boxed here, so it is always passed as given, even when it is 0 or negative.
    return DoGetAnswers(inQuesIdx, inMaxSize, inRandom, null, null);
    }

  @Override
  public final int[] GetAnswersIter(int inQuesIdx, int inIter)
    {
    return DoGetAnswers(inQuesIdx, null, false, inIter, null);
    }

  @Override
  public final int[] GetAnswersIter(int inQuesIdx, int inIter, boolean inRandom)
    {
    return DoGetAnswers(inQuesIdx, null, inRandom, inIter, null);
    }

  @Override
  public final int[] GetAnswersIter(int inQuesIdx, int inIter, int inMaxSize, boolean inRandom)
    {
    return DoGetAnswers(inQuesIdx, inMaxSize, inRandom, inIter, null);
    }

  // endregion Questions & Answers

  }
