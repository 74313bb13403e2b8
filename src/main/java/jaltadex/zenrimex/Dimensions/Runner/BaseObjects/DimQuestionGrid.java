/*
 * Models a grid (loop) question whose rows are child topic questions and whose columns come from a
 * separate answer category list. Validation, answered state, lazy loading and save/restore are
 * handed to each DimQuestionTopic child. PreAsk refreshes answer texts, applies or undoes topic
 * and answer ordering on the execute question, and seeds initial values. DoAsk decides whether
 * invisible answers are cleared and snapshots the current answer, and PostAsk merges that snapshot
 * back. PostAsk depends on mPrevious and mClearInvisibleState as DoAsk set them.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.OrderConstants;
import jaltadex.zenrimex.Dimensions.Runner.DimEnums.QuestionTypes;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.IDimScriptable;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICategory;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestion;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.execute_engine.ExecuteQuestion;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.Properties;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.userlogic.interfaces.DVar;

import java.util.ArrayList;
import java.util.Iterator;

public class DimQuestionGrid extends DimQuestion
{	
	
	
	public DimQuestionGrid( DimScriptRunner inRunner, DimQuestion inParentQuestion, String inName, ExecuteQuestion inQuestion)  
	{		
		super( inRunner,  inParentQuestion, inName, inQuestion);
		// The same holder is reused for both lookups, so a failed question lookup is followed by
		// the survey lookup. If neither holds a Boolean, mClearInvisibleProperty stays null and
		// DoAsk decides from the answer alone.
		RefObject<Object> prop = new RefObject<Object>(null);
		Properties qProps = inQuestion.getLogicQuestion().getProperties();
        Properties sProps = inQuestion.getLogicQuestion().getSurvey().getProperties();
        // The question-level property takes precedence over the survey-level one
        if (((qProps.TryGetValue(eDimProps_QuestionRuntime.Jaltadex_Clear_Invisible, prop) && (prop.argvalue instanceof Boolean))) || 
        		((sProps.TryGetValue(eDimProps_QuestionRuntime.Jaltadex_Clear_Invisible, prop) && (prop.argvalue instanceof Boolean)))) 
        {
        	mClearInvisibleProperty = (Boolean)prop.argvalue; 
        }
	}
	
	@Override
	public String toString()  
	{
		return String.format("DimQuestionGrid - Name: %1$-30s    FullName: %2$s", this.getVarName(), this.getFullName());
	}
	
	@Override
	void WakeUpLazyLoading()  
	{
		super.WakeUpLazyLoading();
		// Every child question is cast to DimQuestionTopic, so a child of any other type would
		// throw ClassCastException here and in the other loops over children.
		for (IQuestion topic : this.getQuestions().values()) {
			((DimQuestionTopic)topic).WakeUpLazyLoading();
		}
	}
	
	@Override
	public DimCategories getInnerCodes()   
	{
		// Built on first use and reused afterwards.
		if (this.mCodes == null) 
		{
			this.mCodes = new DimCategories(this);
		}
		return this.mCodes;
	}
	
	@Override
	protected void DoPrepValidate()   
	{
		// Iterating this goes through iterator(), so only the topics in getQuestionsOrdered are
		// prepared, not every child.
		for (Object topic : this)
		{
			((DimQuestionTopic)topic).PrepValidate();
		}
	}
	
	@Override
	public boolean Validate()  
	{
		// Stops at the first topic that fails. The single & still runs super.Validate afterwards.
		// With no ordered topics retVal stays false, so the grid does not validate. Example: A
		// passes and B fails, so C is never validated and the result is false.
		boolean retVal = false;
		for (Object topic : this)
		{
			retVal = ((DimQuestionTopic)topic).Validate();
			if (!retVal) 
			{
				break;
			}
		}
		return retVal & super.Validate();
	}
	
	@Override
	public boolean getWasAnswered()   
	{
		// True only if every child topic is answered. Stops at the first unanswered topic, and
		// gives false when there are no children.
		boolean retVal = false;
		for (IQuestion topic : this.getQuestions().values()) 
		{
			retVal = ((DimQuestionTopic)topic).getWasAnswered();
			if (!retVal) 
			{
				break;
			}
		}
		return retVal;
	}
	
	
	/**
	 * Set by DoAsk and cleared by PostAsk, so getClearInvisible reports true only while an ask is
	 * in progress with clearing in effect.
	 */
	private boolean mClearInvisibleState = false;
	
	/**
	 * Null when neither the question nor the survey supplied a Boolean value.
	 */
	private Boolean mClearInvisibleProperty;
	
	@Override
	public boolean getClearInvisible()   
	{
		return this.mClearInvisibleState;
	}
	
	private DimCategories mAnswersCats;
	
	@Override
	protected void DoSpecRefresh(boolean inWithCreate) 
	{
		super.DoSpecRefresh(inWithCreate);
		// With inWithCreate the answer list is built if needed. Otherwise it is refreshed only if
		// it already exists, so a plain refresh never creates it.
		if (inWithCreate) 
		{
			this.getAnswerCats().RefreshText(inWithCreate);
		}
		else
		{
			if (this.mAnswersCats != null)
			{
				this.mAnswersCats.RefreshText(inWithCreate);
			}
		}
	}
	
	/**
	 * Clone of the answer as it stood before DoAsk, or null when invisible answers are being
	 * cleared.
	 */
	private SubjectAnswer mPrevious;
	
	/**
	 * These two flags record that a non-normal order was applied earlier, so a later return to
	 * normal order resets the sort once.
	 */
	private boolean mWasNotNormalTopics;
	
	private boolean mWasNotNormalAnswers;
	
	@Override
	public void PreAsk() 
	{					
		super.PreAsk();
		
		for(ICategory cat : this.getAnswerCats())
		{
			((DimCategory)cat).RefreshText(true);
		}
		
		// Example: the first ask uses random order, so topics are randomized and the flag is set.
		// The next ask uses normal order, so the flag triggers ResetSortTopics and clears itself.
		// Later normal-order asks then skip both branches.
		if (this.getCategories().getOrderAll() != OrderConstants.oNormal || this.mWasNotNormalTopics)
        {
            if (this.getCategories().getOrderAll() == OrderConstants.oNormal)
            {
            	this.mWasNotNormalTopics = false;
                this.getExecuteQuestion().ResetSortTopics();
            }
            else
            {
            	this.mWasNotNormalTopics = true;
                this.getExecuteQuestion().RandomizeTopics(null, this.getInnerCategories().getRandomOrder(), false);
            }
        }
        if (this.getAnswerCats().getOrderAll() != OrderConstants.oNormal || this.mWasNotNormalAnswers)
        {
            if (this.getAnswerCats().getOrderAll() == OrderConstants.oNormal)
            {
            	this.mWasNotNormalAnswers = false;
                this.getExecuteQuestion().ResetSortAnswers();
            }
            else
            {
            	this.mWasNotNormalAnswers = true;
                this.getExecuteQuestion().RandomizeAnswers(null, this.getAnswerCats().getRandomOrder(), false);
            }
        }
        // Because getWasAnswered needs every topic answered, a single unanswered topic causes
        // SetInitial on all ordered topics.
        if (!this.getWasAnswered()) 
        {
        	for (Object ques : this.getQuestionsOrdered()) 
        	{
				((DimQuestion)ques).SetInitial();
			}
        }
	}
	
	
	@Override
	public void DoAsk(Boolean inAllowSuperGrid) 
	{
		// Invisible answers are cleared only when the grid has no answer yet and clearing was not disabled
		if((this.mClearInvisibleProperty != null && mClearInvisibleProperty == false) ||
			(!this.getExecuteQuestion().getCurrSubjectAnswer().getIsNullAnswer())
			)
		{
			// The clone is taken before the runner's Ask, so PostAsk can merge the earlier values
			// back.
			this.mClearInvisibleState = false;
			this.mPrevious = this.getExecuteQuestion().getCurrSubjectAnswer().clone();
		} 
		else
		{
			this.mClearInvisibleState = true;
			this.mPrevious  = null;
		}				
		// getClearInvisible returns the state set above until PostAsk resets it.
		this.getRunner().Ask(this);								
	}
	
	@Override
	public void PostAsk()  
	{
		super.PostAsk();
		this.mClearInvisibleState = false;
		// The merge is skipped when no snapshot was taken (the clearing case) or when the snapshot
		// is empty.
		if (this.mPrevious != null && this.mPrevious.IsEmpty() == false) 
		{
			this.getExecuteQuestion().getCurrSubjectAnswer().AddPrevious(this.getExecuteQuestion().getTopics(), this.mPrevious);
		}
	}
	
	@Override
	public boolean getMustAnswer()  
	{
		// Required only if the base question is required and at least one ordered topic is
		// required. With no ordered topics the result is false.
		boolean retVal = false;
            if (super.getMustAnswer())
            {
            	for (Object ques : this.getQuestionsOrdered()) 
            	{
            		if (((DimQuestion)ques).getMustAnswer()) 
            		{
            			retVal = true;
            			break;
            		}
            	}
            }
            return retVal;
	}
	
	@Override
	public void setMustAnswer(boolean value)   
	{	
		super.setMustAnswer(value);
	}
	
	@Override
	public IDimScriptable getBaseScriptable()   
	{
		// Each call returns a new ScriptableDvar with a null value.
		return new ScriptableDvar(this.getRunner(), null);
	}
	
	@Override
	protected Object CallGetIndexer(RunnerOperand[] args)  
	{
		Object o;
		DimCategory cat = null;
		// A numeric key goes through FixIndex and is looked up by position. A text key has
		// surrounding braces removed, so "{Brand}" looks up "Brand", and when found args[0] is
		// replaced with the category so the base indexer receives it. A numeric match leaves
		// args[0] unchanged.
		if (args[0] != null) {
			DVar d = args[0].ToDvar();
			if (!DVar.IsNullOrEmpty(d)) {
				if (d.getIsNumericType()) {
					int idx = d.ToInt();
					idx = this.FixIndex(idx);
					cat = (DimCategory)this.getInnerCategories().getItem(new RunnerOperand(this.getRunner(), Integer.valueOf(idx)));
				} else {
					String s = d.toString();
					if (s.startsWith("{") && s.endsWith("}")) {
						s = s.substring(1, s.length() - 1);
					}
					cat = (DimCategory)this.getInnerCategories().getItem(new RunnerOperand(this.getRunner(), s));
					if (cat != null) {
						args[0] = new RunnerOperand(this.getRunner(), cat);
					}
				}
			}
		}
		// This falls back to looking up the raw operand when the argument or its value was null or
		// empty, or when no match was found.
		if (cat == null) {
			cat = (DimCategory)this.getInnerCategories().getItem(args[0]);
		}
		if (cat != null && cat.getIAnswer().getIsHeader()) {
			// A header with zero children or with several children both throw here.
			if (cat.getCount() != 1) {
				throw new RuntimeException("Cannot access Indexer using multiple children");
			}
			// A header with a single child is indexed through that child
			DimCategory child = ((DimCategories)cat.getCategories()).FindFilteredItemByIndex(0L);
			// The recursive result is wrapped in one more RunnerOperand.
			o = new RunnerOperand(this.getRunner(), this.CallGetIndexer(new RunnerOperand[] {new RunnerOperand(this.getRunner(), child)}));
		} else {
			o = super.CallGetIndexer(args);
		}
		return o;
	}
	
	@Override
	public ArrayList<Object> getQuestionsOrdered()   
	{
		ArrayList<Object> retVal = new ArrayList<Object>();
		ArrayList<Object> qOrder = super.getQuestionsOrdered();
		// The base ordering is reused only when it covers every category and the order is normal.
		// Otherwise the list is rebuilt from the visible, non-header inner categories, with each
		// topic looked up by category name.
		if (qOrder != null && this.getCategories().getCount() == qOrder.size() && this.getCategories().getOrder() == OrderConstants.oNormal)
		{
			for (Object ques : qOrder) {
				retVal.add(ques);
			}
		}
		else
		{
			for(ICategory cat : this.getInnerCategories().GetAllCategories()) 
			{
				if ((!((DimCategory)cat).getIAnswer().getIsHeader()) && (((DimCategory)cat).getVisible())) {
					retVal.add(this.getQuestions().get(cat.getName()));
				}
			}
		}
		return retVal;
	}
	
	@Override
	public Iterator<Object> iterator()   
	{
		return getQuestionsOrdered().iterator();
	}
	
	@Override
	public QuestionTypes getQuestionType()  
	{
		// A numeric grid source makes this a numeric loop. Any other source makes it a categorical
		// loop.
		return this.getExecuteQuestion().getLogicQuestion().getDimensionGridSourceIsNumeric() ? QuestionTypes.qtLoopNumeric
				: QuestionTypes.qtLoopCategorical;
	}
	
	@Override
	protected int FixIndex(int p) 
	{
		// Numeric grids use 1-based indexes: 3 becomes 2, and 1, 0 or negatives become 0.
		// Categorical grids use the base rule.
		return this.getExecuteQuestion().getLogicQuestion().getDimensionGridSourceIsNumeric() ? Math.max(p - 1, 0) : super.FixIndex(p);
	}
	
	@Override
	public boolean NotSelectable( IAnswer inAnswer)   
	{
		boolean retVal;
		// The answer's own flag wins. Otherwise column answers are looked up in the answer
		// categories and other items through GetCategoryOrCode, and the result is true only when a
		// category is found and flagged.
		if (inAnswer.getNotSelectable()) 
		{
			retVal = true;
		} 
		else 
		{
			DimCategory cat;
			if (inAnswer.getIsAnswer()) 
			{
				cat = (DimCategory)this.getAnswerCats().getItem(inAnswer.getDimensionsName());
			} 
			else 
			{
				cat = this.GetCategoryOrCode(inAnswer.getDimensionsName());
			}
			if (cat != null && cat.getNotSelectable()) 
			{
				retVal = true;
			}
			else 
			{
				retVal = false;
			}
		}
		return retVal;
	}
	
	@Override
	public boolean NotSelectable2( IAnswer inTopic, IAnswer inAnswer)   
	{
		boolean retVal;
		if (inAnswer.getNotSelectable()) 
		{
			retVal = true;
		} 
		else 
		{
			// Looks up a single cell: first the topic question by name, then the answer's category
			// inside that topic. An unknown topic or category gives false unless the answer itself
			// is flagged.
			DimQuestion ques = (DimQuestion)this.MyIndexer(inTopic.getDimensionsName(), true);
			DimCategory cat;
			if (ques != null) 
			{
				cat = ques.GetCategoryOrCode(inAnswer.getDimensionsName());
			} 
			else 
			{
				cat = null;
			}
			if (cat != null && cat.getNotSelectable()) 
			{
				retVal = true;
			}
			else 
			{
				retVal = false;
			}
		}
		return retVal;
	}
	
	@Override
	public boolean ReadOnly( IAnswer inAnswer)   
	{
		boolean retVal;
		// A null answer asks about the grid itself and uses its control style.
		if (inAnswer == null) 
		{
			retVal = this.getStyle().getControl().getReadOnly();
		}
		else if (inAnswer.getReadOnly()) 
		{
			retVal = true;
		}
		else 
		{
			// Otherwise the topic row is found, then its inner question is found by the logic
			// question's inner variable name, and that question's control decides.
			DimQuestion ques = (DimQuestion)this.MyIndexer(inAnswer.getDimensionsName(), true);
			if (ques != null && ((DimQuestion)ques.MyIndexer(this.getExecuteQuestion().getLogicQuestion().
					getDimensionsInnerQuestionVarName(), false)).getStyle().getControl().getReadOnly())
			{
				retVal = true;
			} else 
			{
				retVal = false;
			}
		}
		return retVal;
	}
	
	@Override
	public boolean LabelHidden( IAnswer inAnswer)   
	{
		DimCategory cat;
		// Uses the same lookup as NotSelectable; a missing category means the label is shown.
		if (inAnswer.getIsAnswer()) 
		{
			cat = (DimCategory)this.getAnswerCats().getItem(inAnswer.getDimensionsName());
		} 
		else 
		{
			cat = this.GetCategoryOrCode(inAnswer.getDimensionsName());
		}
		return (cat != null && cat.getLabelHidden()) ? true : false;
	}
	
	@Override
	public boolean LabelHidden( IAnswer inTopic, IAnswer inAnswer)   
	{
		// Returns true only when both the topic and its category exist and the category hides its
		// label.
		DimQuestion ques = (DimQuestion)this.MyIndexer(inTopic.getDimensionsName(), true);
		DimCategory cat;
		if (ques != null) 
		{
			cat = ques.GetCategoryOrCode(inAnswer.getDimensionsName());
		} 
		else 
		{
			cat = null;
		}
		return cat == null || !cat.getLabelHidden() ? false : true;
	}
	
	@Override
	public float getTopicPercentage()   
	{
		// Gives 0 only when the table is not flipped and topic headers are hidden; every other
		// combination uses the base percentage.
		return (!this.getExecuteQuestion().getLogicQuestion().getFlipTable()) && 
				(this.getExecuteQuestion().getLogicQuestion().getDoNotShowTopicHeaders()) ? 0 : super.getTopicPercentage();
	}
	
	@Override
	public boolean getDoNotShowGridHeader()   
	{
		// In a flipped table the topic-header setting decides whether the grid header is hidden.
		return this.getExecuteQuestion().getLogicQuestion().getFlipTable() ? this.getExecuteQuestion().getLogicQuestion().
				getDoNotShowTopicHeaders() : super.getDoNotShowGridHeader();
	}
	
	public DimCategories getAnswerCats()  
	{
		// Created once on first use. PreAsk, DoSpecRefresh and the lookup methods all share this
		// instance.
		if (this.mAnswersCats == null) {
			this.mAnswersCats = new DimCategories(this, false, true, null);
		}
		return this.mAnswersCats;
	}
	
	@Override
	public DimSaveableData Save()   
	{
		DimSaveableData retVal = super.Save();
		// Each topic's non-empty data is stored under the topic's full name, and a container is
		// created if the base returned none. The result is null only when neither the base nor any
		// topic has data.
		if (this.getQuestions() != null && this.getQuestions().size() > 0) 
		{
			for (IQuestion topic : this.getQuestions().values()) 
			{
				DimSaveableData item = ((DimQuestionTopic)topic).Save();
				if (item != null && !item.getIsEmpty()) 
				{
					if (retVal == null) 
					{
						retVal = new DimSaveableData();
					}
					retVal.setItem(topic.getQuestionFullName(), item);
				}
			}
		}
		return retVal;
	}
	
	@Override
	public void Restore( DimSaveableData inRestoreInformation)   
	{
		super.Restore(inRestoreInformation);
		// Only topics whose full name is a key in the saved data are restored, which matches the
		// keys Save writes. inRestoreInformation must be non-null whenever the grid has topics.
		if (this.getQuestions() != null && this.getQuestions().size() > 0) 
		{
			for (IQuestion topic : this.getQuestions().values()) 
			{
				if (inRestoreInformation.ContainsKey(topic.getQuestionFullName())) 
				{
					((DimQuestionTopic)topic).Restore((DimSaveableData)inRestoreInformation.getItem(topic.getQuestionFullName()));
				}
			}
		}
	}
}
