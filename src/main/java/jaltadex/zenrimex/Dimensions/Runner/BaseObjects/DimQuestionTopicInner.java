/*
 * A topic nested inside another topic. It reuses its parent's inner categories instead of building
 * its own and is named by its variable name rather than by the category name.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;

public class DimQuestionTopicInner extends DimQuestionTopic
{

	public DimQuestionTopicInner(DimScriptRunner inRunner, DimQuestionTopic inParentQuestion, DimCategory inCategory, String inName)
	{
		super(inRunner, inParentQuestion, inCategory, inName);
	}

	public String toString()
	{
		return String.format("DimQuestionTopicInner - Name: %1$-30s    FullName: %2$s", this.getVarName(), this.getFullName());
	}

	@Override
	protected DimCategories CreateCategories()
	{
		// Shares the parent's categories object, so both topics see the same categories.
		return this.mParentQuestion.getInnerCategories();
	}

	@Override
	public String getQuestionName()
	{
		return this.getVarName();
	}

	public boolean getMustAnswer()
	{
		// An explicit mMustAnswer wins. Otherwise the global must-answer setting applies, unless
		// an engine question exists whose logic question allows null.
		return this.mMustAnswer != null ? this.mMustAnswer : this.getRunner().getIOM().getMustAnswer() && ((this.getExecuteQuestion() == null) || (this.getExecuteQuestion().getLogicQuestion().getAllowNull() == false));
	}
}
