package jaltadex.zenrimex.android;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IBaseSubjectProps;
import jaltadex.zenrimex.userlogic.interfaces.IChapterInfo;
import jaltadex.zenrimex.userlogic.interfaces.IChildMgr;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IExecutionMgr;
import jaltadex.zenrimex.userlogic.interfaces.IExternalQuotaMgr;
import jaltadex.zenrimex.userlogic.interfaces.IGPSInfo;
import jaltadex.zenrimex.userlogic.interfaces.ILanguageMgr;
import jaltadex.zenrimex.userlogic.interfaces.ILocationProps;
import jaltadex.zenrimex.userlogic.interfaces.ISerial;
import jaltadex.zenrimex.userlogic.interfaces.ISubjectProps;
import jaltadex.zenrimex.userlogic.interfaces.ITable;
import jaltadex.zenrimex.userlogic.interfaces.ITableRow;
import jaltadex.zenrimex.userlogic.interfaces.IUserAccessiable;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.ePageType;
import jaltadex.zenrimex.userlogic.interfaces.eULQuestionType;
import java.util.ArrayList;
import java.util.regex.Pattern;
import org.mozilla.javascript.NativeObject;

/**
 * Script-facing object for survey logic. Indices passed in by scripts are 1-based; every call into
 * mSurvey subtracts one because mSurvey takes 0-based question, answer and chapter indices.
 */
public class UserLogicImpl extends NativeObject implements IUserAccessiable, IExecutionMgr, ILanguageMgr, IChildMgr {
	/**
	 * Wraps a DataTable as an ITable. ginItem takes the row index as a string, so a non-numeric
	 * value throws NumberFormatException.
	 */
	static class TableImpl implements ITable {
		DataTable mTable;

		public TableImpl(DataTable inTbl) {
			mTable = inTbl;
		}

		public int GetColumnIndex(String inColumnName) {
			return mTable.GetColumn(inColumnName).getOrdinal();
		}

		public String GetColumnName(int inColumnIdx) {
			return mTable.GetColumn(inColumnIdx).getName();
		}

		public int getColumnCount() {
			return mTable.getColumnCount();
		}

		public ITableRow ginItem(String idx) {
			return mTable.GetRow(Integer.parseInt(idx));
		}

		public int getRowCount() {
			return mTable.getRowCount();
		}

	};

	/**
	 * Both getters return an empty string when the row has no data or the column cannot be read,
	 * never null.
	 */
	public class SubjectPropImpl extends PropCollectionImpl implements ISubjectProps {
		public SubjectPropImpl(DataRow inRow) {
			super(inRow);
		}

		public final String getID() {
			String retVal = "";
			try {
				if (getHasData()) {
					retVal = mRow.ginItem("__STG_ID").toString();
				} else {
					retVal = "";
				}
			} catch (Exception E) {
			}
			return retVal;
		}

		public final String getName() {
			String retVal = "";
			try {
				if (getHasData()) {
					retVal = mRow.ginItem("__STG_NAME").toString();
				} else {
					retVal = "";
				}

			} catch (Exception E) {
			}
			return retVal;
		}

	}

	public static final Pattern kEMAIL_ADDRESS = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	IUserLogicSurveyInterface mSurvey;

	/**
	 * Returns the chosen answer IDs of the question as 1-based values, or an empty array when
	 * nothing is answered. Randomizing happens before truncation, so inMaxSize picks a random
	 * subset. For example, with 5 answers and inMaxSize 3, the first 3 of the shuffled array are
	 * returned.
	 */
	private int[] DoGetAnswers(int inQuesIdx, Integer inMaxSize, boolean inRandom, Integer inIter,
			String inFullIteration) {
		String iter = GetIterID(inQuesIdx, inIter, inFullIteration);
		int i = inQuesIdx - 1;
		int[] answers = mSurvey.SubjectAnswerChoicesIDs(i, iter, false);
		int[] retVal;
		if (answers != null && answers.length > 0) {
			if (inRandom) {
				answers = mSurvey.RandomizeArray(answers);
			}
			if (inMaxSize != null && inMaxSize != null) {
				inMaxSize = Math.min(answers.length, inMaxSize);
				retVal = new int[inMaxSize];
				System.arraycopy(answers, 0, retVal, 0, inMaxSize);
			} else {
				retVal = answers;
			}

			// Shift the 0-based IDs to 1-based for scripts; -1 entries are kept as -1.
			for (int j = 0; j < retVal.length; j++) {
				if (retVal[j] != -1) {
					retVal[j]++;
				}
			}
		} else {
			retVal = new int[0];
		}
		// Only randomized calls are traced, so the chosen order can be seen afterwards.
		if (inRandom && retVal != null) {
			Trace("DoGetAnswers(inQuesIdx={0}, inMaxSize={1}, inRandom={2},inIter={3}, inFullIteration={4})=[{5}]",
					DVar.Create(i + 1), DVar.Create(inMaxSize), DVar.Create(inRandom), DVar.Create(inIter),
					DVar.Create(inFullIteration), DVar.Create(IntArrayToString(retVal)));
		}

		return retVal;
	}

