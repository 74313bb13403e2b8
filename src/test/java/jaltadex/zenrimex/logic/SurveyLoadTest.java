package jaltadex.zenrimex.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Loads small.survey.xml through Survey.LoadFromXml (Robolectric: the loader makes a Bitmap) and
 * checks the model; also the iteration value rule of Chapter.ChapterIterationValueBase. A plain
 * Application keeps the app's own start-up out of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SurveyLoadTest
{
	private static final String[] kSections = { "SQs", "SANs", "STos", "SCs", "SBNs", "SATs", "SSCOs", "SPs", "CSs", "SSCs", "QAs", "SLs", "STes", "SMBs" };

	private Survey mSurvey;

	/**
	 * The resource holds each section in plain form; a .survey file holds it as
	 * <X><ElemStr>Base64(gzip("<X>...</X>"))</ElemStr></X>, and the user-logic package of the
	 * ULSource column and the compiled script of the MDDScriptOps column as Base64(gzip(text)).
	 * Also used by the interview tests.
	 */
	public static String ReadSurveyFile(String inResource) throws Exception
	{
		InputStream in = SurveyLoadTest.class.getResourceAsStream("/jaltadex/zenrimex/" + inResource);
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		for (String column : new String[] { "ULSource", "MDDScriptOps" })
		{
			int from = xml.indexOf("<" + column + ">") + column.length() + 2;
			int to = xml.indexOf("</" + column + ">");
			if (to != -1)
			{
				xml = xml.substring(0, from) + Survey.GZipHelper.CompressToBase64(xml.substring(from, to)) + xml.substring(to);
			}
		}
		for (String section : kSections)
		{
			String start = "<" + section + ">", end = "</" + section + ">";
			int from = xml.indexOf(start);
			if (from == -1)
			{
				continue;
			}
			int to = xml.indexOf(end) + end.length();
			String packed = Survey.GZipHelper.CompressToBase64(xml.substring(from, to));
			xml = xml.substring(0, from) + start + "<ElemStr>" + packed + "</ElemStr>" + end + xml.substring(to);
		}
		return (xml);
	}

	@Before
	public void Load() throws Exception
	{
		mSurvey = new Survey();
		mSurvey.LoadFromXml(ReadSurveyFile("logic/small.survey.xml"));
	}

	private Chapter Child(int inIndex)
	{
		return (mSurvey.getRootChapter().getChapters().get(inIndex));
	}

	@Test
	public void chapterTreeIsAsWritten()
	{
		Chapter root = mSurvey.getRootChapter();
		assertEquals(0, root.getID());
		assertTrue(root.getIsRoot());
		assertEquals(2, root.getChapters().size());
		assertEquals(2, root.GetAllSubChapters().size());

		Chapter general = Child(0), products = Child(1);
		assertEquals("General", general.getName());
		assertEquals("Products", products.getName());
		assertSame(root, products.getParent());
		assertEquals(1, products.getDepth());
		assertTrue(root.IsAncestor(products));
		assertTrue(products.IsChildOf(root));

		assertFalse(general.getHasIteration());
		assertNull(general.GetIterationChapter());
		assertTrue(products.getHasIteration());
		assertArrayEquals(new int[] { 0, 1, 2 }, products.GetIterations());
		assertEquals("I_2", products.GetIterationName(1, "I_"));
		assertEquals(2, products.GetIterationIndex(1, true));

		assertEquals(Arrays.asList(10, 11), Ids(general.getQuestions()));
		assertEquals(Arrays.asList(12, 13), Ids(products.getQuestions()));
		assertSame(products, mSurvey.getQuestions().GetQuestionByID(13).getChapter());
	}

	private static java.util.List<Integer> Ids(Questions inQuestions)
	{
		java.util.ArrayList<Integer> retVal = new java.util.ArrayList<Integer>();
		for (Question q : inQuestions)
		{
			retVal.add(q.getID());
		}
		return (retVal);
	}

	@Test
	public void questionsAnswersTopicsAndFlagsAreAsWritten()
	{
		assertEquals("Shop check", mSurvey.mName);
		assertEquals(4, mSurvey.getQuestions().size());

		Question shop = mSurvey.getQuestions().GetQuestionByID(10);
		assertEquals(eQuestionType.eqtAmerican, shop.getQuestionType());
		assertEquals("Which shop?", shop.getText());
		assertEquals(2, shop.getAnswers().size());
		assertEquals("North", shop.getAnswers().get(0).getText());
		assertEquals(101, shop.getAnswers().get(1).getID());
		assertSame(shop, shop.getAnswers().get(1).getQuestionMightBeNullForScaleQuestion());
		assertTrue(shop.getDoNotReview());
		assertTrue(shop.getRenderCombo());
		assertEquals(eAmericanRenderMode.Combo, shop.getAmericanRenderMode());
		assertFalse(shop.getShowScan());
		assertEquals(1, shop.TranslateAnswerIDToAnswerIndex(101));

		Question visits = mSurvey.getQuestions().GetQuestionByID(11);
		assertEquals(eQuestionType.eqtNumeric, visits.getQuestionType());
		assertTrue(visits.getShowScan());
		assertTrue(visits.getAllowNull());
		assertEquals(10.0, visits.getRangeMax(), 0);

		Question rate = mSurvey.getQuestions().GetQuestionByID(12);
		assertTrue(rate.getIsTopicsQuestion());
		assertTrue(rate.getShowHeadersFlat());
		assertEquals(2, rate.getTopics().size());
		assertEquals("Taste", rate.getTopics().get(0).getText());
		assertEquals(1, rate.getTopics().get(1).getIndex());
		assertEquals("200,201", rate.GetTopicsOrderString());
		assertEquals(2, rate.getAnswers().size());

		Question comments = mSurvey.getQuestions().GetQuestionByID(13);
		assertEquals("Be brief", comments.getInstructions());
		assertEquals("Q[4] QID[13]", comments.GetEMUName());
	}

	@Test
	public void surveyTextListsChaptersQuestionsAndIterations()
	{
		SurveyOutput.SurveyFormat format = new SurveyOutput.SurveyFormat();
		format.Survey = "{0}\n{1}";
		format.MainAnswerTable = "{0}";
		format.QAAnswerTable = "";
		format.Footer = "";
		format.StringEncoder = new SurveyOutput.IEncoder()
		{
			@Override
			public String EncodeString(String inString)
			{
				return (inString);
			}
		};
		format.QuestionTable = new SurveyOutput.QuestionTableFormat();
		format.QuestionTable.ChapterFormat = "# {1}";
		format.QuestionTable.QuestionFormat = "{0}: {2}";
		format.QuestionTable.QuestionFormatWithInstructions = "{0} ({1}): {2}";
		format.QuestionTable.TopicFormat = "  {0}: {1}";
		format.QuestionTable.AnswerDelimiter = "/";

		SurveyOutput.SurveyOutputParams params = new SurveyOutput.SurveyOutputParams();
		// question 1 is flagged DoNotReview
		assertFalse(SurveyOutput.GetSurveyText(mSurvey, format, params).contains("Which shop?"));
		params.ShowDoNotReview = true;
		String text = SurveyOutput.GetSurveyText(mSurvey, format, params);
		assertTrue(text, text.startsWith("Shop check\n# General\r\n(1) Which shop?: North/South/\r\n(2) How many visits?: \r\n# 1\r\n"));
		assertTrue(text, text.contains("# 2\r\n(3) Rate the product [2]:   (1) Taste: Good/Bad/"));
		assertTrue(text, text.contains("(4) Comments [3] (Be brief): "));
	}

	@Test
	public void iterationValueIsBuiltLevelByLevel()
	{
		assertEquals("7:2;", Chapter.ChapterIterationValueBase.GetIterationValueFromIteration(7, 2));
		assertEquals("3:0;7:2;", Chapter.ChapterIterationValueBase.AddIterationToIterationValue("3:0;", 7, 2));
		assertEquals("7:2;", Chapter.ChapterIterationValueBase.AddIterationToIterationValue(null, 7, 2));
		assertEquals(Arrays.asList("2:0;", "2:1;", "2:2;"),
				Chapter.ChapterIterationValueBase.GenerateAllPossibleIterations(Child(1), true, true));
		assertEquals(Arrays.asList(""), Chapter.ChapterIterationValueBase.GenerateAllPossibleIterations(Child(0), true, true));
	}

	@Test
	public void iterationValueParsesBack()
	{
		Chapter.ChapterIterationValueBase value = new Chapter.ChapterIterationValueBase("3:0;7:-1;");
		assertEquals(7, value.CurrentIterationChapterID);
		assertEquals(-1, value.CurrentIteration);
		LinkedHashMap<Integer, Integer> levels = new LinkedHashMap<Integer, Integer>();
		levels.put(3, 0);
		levels.put(7, -1);
		assertEquals(levels, value.ChapterIDToChapterIteration);
		assertEquals("3:0;7:-1;", value.getIterationValue());

		assertEquals(2, Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue("3:0;7:2;"));
		assertEquals(-1, Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(""));
		assertEquals(-1, Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(null));
		assertEquals(-1, new Chapter.ChapterIterationValueBase("").CurrentIterationChapterID);
	}
}
