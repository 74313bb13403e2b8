/*
 * Turns a script page into a container question whose child questions are asked in turn,
 * optionally preceded by an intro question built from the page's texts. The constructor builds a
 * chapter header from the first text. When the page has several texts, it keeps the page and
 * resolves the intro text per language through GetHTMLText and GetPlainText. getQuestionsOrdered
 * and iterator apply the question filter and order. DoAsk, PreAsk and PostAsk walk that list with
 * the intro put first, and fall back to the base page behaviour when the list is empty.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.QuestionTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableCategories;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.Dimensions.Script.DimPage;
import jaltadex.zenrimex.execute_engine.ExecuteEngine;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Question built from a script page. When the page has texts, an intro question is created from them.
 *
 */
public class DimQuestionPage extends DimQuestion implements ExecuteQuestion.ITextResolver
{

	/**
	 * constructor
	 *
	 * @param inRunner
	 *            Runner calling the ctor
	 * @param inParentQuestion
	 *            Parent Question
	 * @param inPage
	 *            Page to build the question upon
	 */
	public DimQuestionPage(DimScriptRunner inRunner, DimQuestion inParentQuestion, DimPage inPage)
	{
		// Only the runner is passed here; Init runs at the end because it needs the intro question
		// built below.
		super(inRunner);
		if ((inPage.Texts != null) && (inPage.Texts.size() > 0))
		{
			Chapter c = new Chapter(inRunner.getEngine().getSurvey());
			c.setText(inPage.Texts.get(0).Text);
			c.setTextHTML(inPage.Texts.get(0).TextHTML);
			// Each page with texts takes the next value of the static counter as its chapter ID.
			c.setID(DimQuestionPage.sCID++);
			Question intro = Question.CreateChapterHeader(c, -1);
			// E.g. a page named P1 gets an intro variable named "Page Intro P1".
			intro.setVariableName("Page Intro " + inPage.Name);
			intro.setDontRenderQuestion(false);
			intro.setNoUseBold(true);
			this.mIntroQuestion = DimQuestion.CreateQuestion(inRunner, this, intro);
			// several texts (languages): resolve the intro text per language
			if (inPage.Texts.size() > 1)
			{
				// mPage is set only here, and the text getters read it; they are reached through
				// the resolver registered on the next line.
				this.mPage = inPage;
				this.mIntroQuestion.getExecuteQuestion().setTextResolver(this);
			}
		}
		this.Init(inRunner, inParentQuestion, inPage.Name, this.mIntroQuestion);
	}

	private DimQuestion mIntroQuestion;

	public String toString()
	{
		return String.format("DimQuestionPage - Name: %1$-30s    FullName: %2$s", this.getVarName(), this.getFullName());
	}

	@Override
	public QuestionTypes getQuestionType()
	{
		return QuestionTypes.qtPage;
	}

	@Override
	public void DoAsk(Boolean inAllowSuperGrid)
	{
		// getQuestionsOrdered returns a new list each call, so inserting the intro does not change
		// the stored order.
		ArrayList<Object> qOrder = this.getQuestionsOrdered();
		if ((qOrder != null) && (qOrder.size() > 0))
		{
			if (this.mIntroQuestion != null)
			{
				qOrder.add(0, this.mIntroQuestion);
			}
			for (Object ques : qOrder)
			{
				((DimQuestion) ques).Ask(false, inAllowSuperGrid, false);
			}

			// update the page for questions that have an answer-changed function
			for (Object ques : qOrder)
			{
				// This runs after every child has been asked. Children without an engine question
				// are skipped, and those whose logic question has the answer-changed property
				// refresh the page with UpdatePage(false).
				if (((DimQuestion) ques).getExecuteQuestion() != null)
				{
					if (((DimQuestion) ques).getExecuteQuestion().getLogicQuestion().getProperties().Contains(eDimProps_QuestionRuntime.Jaltadex_Answer_Changed_Function.toString()))
					{
						((DimQuestion) ques).UpdatePage(false);
					}
				}
			}

		}
		else
		{
			// With no child questions to show, the runner asks the page itself.
			this.getRunner().Ask(this);
		}
	}

	@Override
	public boolean getIsVisible()
	{
		ArrayList<Object> qOrder = this.getQuestionsOrdered();
		// A page counts as visible only if the filter and order leave at least one question.
		return ((qOrder != null) && (qOrder.size() > 0));
	}