	/**
	 * A null or empty array gives false.
	 */
	public final boolean InArray(int inValue, int[] inArray) {
		return inArray != null && inArray.length > 0 && Utils.IndexOf(inArray, inValue) != -1;
	}

	/**
	 * Stops at the first equal element; a null array gives false.
	 */
	public final boolean InArray(DVar inValue, DVar... inArray) {
		boolean retVal = false;
		if (inArray != null) {
			for (int i = 0; !retVal && i < inArray.length; i++) {
				retVal = inValue.equals(inArray[i]);
			}
		}
		return retVal;
	}

	public final int[] CreateIntArray(int... inParams) {
		return inParams;
	}

	public final DVar[] CreateArray(DVar... inParams) {
		return inParams;
	}

	public final int IndexOfInt(int inValue, int... inArray) {
		return Utils.IndexOf(inArray, inValue);
	}

	/**
	 * Returns the index of the first equal element, or -1.
	 */
	public final int IndexOf(DVar inValue, DVar... inArray) {
		int retVal = -1;
		for (int i = 0; i < inArray.length; i++) {
			if (inValue.equals(inArray[i])) {
				retVal = i;
				break;
			}
		}
		return retVal;
	}

	public int GetAttachedFilesCount() {
		return mSurvey.GetAttachedFilesCount();
	}

	public String[] GetAttachedFiles() {
		return mSurvey.GetAttachments();
	}

	public String[] GetAttachedFilesNames() {
		return mSurvey.GetAttachmentNames();
	}

	public String GetAttachment(String inAttachmentName) {
		return mSurvey.GetAttachmentFileName(inAttachmentName);
	}
	public String GetAttachmentID(String inAttachmentName) {
		return mSurvey.GetAttachmentID(inAttachmentName);
	}
	public boolean HasAttachment(String inAttachmentName) {
		return mSurvey.HasAttachment(inAttachmentName);
	}

	public String GetAttachmentByName(String inName) {
		return mSurvey.GetAttachmentByName(inName);
	}

	public IBaseSubjectProps GetBaseSubjectProps() {
		return null;
	}

	public IChapterInfo QuestionChapter(int inQuesIdx) {
		return mSurvey.GetQuestionChapter(inQuesIdx - 1);
	}

	public IChapterInfo GetChapter(int inChapterIdx) {
		return mSurvey.GetChapter(inChapterIdx - 1);
	}

	public IChapterInfo GetRootChapter() {
		return mSurvey.GetRootChapter();
	}

	public IChapterInfo[] GetAllChapters() {
		return mSurvey.GetAllChapters();
	}

	public int[] GetAllQuestions() {
		return mSurvey.GetAllQuestions();
	}

	/**
	 * @param inChapterIndex
	 *            - 1 Based
	 */
	public final int[] GetChapterIterations(int inChapterIndex) {
		int[] retVal = null;
		IChapterInfo chapter = mSurvey.GetChapter(inChapterIndex - 1);
		if (chapter != null) {
			retVal = chapter.GetIterations();
		}
		return retVal;
	}

	public final int[] GetQuestionIterations(int inQuesIdx) {
		return GetChapterIterations(mSurvey.GetQuestionChapter(inQuesIdx - 1).getIdx());
	}

	/**
	 * @param inChapterIndex
	 *            1 Based
	 */
	public final String[] GetChapterIterationsNames(int inChapterIndex) {
		String[] retVal = null;
		IChapterInfo chapter = mSurvey.GetChapter(inChapterIndex - 1);
		if (chapter != null) {
			retVal = chapter.GetIterationsNames();
		}
		return retVal;
	}

	public final String[] GetQuestionIterationsNames(int inQuesIdx) {
		return GetChapterIterationsNames(mSurvey.GetQuestionChapter(inQuesIdx - 1).getIdx());
	}

	public ISubjectProps GetExternalSubjectProps(int inStoreID, String inSubStore, String inUserUnique) {
		return null;
	}

