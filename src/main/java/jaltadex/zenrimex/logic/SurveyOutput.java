/*
 * Renders a survey as formatted text, either as a blank questionnaire (GetSurveyText) or filled
 * with one subject's answers (GetResultText). Both entry points choose an encoder, walk the
 * chapter tree from the root chapter and then separately from each QA chapter, and append chapter
 * headings and question rows to a StringBuilder through recursive builders. Each builder checks
 * the same visibility flags, shades headings by depth, and expands iterated child chapters once
 * per iteration while extending an iteration value string. The collected rows are wrapped by the
 * caller-supplied templates, whose numbered placeholders are filled by NETStyleStringFormat.
 */
package jaltadex.zenrimex.logic;

import android.text.TextUtils;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class SurveyOutput
{	
	/**
	 * Applied to every piece of text taken from the survey or subject before it enters a template;
	 * the template strings themselves are inserted as given.
	 */
	public interface IEncoder
	{
		String EncodeString(String inString);
	}

	public static class SurveyOutputParams
	{
		public boolean ShowDoNotReview;
		public boolean ShowDoNotShowSurveyor;
		public boolean ShowQASection;
		public boolean UseHebrew;
		/**
		 * Defaults to whatever eTextType maps value 0 to; passed down to every text lookup for
		 * questions, topics and answers.
		 */
		public eTextType TextType = eTextType.forValue(0);

	}

	public static class ResultOutputParams
	{
		public boolean OnlyRenderQuestionWithAnswers;
		public boolean ShowDoNotReview;
		public boolean ShowDoNotShowSurveyor;
		public boolean ShowQASection;
		public boolean ShowScores;
		public boolean UseHebrew;
		public eTextType TextType = eTextType.forValue(0);

		/**
		 * When false, both the header table and the subject ID text stay empty, so placeholders
		 * {0} and {1} of Observation render as blanks.
		 */
		public boolean ShowObservatationHeader;

		/**
		 * Enables the prefix set built in GetResultText, which stops iterated chapters that have
		 * no answer anywhere in their iteration path from being rendered.
		 */
		public boolean HideUnusedIterations;
	}

	public static class QuestionTableFormat
	{
		/**
		 * ChapterFormat receives {0} a six-digit grey hex colour and {1} the chapter title;
		 * TopicFormat receives {0} the numbered topic text and {1} its answer.
		 */
		public String ChapterFormat = "";
		public String TopicFormat = "";
		public String QuestionFormat = ""; //{0} - Question Text, {1} - Answer
		public String QuestionFormatWithInstructions = ""; //{0} - Question Text, {1} - Instructions, {2} - Answer

		/**
		 * Appended after every listed answer in the blank survey, including the last one.
		 */
		public String AnswerDelimiter = "";
	}

	public static class ScoresTableFormat
	{
		public String HeaderColumn = "";
		public String LastBodyRowStart = "";
		public String LastBodyRowEnd = "";
		public String BodyRowStart = "";
		public String BodyRowEnd = "";

		public String LastBodyColumnStart = "";
		public String LastBodyColumnEnd = "";
		public String BodyColumnStart = "";
		public String BodyColumnEnd = "";

		public String CellFormat = "";
	}


	public static class ObservationFormat
	{
		public String Observation; //{0} - ID, {1} - Header, {2} - Scores, {3} - Main Answers, {4} - QA Answer, {5} - Footer
		public String ObservationHeaderTable; //{0} - State, {1} - Visit Date, {2} - Survey Name, {3} - CheckOut Time, {4} - Origo, {5} - Upload Date, {6} - Ext Num, {7} - Surveyor Name, {8} - Display Device Index, {9} - Survey Display Device Index, {10} - LocationID, {11} - TaskID, {12} - Submit Time
		public String ScoreTable;
		public ScoresTableFormat ScoresTable;
		public String MainAnswerTable; //{0} - Main Answers HTML
		public String QAAnswerTable; //{0} - QA Answers HTML

		public String Footer;

		public QuestionTableFormat QuestionTable;
		public IEncoder StringEncoder;
	}

	public static class SurveyFormat
	{
		public String MainAnswerTable; //{0} - Main Answers HTML
		public String QAAnswerTable; //{0} - QA Answers HTML
		public String Footer;
		public String Survey; //{0} - Survey Name, {1} - Main Answers HTML, {2} - QA Answers HTML, {3} - Footer

		public QuestionTableFormat QuestionTable;
		public IEncoder StringEncoder;
	}

	/**
	 * Used whenever the format supplies no encoder; TextUtils.htmlEncode escapes HTML-special
	 * characters such as angle brackets, ampersands and quotes.
	 */
	private static IEncoder DefaultEncoder = new IEncoder()
	{

		@Override
		public String EncodeString(String inString) {
			return  TextUtils.htmlEncode(inString);
		}
	};;
	
	/**
	 * Builds the answered view of one subject. The main table comes from the root chapter and the
	 * QA table from each QA chapter; the status, header and ID text are then filled into
	 * inFormat.Observation. The ID shown is inSubjectIDToShow when given, otherwise the subject's
	 * own ID.
	 */
	public static String GetResultText(Integer inSubjectIDToShow, Survey inSurvey, Subject inSubject, ObservationFormat inFormat, 
			ResultOutputParams inParams, String inSurveyorName, ISubjectAdditionalData inAdditionalData)
	{
		// Stays empty if a RuntimeException is thrown anywhere below, so a failure returns ""
		// rather than partial output.
		String retVal = "";

		String observationHeaderTable = "", scoreTable = "", mainAnswerTable = "", qaAnswerTable = "", subjectIDText = "";
		int subjectIDtoShow;

		if (inSubjectIDToShow!=null && inSubjectIDToShow != null)
			subjectIDtoShow = inSubjectIDToShow;
		else
			subjectIDtoShow = inSubject.getID();

		// Holds every prefix of each answered iteration value, so a child iteration is visited
		// only if some answer lies in it or beneath it.
		HashSet<String> answeredIterations = new HashSet<String>();

		if (inParams.HideUnusedIterations)
		{
			// Collect every iteration-value prefix that has at least one answer
			for (SubjectAnswer ans : inSubject.getSubjectAnswers()) 
			{
				// Values already recorded as a prefix are skipped because their own prefixes were
				// added when the longer value was split.
				if (!DotNetToJavaStringHelper.isNullOrEmpty(ans.getIterationValue()) && !answeredIterations.contains(ans.getIterationValue())) 
				{
					String[] split = ans.getIterationValue().split(";");

					StringBuilder newVal = new StringBuilder();

					// Builds cumulative prefixes: "a;b;" adds "a;" and then "a;b;". Empty segments
					// are dropped, so "a;;b" yields the same two entries. These are compared with
					// values from AddIterationToIterationValue in the recursion.
					for (String s : split) 
					{
						if (s.length() > 0)
						{
							newVal.append(s+";");
							answeredIterations.add(newVal.toString());
						}
					}
				}
			}
		}

		try
		{
			IEncoder encoder;

			if (inFormat.StringEncoder == null)
				encoder = DefaultEncoder;
			else
				encoder = inFormat.StringEncoder;

			if (inSurvey != null && inSurvey.getRootChapter() != null)
			{
				Chapter chapter = inSurvey.getRootChapter();
				// The deepest child level scales the grey shading of chapter headings; the QA pass
				// uses the depth reported by GetAllQAChapters instead.
				int maxChildDepth = chapter.getMaxChildDepth();
				StringBuilder sbAnswers = new StringBuilder();

				// The main pass passes false for QA chapters, so QA-only chapters and their whole
				// subtrees are left out here. Iteration ID -1 with an empty value marks the top as
				// not inside any iteration.
				BuildChapterQuestionsAndAnswers(inSubject, sbAnswers, inFormat.QuestionTable,
						chapter, false, inParams.ShowDoNotReview, inParams.ShowDoNotShowSurveyor, -1, "",
						inParams.OnlyRenderQuestionWithAnswers, inParams.TextType, encoder, maxChildDepth, inParams.HideUnusedIterations, answeredIterations, inAdditionalData);
				sbAnswers.toString();
				mainAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.MainAnswerTable, sbAnswers.toString());
			}


			if (inParams.ShowQASection && inSurvey != null)
			{

				RefObject<Integer> outMaxDepth = new RefObject<>(null);
				// GetAllQAChapters fills outMaxDepth through the RefObject, and that value is
				// unboxed when passed as the depth for shading.
				Chapter[] qaChapters = inSurvey.getRootChapter().GetAllQAChapters( true, outMaxDepth);
				if (qaChapters != null && qaChapters.length > 0)
				{
					StringBuilder sbQAAnswers = new StringBuilder();

					// Every QA chapter is rendered into the same builder, so their rows follow one
					// another inside a single QAAnswerTable.
					for (int j = 0; j < qaChapters.length; j++) 
					{
						BuildChapterQuestionsAndAnswers(inSubject, sbQAAnswers, inFormat.QuestionTable,
								qaChapters[j], true, inParams.ShowDoNotReview, inParams.ShowDoNotShowSurveyor, -1, "",
								inParams.OnlyRenderQuestionWithAnswers, inParams.TextType, encoder, outMaxDepth.argvalue, inParams.HideUnusedIterations, answeredIterations, inAdditionalData);
					}

					qaAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QAAnswerTable, sbQAAnswers.toString());
				}
			}

			String status;
			if (inParams.UseHebrew)
				status = Subject.SubjectStatusTextHeb[inSubject.getStatus().getValue()];
			else
				status = Subject.SubjectStatusTextEng[inSubject.getStatus().getValue()];
			if (DotNetToJavaStringHelper.stringsEqual(status, ""))
				status = "-";

			if (inParams.ShowObservatationHeader)
			{
				// The arguments follow the ObservationHeaderTable placeholder order. {4} is
				// integer division, so 150 minutes gives 2. The surveyor name argument falls back
				// to the subject's stored name when none is passed, and location or task IDs of
				// zero or below, or -1 for the task, print as empty.
				observationHeaderTable = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.ObservationHeaderTable, 
						status, inSubject.getVisitStartOrTimeStamp().toLocaleString(), inSurvey.mName, inSubject.getVisitEndOrSubmit().toLocaleString(), inSubject.getOrigUTCMins()/60, inSubject.getUploadTime(), inSubject.getExtRefNum(), (!DotNetToJavaStringHelper.isNullOrEmpty(inSurveyorName)) ? inSurveyorName : inSubject.getSurveyorName(), inSubject.GetDisplayDeviceIndex(), inSubject.GetSurveyDisplayDeviceIndex(), (inSubject.getLocationID()<=0 ? "" : new Integer(inSubject.getLocationID()).toString()), (inSubject.getTaskID()==-1 ? "" : new Integer(inSubject.getTaskID()).toString()), inSubject.getSubmitTime()
					);
				// A subject ID of -1 is printed as "-".
				subjectIDText = subjectIDtoShow == -1 ? "-" : new Integer(subjectIDtoShow).toString();
			}

			retVal = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.Observation, subjectIDText, observationHeaderTable, scoreTable, mainAnswerTable, qaAnswerTable, inFormat.Footer);
		}
		catch (RuntimeException e)
		{
			e.toString();
		}

		return retVal;
	}

    /**
     * Builds the blank questionnaire: the root pass and the QA pass mirror GetResultText but list
     * possible answers instead of a subject's answers, and the result fills inFormat.Survey with
     * the survey name, both tables and the footer.
     */
    public static String GetSurveyText(Survey inSurvey, SurveyFormat inFormat, SurveyOutputParams inParams)
	{
		String retVal = "";

		String mainAnswerTable = "", qaAnswerTable = "";

		try
		{
			IEncoder encoder;

			if (inFormat.StringEncoder == null)
				encoder = DefaultEncoder;
			else
				encoder = inFormat.StringEncoder;

			if (inSurvey != null && inSurvey.getRootChapter() != null)
			{
				Chapter chapter = inSurvey.getRootChapter();
				int maxChildDepth = chapter.getMaxChildDepth();

				StringBuilder sbAnswers = new StringBuilder();

				BuildChapterQuestions(sbAnswers, inFormat.QuestionTable, chapter,
						false, inParams.ShowDoNotReview, inParams.ShowDoNotShowSurveyor, -1, inParams.TextType, encoder, "", maxChildDepth);
				sbAnswers.toString();
				mainAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.MainAnswerTable, sbAnswers.toString());
			}

			if (inParams.ShowQASection && inSurvey != null)
			{
				RefObject<Integer> outMaxDepth = new RefObject<>(null);
				Chapter[] qaChapters = inSurvey.getRootChapter().GetAllQAChapters(true, outMaxDepth);
				if (qaChapters != null && qaChapters.length > 0)
				{
					StringBuilder sbQAAnswers = new StringBuilder();

					for (int j = 0; j < qaChapters.length; j++) 
					{
						BuildChapterQuestions(sbQAAnswers, inFormat.QuestionTable,
								qaChapters[j], true, inParams.ShowDoNotReview, inParams.ShowDoNotShowSurveyor, -1, inParams.TextType, encoder, "", outMaxDepth.argvalue);
					}

					qaAnswerTable = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QAAnswerTable, sbQAAnswers.toString());
				}
			}

			retVal = DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.Survey, inSurvey.mName,  mainAnswerTable, qaAnswerTable, inFormat.Footer);
		}
		catch (RuntimeException e)
		{
			e.toString();
		}

		return retVal;
	}

	/**
	 * Recursively appends one chapter's heading, its visible questions with this subject's
	 * answers, and then its children. A chapter that fails a visibility flag is skipped along with
	 * all of its descendants.
	 */
	private static void BuildChapterQuestionsAndAnswers(
			Subject inSubject, StringBuilder inSB, QuestionTableFormat inFormat,	
			Chapter inChapter, boolean inShowQAChapters, boolean inShowDoNotReview, boolean inShowDoNotShowSurveyor,
			int inIterationID, String inIterationValue, boolean inOnlyRenderQuestionWithAnswers, eTextType inTextType,
			IEncoder inEncoder,
			int inMaxDepth, boolean inHideUnusedIterations, HashSet<String> inAnsweredIterations, ISubjectAdditionalData inAdditionalData)
	{
		if (inChapter != null && (inShowQAChapters || !inChapter.getQAOnly()) && (inShowDoNotReview || !inChapter.getDoNotReview()) && (inShowDoNotShowSurveyor || !inChapter.getDoNotShowToSurveyor()))
		{
			String iterChapterOut = "";
			int iterUserIdxOut = -1;

			RefObject<String> iterChapterRef = new RefObject<>(iterChapterOut);
			RefObject<Integer> iterUserIdxRef = new RefObject<>(iterUserIdxOut);

			// Fills the iteration chapter name and user index through the RefObjects; both feed
			// into each question's text so it can refer to the current iteration.
			Chapter.GetIterationDetails(inChapter, inIterationID, iterChapterRef, iterUserIdxRef);

			iterChapterOut = iterChapterRef.argvalue;
			iterUserIdxOut = iterUserIdxRef.argvalue;
	
			if (!inChapter.getIsRoot())
			{
				// Grey shade gets lighter with chapter depth
				int depth = inChapter.getDepth() - 1;
				// The cast applies to the quotient before multiplying: with inMaxDepth 3 the step
				// is 50, so depths 0, 1 and 2 give 100, 150 and 200 (hex 64, 96, c8), and the
				// value is capped at 250. The same byte is used for red, green and blue, which
				// gives a grey.
				int rgb = Math.min(250, (int)(150.0/inMaxDepth)*depth + 100);

				String hex = String.format("%02x", rgb);
				String color = String.format("%1$s%2$s%3$s", hex, hex, hex);

				// Inside an iteration, an iterated chapter is titled "name[iteration name]";
				// otherwise it is titled by its plain name.
				inSB.append(
						DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.ChapterFormat, color, inIterationID != -1 && inChapter.getHasIteration() ? String.format("%1$s[%2$s]", inChapter.getName(), inChapter.GetIterationName(inIterationID, "")) : inChapter.getName()));
				inSB.append("\r\n");
			}

			for (int i = 0; i < inChapter.getQuestions().size(); i++) 
			{
				Question q = inChapter.getQuestions().getItem(i);

				if ((inShowDoNotReview || !q.getDoNotReview()) && (inShowDoNotShowSurveyor || !q.getDoNotShowToSurveyor()))
				{
					SubjectAnswer ans;

					// At -1 the answer is looked up by question ID alone; inside an iteration it
					// is matched by question ID and the full iteration value.
					if (inIterationID == -1)
						ans = inSubject.getSubjectAnswers().GetAnswerByQuestionID(q.getID());
					else
						ans = inSubject.getSubjectAnswers().GetAnswerByQuestionIDAndIteration(q.getID(), inIterationValue);

					// With the filter on, a question is skipped when it has no answer, a null
					// answer or an empty answer.
					if (!inOnlyRenderQuestionWithAnswers || (ans != null && !ans.getIsNullAnswer() && !ans.IsEmpty())) 
					{
						ShortSubjectAnswer[] ssa = null;

						// A multimedia question with no stored answer still gets short answers
						// when additional data is present. A blank SubjectAnswer carrying only the
						// subject ID and iteration value is passed for that lookup.
						if (ans != null)
							ssa = q.GetShortSubjectAnswers(q, false, inTextType, ans, true, true, false, inIterationID, inAdditionalData, false);
						else if (inAdditionalData != null && q.getQuestionType() == eQuestionType.eqtMultimedia)
						{
							SubjectAnswer ans1 = new SubjectAnswer();
							ans1.mSubjectID = inSubject.getID();
							ans1.setIterationValue(inIterationValue);
							ssa = q.GetShortSubjectAnswers(q, false, inTextType, ans1, true, true, false, inIterationID, inAdditionalData, false);
						}

						// Numbered from one by the question index, for example "(3) text", with
						// only the question text encoded.
						String question =  String.format("(%1$s) %2$s", q.getmIdx()+1, inEncoder.EncodeString(Question.GetQuestionText(inTextType, q, iterChapterOut, iterUserIdxOut, inIterationID)));
						String answer;

						// A topics question writes its own row with an empty answer, then one
						// TopicFormat row per topic; the question variable is reused for each
						// topic's label.
						if (q.getIsTopicsQuestion() && q.getTopics().size() > 0)
						{
							inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QuestionFormat, question, ""));

							Hashtable<Integer, ArrayList<ShortSubjectAnswer>> dictionaryByTopicID = ShortSubjectAnswer.GetDictionaryByTopicID(ssa);

							for (Topic topic : q.getTopics()) 
							{
								String topicAnswer;
								String topicOtherSpec = "";

								if (dictionaryByTopicID != null && dictionaryByTopicID.size() > 0 && dictionaryByTopicID.containsKey(topic.getID())) 
								{
									ArrayList<ShortSubjectAnswer> answers = dictionaryByTopicID.get(topic.getID());

									// The first answer's other-spec text is passed to
									// GetTopicText, and it changes the topic label only when
									// non-empty.
									topicOtherSpec = answers.get(0).getTopicOtherSpec();

									// Multi-select topics join all answers for the topic, while
									// other topic types show only the first one.
									if (q.getQuestionType() == eQuestionType.eqtMultiTopicsSelect)
									{
										ShortSubjectAnswer []temp = new ShortSubjectAnswer[answers.size()];
										topicAnswer = inEncoder.EncodeString(ShortSubjectAnswer.JoinAnswers(answers.toArray(temp)));
									}
									else
										topicAnswer = inEncoder.EncodeString(answers.get(0).getAnswerText());
								}
								else
									topicAnswer = inEncoder.EncodeString("");

								question = String.format("(%1$s) %2$s", topic.getIndex()+1, inEncoder.EncodeString(Question.GetTopicText(inTextType, q, topic, inIterationID, !DotNetToJavaStringHelper.isNullOrEmpty(topicOtherSpec), topicOtherSpec)));

								inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.TopicFormat, question, topicAnswer));
							}
						}
						else
						{
							answer = inEncoder.EncodeString(jaltadex.zenrimex.logic.ShortSubjectAnswer.JoinAnswers(ssa));

							inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QuestionFormat, question, answer));
						}

						inSB.append("\r\n");
					}
				}
			}

			// An iterated child is rendered once per iteration ID, with its iteration value
			// extended by the child's ID and the iteration. A non-iterated child inherits the
			// parent's iteration ID and value unchanged.
			for (Chapter c : inChapter.getChapters())
			{
				if (c.getHasIteration())
				{
					for (int iterationID : c.GetIterations()) 
					{
						String iterationValue = Chapter.ChapterIterationValueBase.AddIterationToIterationValue(inIterationValue, c.getID(), iterationID);

						if (!inHideUnusedIterations || inAnsweredIterations.contains(iterationValue))
							BuildChapterQuestionsAndAnswers(inSubject, inSB, inFormat, 
									c, inShowQAChapters, inShowDoNotReview, inShowDoNotShowSurveyor, iterationID, iterationValue,
									inOnlyRenderQuestionWithAnswers, inTextType, inEncoder, inMaxDepth, inHideUnusedIterations, inAnsweredIterations, inAdditionalData);
					}
				}
				else
					BuildChapterQuestionsAndAnswers(inSubject, inSB, inFormat, 
							c, inShowQAChapters, inShowDoNotReview, inShowDoNotShowSurveyor, inIterationID, inIterationValue,
							inOnlyRenderQuestionWithAnswers, inTextType, inEncoder, inMaxDepth, inHideUnusedIterations, inAnsweredIterations, inAdditionalData);

			}
		}
	}

	/**
	 * Renders one chapter of the blank survey in the same order and with the same visibility rules
	 * as BuildChapterQuestionsAndAnswers. Each question shows its instructions and the list of
	 * possible answers in place of a subject's reply.
	 */
	private static void BuildChapterQuestions(
			StringBuilder inSB, QuestionTableFormat inFormat,	
			Chapter inChapter, boolean inShowQAChapters, boolean inShowDoNotReview, boolean inShowDoNotShowSurveyor,
			int inIterationID, eTextType inTextType, IEncoder inEncoder, String inIterationValue, int inMaxDepth)
	{
		if (inChapter != null && (inShowQAChapters || !inChapter.getQAOnly()) && (inShowDoNotReview || !inChapter.getDoNotReview()) && (inShowDoNotShowSurveyor || !inChapter.getDoNotShowToSurveyor()))
		{
			String iterChapterOut = "";
			int iterUserIdxOut = -1;

			RefObject<String> iterChapterRef = new RefObject<>(iterChapterOut);
			RefObject<Integer> iterUserIdxRef = new RefObject<>(iterUserIdxOut);

			Chapter.GetIterationDetails(inChapter, inIterationID, iterChapterRef, iterUserIdxRef);

			iterChapterOut = iterChapterRef.argvalue;
			iterUserIdxOut = iterUserIdxRef.argvalue;

			if (!inChapter.getIsRoot())
			{
				// Grey shade gets lighter with chapter depth
				int depth = inChapter.getDepth() - 1;
				int rgb = Math.min(250, (int)(150.0/inMaxDepth)*depth + 100);

				String hex = String.format("%02x", rgb);
				String color = String.format("%1$s%2$s%3$s", hex, hex, hex);

				inSB.append(
						DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.ChapterFormat, color, inIterationID != -1 && inChapter.getHasIteration() ? inChapter.GetIterationName(inIterationID, "") : inChapter.getName()));
				inSB.append("\r\n");
			}


			for (int i = 0; i < inChapter.getQuestions().size(); i++) 
			{
				Question q = inChapter.getQuestions().getItem(i);

				if ((inShowDoNotReview || !q.getDoNotReview()) && (inShowDoNotShowSurveyor || !q.getDoNotShowToSurveyor()))
				{
					String answer = "";

					// Each answer text is encoded and followed by AnswerDelimiter, so three
					// answers give three delimiters.
					if (q.getIsAnswersQuestion() && q.getAnswers().size() > 0)
					{
						StringBuilder sb = new StringBuilder();

						for (Answer a : q.getAnswers()) 
						{
							sb.append(inEncoder.EncodeString(Question.GetAnswerText(inTextType, q, a, null, false, inIterationID)));
							sb.append(inFormat.AnswerDelimiter);
						}

						answer = sb.toString();
					}

					String question =  String.format("(%1$s) %2$s", q.getmIdx()+1, inEncoder.EncodeString(Question.GetQuestionText(inTextType, q, iterChapterOut, iterUserIdxOut, inIterationID)));
					if (q.getIsTopicsQuestion() && q.getTopics().size() > 0)
					{
						// The question row gets an empty answer, and the instructions template is
						// used only when instructions exist.
						if (DotNetToJavaStringHelper.isNullOrEmpty(q.getInstructions()))
							inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QuestionFormat, question, "", ""));
						else
							inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QuestionFormatWithInstructions, question, inEncoder.EncodeString(q.getInstructions()), ""));

						for (Topic topic : q.getTopics()) 
						{
							// Every topic row receives the same full list of possible answers
							// built above.
							question = String.format("(%1$s) %2$s", topic.getIndex()+1, inEncoder.EncodeString(Question.GetTopicText(inTextType, q, topic, inIterationID, false, null)));

							inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.TopicFormat, question, answer));
						}
					}
					else
					{
						// Both templates get the answer in {2}; QuestionFormat receives an empty
						// {1} in this method.
						if (DotNetToJavaStringHelper.isNullOrEmpty(q.getInstructions()))
							inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QuestionFormat, question, "", answer));
						else
							inSB.append(DotNetToJavaStringHelper.NETStyleStringFormat(inFormat.QuestionFormatWithInstructions, question, inEncoder.EncodeString(q.getInstructions()), answer));
					}

					inSB.append("\r\n");
				}
			}

			for (Chapter c : inChapter.getChapters()) 
			{
				if (c.getHasIteration())
				{
					// Each iteration still gets its own extended iteration value. Nothing is
					// filtered here, because the blank survey has no answers to test against.
					for (int iterationID : c.GetIterations()) 
					{
						BuildChapterQuestions(inSB, inFormat, 
								c, inShowQAChapters, inShowDoNotReview, inShowDoNotShowSurveyor, iterationID, inTextType, inEncoder, 
								Chapter.ChapterIterationValueBase.AddIterationToIterationValue(inIterationValue, c.getID(), iterationID), inMaxDepth);
					}
				}
				else
					BuildChapterQuestions(inSB, inFormat, 
							c, inShowQAChapters, inShowDoNotReview, inShowDoNotShowSurveyor, inIterationID, inTextType, inEncoder, inIterationValue, inMaxDepth);
			}
		}
	}
	

}