	@Override
	public void PostAsk()
	{
		ArrayList<Object> qOrder = this.getQuestionsOrdered();
		if ((qOrder != null) && (qOrder.size() > 0))
		{
			if (this.mIntroQuestion != null)
			{
				qOrder.add(0, this.mIntroQuestion);
			}
			for (Object ques : qOrder)
			{
				((DimQuestion) ques).PostAsk();
			}
		}
		else
		{
			super.PostAsk();
		}

		if (this.mIntroQuestion != null)
		{
			// After asking, the intro is hidden from the surveyor; PreAsk sets it back to shown
			// before the next ask.
			this.mIntroQuestion.getExecuteQuestion().getLogicQuestion().setDoNotShowToSurveyor(true);
		}
	}

	@Override
	public ExecuteEngine getExecuteEngine()
	{
		return this.mIntroQuestion != null ? this.mIntroQuestion.getExecuteEngine() : null;
	}

	@Override
	public ExecuteQuestion getDisplayExecuteQuestion()
	{
		return this.mIntroQuestion != null ? this.mIntroQuestion.getExecuteQuestion() : null;
	}

	/**
	 * Starting ID for generated intro chapters, shared by all pages.
	 */
	static int sCID = 1977777;

	@Override
	public ArrayList<Object> getQuestionsOrdered()
	{
		// build question order list
		ArrayList<Object> ll = new ArrayList<Object>();
		// Without a filter and with normal order the base order is used; otherwise the iterator
		// below applies filter and order.
		if ((this.getQFilter() == null) && (this.getQuestionOrder() == OrderConstants.oNormal))
		{
			ll.addAll(super.getQuestionsOrdered());
		}
		else
		{
			for (Object o : this)
			{
				ll.add(o);
			}
		}

		return ll;

	}

	@Override
	public Iterator<Object> iterator()
	{
		ArrayList<Integer> retVal = null;
		Object filter = this.getQFilter();
		// A single ScriptableDvar filter yields indices from that value, and a
		// ScriptableCategories filter from each value in it. Any other filter leaves retVal null,
		// which passes no filter on.
		if (filter instanceof IDimScriptable)
		{
			IDimScriptable baseScriptable = ((IDimScriptable) filter).getBaseScriptable();
			if (baseScriptable instanceof ScriptableDvar)
			{
				retVal = new ArrayList<Integer>();
				ScriptableDvar svar = (ScriptableDvar) baseScriptable;
				this.BuildQListFromDVAr(retVal, svar);
			}
			else
			{
				if (baseScriptable instanceof ScriptableCategories)
				{
					retVal = new ArrayList<Integer>();
					for (ScriptableDvar dv : (ScriptableCategories) baseScriptable)
					{
						this.BuildQListFromDVAr(retVal, dv);
					}
				}
			}
		}
		// build question order list
		return this.GetQuestionsFilteredAndOrdered(retVal != null ? Utils.ToIntArray(retVal) : null).iterator();

	}

	@Override
	public void PreAsk()
	{
		if (this.mIntroQuestion != null)
		{
			// The intro is prepared before the page's own PreAsk.
			this.mIntroQuestion.PreAsk();
			this.mIntroQuestion.getExecuteQuestion().getLogicQuestion().setDoNotShowToSurveyor(false);
		}
		super.PreAsk();
	}

	private DimPage mPage;

	public boolean getIsContainer()
	{
		return true;
	}

	public String GetHTMLText(int inLangID)
	{
		// Defaults to the first text, then takes the first later text whose LangID matches. E.g.
		// with texts for languages 9, 7 and 12, LangID 12 gives the third and LangID 5 gives the
		// first.
		String retVal = this.mPage.Texts.get(0).TextHTML;
		for (int i = 1; i < this.mPage.Texts.size(); i++)
		{
			if (inLangID == this.mPage.Texts.get(i).LangID)
			{
				retVal = this.mPage.Texts.get(i).TextHTML;
				break;
			}
		}
		return retVal;
	}

	public String GetPlainText(int inLangID)
	{
		// Same language lookup as GetHTMLText, for plain text.
		String retVal = this.mPage.Texts.get(0).Text;
		for (int i = 1; i < this.mPage.Texts.size(); i++)
		{
			if (inLangID == this.mPage.Texts.get(i).LangID)
			{
				retVal = this.mPage.Texts.get(i).Text;
				break;
			}
		}
		return retVal;
	}
}