	public IGPSInfo GetGPSInfo() {
		return mSurvey.GetGPSInfo();
	}

	public ICoordinates GetGPSLocation() {
		return mSurvey.GetGPSCoordinates();
	}

	/**
	 * Returns null when there is no survey or reading the location row fails.
	 */
	public ILocationProps GetLocationProps() {

		ILocationProps retVal = null;

		if (mSurvey != null) {
			try {
				DataRow row = mSurvey.GetLocationRow();
				retVal = new LocationPropImpl(row);
			} catch (Exception e) {
			}
		}

		return retVal;
	}

	/**
	 * Lists chapters that are not the root, not the current chapter, not marked never-shown, and
	 * not completed. When there is no current chapter, -1 is used as its ID. An exception returns
	 * whatever was collected up to that point.
	 */
	public IChapterInfo[] GetNotCompletedChapters() {
		ArrayList<IChapterInfo> list = new ArrayList<IChapterInfo>();
		try {
			IChapterInfo[] chapteres = this.GetAllChapters();
			int i = (this.getCurrChapter() != null) ? this.getCurrChapter().getID() : -1;
			for (IChapterInfo info : chapteres) {
				if ((info.getIsRoot() == false) && (info.getID() != i) && (info.getWillNeverBeShown() == false)
						&& (info.getCompleted() == false)) {
					list.add(info);
				}
			}
		} catch (Exception e) {
		}
		return list.toArray(new IChapterInfo[list.size()]);
	}

	/**
	 * Names are joined with CRLF; no chapters gives an empty string.
	 */
	public String GetNotCompletedChaptersAsString() {
		IChapterInfo[] chapters = GetNotCompletedChapters();
		String s = "";
		for (IChapterInfo info : chapters) {
			s = (s.length() == 0) ? info.getName() : s.concat("\r\n").concat(info.getName());
		}
		return s;
	}

	public String GetPageText(ePageType inPage) {
		return null;

	}

	public IExternalQuotaMgr GetQuotasForSurvey(Guid inSurveyID) {
		return null;

	}

	public ISerial GetSerial(String inPort) {
		return null;
	}

	/**
	 * Returns null when there is no survey, no subject row, or the row cannot be read.
	 */
	public ISubjectProps GetSubjectProps() {

		ISubjectProps retVal = null;

		if (mSurvey != null) {
			try {
				DataRow row = mSurvey.GetSubjectRow();
				if (row != null) {
					retVal = new SubjectPropImpl(row);
				}
			} catch (Exception e) {
			}
		}

		return retVal;
	}

	public ITable GetTableFromAttachment(String inAttachmentName, String inDBPass, String inTable, String inColumns,
			String inWhere, String inOrder) {
		return GetTableFromAttachment(inAttachmentName, inDBPass, inTable, inColumns, inWhere, inOrder, null);
	}

