/*
 * Reports path information for one question. A question is on path when its execute question
 * exists and reports a non-null answer. The off-path getters return the stored response only when
 * the question is off path, and otherwise return an operand with an empty value. The count getters
 * are not implemented: they send a not-implemented notice to the runner and return -1.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IQuestionInfo;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.Dimensions.Runner.ScriptableDvar;

public class DimQuestionInfo extends DimBaseObject implements IQuestionInfo
{	
	
	
	public DimQuestionInfo( DimQuestion inQuestion)  
	{		
		super(inQuestion);
		this.mQuestion = inQuestion;
	}
	
	private DimQuestion mQuestion;
	
	@Override
	public int getAnswerCount()  
	{
		this.getRunner().DoEmulatorNotImplemented("DimQuestion", "AnswerCount");
		return -1;
	}
	
	@Override
	public int getAskCount()  
	{
		this.getRunner().DoEmulatorNotImplemented("DimQuestion", "AskCount");
		return -1;
	}
	
	@Override
	public int getErrorCount()   
	{
		this.getRunner().DoEmulatorNotImplemented("DimQuestion", "ErrorCount");
		return -1;
	}
	
	@Override
	public final boolean getIsOnPath()   
	{
		return (this.mQuestion.getExecuteQuestion() != null) && (this.mQuestion.getExecuteQuestion().getWasAnsweredNotNull());
	}
	
	@Override
	public final Object getOffPathCodedResponse()   
	{
		// When the question is on path, an empty ScriptableDvar operand is returned instead of the
		// coded response.
		return (!this.getIsOnPath()) ? ((DimResponse)this.mQuestion.getResponse()).GetCoded(false) : new RunnerOperand(new ScriptableDvar(this.getRunner(), null));
	}
	
	@Override
	public final Object getOffPathResponse()  
	{
		return (!this.getIsOnPath()) ? ((DimResponse)this.mQuestion.getResponse()).GetValue(false, 
				((DimResponse)this.mQuestion.getResponse()).getIsCategorical(), this.mQuestion.getInnerCategories()) : 
				new RunnerOperand(new ScriptableDvar(this.getRunner(), null));
	}
	
	@Override
	public final void setOffPathResponse(Object value)  
	{
		// Writes straight to the question's response whether or not it is on path; the value must
		// be a RunnerOperand.
		this.mQuestion.getResponse().setValue((RunnerOperand)value);
	}
	
	@Override
	public int getOnPathAnswerCount()  
	{
		this.getRunner().DoEmulatorNotImplemented("DimQuestion", "OnPathAnswerCount");
		return -1;
	}
	
	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs)   
	{
		// Always throws, so default-member access on this object fails.
		throw new RuntimeException("The method or operation is not implemented.");
	}
}