	/**
	 * Returns null both when no table comes back and when the query throws, so callers cannot tell
	 * the two apart.
	 */
	public ITable GetTableFromAttachment(String inAttachmentName, String inDBPass, String inTable, String inColumns,
			String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {

			DataTable tbl = mSurvey.GetDBAttachment(inAttachmentName, inDBPass, inTable, inColumns, inWhere, inOrder,
					inGroup);

			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}

		} catch (Exception e) {
		}
		return retVal;
	}

	public ITable GetTableFromLocation() {
		return GetTableFromLocation(null, null, null, null);
	}

	public ITable GetTableFromLocation(String inColumns, String inWhere, String inOrder) {
		return GetTableFromLocation(inColumns, inWhere, inOrder, null);
	}

	public ITable GetTableFromLocation(String inColumns, String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {

			DataTable tbl = mSurvey.GetDBLocation(inColumns, inWhere, inOrder, inGroup);

			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	public ITable GetTableFromStore(String inStoreName) {
		return GetTableFromStore(inStoreName, null, null, null, null);
	}

	public ITable GetTableFromStore(String inStoreName, String inColumns, String inWhere, String inOrder) {
		return GetTableFromStore(inStoreName, inColumns, inWhere, inOrder, null);
	}

	public ITable GetTableFromStore(String inStoreName, String inColumns, String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {
           DataTable tbl =mSurvey.GetDBStore(inStoreName, inColumns, inWhere, inOrder, inGroup);

			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}

		} catch (Exception e) {
		}
		return retVal;
	}

	public final ITable GetTableFromSubjectStore() {
		return GetTableFromSubjectStore(null, null, null, null);
	}

	public final ITable GetTableFromSubjectStore(String inColumns, String inWhere, String inOrder) {
		return GetTableFromSubjectStore(inColumns, inWhere, inOrder, null);
	}

	public final ITable GetTableFromSubjectStore(String inColumns, String inWhere, String inOrder, String inGroup) {
		TableImpl retVal = null;
		try {

			DataTable tbl = mSurvey.GetDBSubjectStore(inColumns, inWhere, inOrder, inGroup);
			if (tbl != null) {
				retVal = new TableImpl(tbl);
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	public int GetTopicCount(int inQuesIdx) {
		return mSurvey.GetTopicCount(inQuesIdx - 1, false);
	}

	public int GetVisibleAnswerCount(int inQuesIdx) {
		return mSurvey.GetAnswerCount(inQuesIdx - 1, true);
	}

	public int GetVisibleTopicCount(int inQuesIdx) {
		return mSurvey.GetTopicCount(inQuesIdx - 1, true);
	}

	public boolean HasRepeatAnswers(int inQuesIdx) {
		return HasRepeatAnswers(inQuesIdx, null);
	}

	/**
	 * Reports whether the same answer choice is selected in more than one topic. It returns false
	 * for other question types, for an empty answer, and on any RuntimeException. Ignored answers
	 * are 1-based answer IDs for the topic types, but actual scale values for eqtMatrix.
	 */
	public boolean HasRepeatAnswers(int inQuesIdx, int... inIgnoreAnswers) {
		boolean retVal = false;
		try {
			int i = inQuesIdx - 1;
			eULQuestionType currQuesType = mSurvey.GetQuestionType(i);
			String answerString = mSurvey.GetSubjectAnswerData(i, null);
			if (answerString != null && answerString.length() > 0) {
				switch (currQuesType) {
				case eqtMultiTopics: {
					int[] answerChoices = mSurvey.SubjectAnswerChoicesIDs(i, null, false);
					int ansCount = mSurvey.GetAnswerCount(i, false);
					int[] arr = new int[ansCount];
					for (int j = 0; j < answerChoices.length; j++) {

						// IDs outside 0..ansCount-1 are skipped, so the count array index stays in
						// bounds.
						if (answerChoices[j] != -1 && answerChoices[j] < ansCount) {
							arr[answerChoices[j]]++;
						}
					}
					boolean hasDupl = false;
					for (int j = 0; !hasDupl && j < ansCount; j++) {
						if (inIgnoreAnswers == null || Utils.IndexOf(inIgnoreAnswers, j + 1) == -1) {
							if (arr[j] > 1) {
								hasDupl = true;
							} else {
								hasDupl = false;
							}
						}
					}
					retVal = hasDupl;
					break;
				}
				// Counts numeric answers within the question's range; values outside it are not
				// counted. For example, with min=1 and max=5, count is 5 and a value of 3 is
				// tallied in arr[2].
				case eqtMatrix: {
					int[] answerChoices = mSurvey.SubjectAnswerChoicesNumeric(i, null, false);
					if (answerChoices != null) {
						int min = 0;
						int max = 0;
						RefObject<Integer> minRef = new RefObject<Integer>(min);
						RefObject<Integer> maxRef = new RefObject<Integer>(max);
						mSurvey.GetRange(i, minRef, maxRef);
						min = minRef.argvalue;
						max = maxRef.argvalue;
						int count = max - min + 1;
						int[] arr = new int[count];
						for (int j = 0; j < answerChoices.length; j++) {
							if (answerChoices[j] != -1 && answerChoices[j] >= min && answerChoices[j] <= max) {
								arr[answerChoices[j] - min]++;
							}
						}
						boolean hasDupl = false;
						for (int j = 0; !hasDupl && j < count; j++) {
							if (inIgnoreAnswers == null || Utils.IndexOf(inIgnoreAnswers, (j + min)) == -1) {
								if (arr[j] > 1) {
									hasDupl = true;
								} else {
									hasDupl = false;
								}
							}
						}
						retVal = hasDupl;
					}
					break;
				}
				// Each topic may hold several choices, so counts are summed over all topics before
				// checking for duplicates.
				case eqtMultiTopicsSelect: {
					int[][] answerChoicesMulti = mSurvey.SubjectAnswerChoicesMultiIDs(i, null, false);
					int ansCount = mSurvey.GetAnswerCount(i, false);
					int[] arr = new int[ansCount];
					for (int[] answerChoices : answerChoicesMulti) {
						if (answerChoices != null && answerChoices.length > 0) {
							for (int j = 0; j < answerChoices.length; j++) {

								if (answerChoices[j] != -1 && answerChoices[j] < ansCount) {
									arr[answerChoices[j]]++;
								}
							}
						}
					}
					boolean hasDupl = false;
					for (int j = 0; !hasDupl && j < ansCount; j++) {
						if (inIgnoreAnswers == null || !Utils.Contains(inIgnoreAnswers, j + 1)) {
							if (arr[j] > 1) {
								hasDupl = true;
							} else {
								hasDupl = false;
							}
						}
					}
					retVal = hasDupl;
					break;
				}
					// Ignore all other question types
				default:
					break;
				}
			}
		} catch (RuntimeException e) {
			// do nothing & return false

		}
		return retVal;
	}

	public boolean IsAllDigits(String inTest) {
		return DVar.DoIsAllDigits(inTest);
	}

	/**
	 * @param inQuesIdx
	 *            - 1 Based Question idx
	 * @param inAnswerIdx
	 *            - 1 Based answer idx
	 */
	public boolean IsAnswerVisible(int inQuesIdx, int inAnswerIdx) {
		return mSurvey.IsAnswerVisible(inQuesIdx - 1, inAnswerIdx - 1);
	}

	public boolean IsAnswerHeader(int inQuesIdx, int inAnswerIdx) {
		return mSurvey.IsAnswerHeader(inQuesIdx - 1, inAnswerIdx - 1);
	}

	public final boolean AreAllTopicsVisible(int inQuesIdx) {
		return mSurvey.IsTopicVisible(inQuesIdx - 1, -1);
	}

	public final boolean IsAnyTopicVisible(int inQuesIdx) {
		return mSurvey.AnyTopicVisible(inQuesIdx - 1);
	}

	public boolean IsChapterVisible(int inChapterIdx) {
		return mSurvey.GetChapterVisiblity(inChapterIdx - 1);
	}

	/**
	 * A null input makes the matcher throw; that exception is caught and the result is false.
	 */
	public boolean IsEMail(String inEmail) {
		boolean z = false;
		try {
			z = kEMAIL_ADDRESS.matcher(inEmail).matches();
		} catch (Exception e) {
		}
		return z;
	}

	public boolean IsMatch(String inValues, DVar inMatch) {
		return IsMatch(inValues, inMatch, true);
	}

	public boolean IsMatch(String inValues, DVar inMatch, boolean inMatchEmpty) {
		return IsMatch(null, inMatchEmpty, inValues, inMatch.ToString());
	}

	/**
	 * Returns inMatchEmpty when inValues is null or empty. Otherwise it checks whether inMatch is
	 * the whole value or one of the tokens split on runs of non-word characters, ignoring case.
	 * For example, with inValues "red, blue", "blue" matches, but "lu" passes the substring test
	 * and then fails the token test. The substring test is case-sensitive, so a value differing
	 * only in case never reaches the case-insensitive comparisons.
	 */
	private static boolean IsMatch(Pattern inRegEx, boolean inMatchEmpty, String inValues, String inMatch) {
		boolean add = false;
		if (inRegEx == null) {
			// Public callers always pass null, so the pattern is compiled on every call.
			inRegEx = Pattern.compile("\\W+", Pattern.CASE_INSENSITIVE);
		}
		if (DotNetToJavaStringHelper.isNullOrEmpty(inValues)) {
			add = inMatchEmpty;
		} else if (inValues.indexOf(inMatch) != -1) {
			if (inMatch.equalsIgnoreCase(inValues)) {
				add = true;
			} else {
				String[] arr = inRegEx.split(inValues);
				if (Utils.IndexOfIgnoreCase(arr, inMatch) != -1) {
					add = true;
				}
			}
		}
		return add;
	}

	/**
	 * True when the other-specify answer is selected and its trimmed typed text equals, ignoring
	 * case, the text of another selected answer. Answer indices are 1-based.
	 */
	public boolean IsOtherSpecRepeated(int inQuesIdx, int inOtherSpec) {
		boolean retVal = false;
		if (Contains(inQuesIdx, inOtherSpec)) {
			String addText = AdditionalText(inQuesIdx);
			if (!IsNullOrEmpty(addText)) {
				addText = addText.trim();
				for (int i = 1; i <= GetAnswerCount(inQuesIdx); i++) {
					if (i != inOtherSpec && Contains(inQuesIdx, i) && (AnswerText(inQuesIdx, i).compareToIgnoreCase(addText) == 0)) {
						return true;
					}
				}
			}
		}
		return retVal;
	}
}
