/*
 * Collection of a question's other-specify responses, indexed through the parent question's
 * categories. It is built as a DimQuestion with an empty name and the given question as parent.
 * getItem and setItem translate the index into a parent category, then look that category up in
 * the base class. Iteration yields each other-specify question's response rather than the
 * question.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponse;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.IResponses;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.Iterator;

public class DimResponses extends DimQuestion implements IResponses
{

	public DimResponses(DimQuestion inQuestion)
	{
		super(inQuestion.getRunner(), inQuestion, "", null);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs)
	{
		return "Item";
	}

	@Override
	public final Object getItem(Object Index)
	{
		// Two lookups: the index selects a category of the parent question, and that category
		// selects the base item.
		return super.getItem(mParentQuestion.getCategories().getItem(Index));
	}

	/**
	 * The found item is cast to DimQuestionOtherSpecify, and the value is written through its
	 * response's setValue.
	 */
	@Override
	public final void setItem(Object Index, Object value)
	{
		((DimQuestionOtherSpecify) super.getItem(mParentQuestion.getCategories()
				.getItem(Index))).getResponse().setValue(value);
	}

	@Override
	public Iterator<Object> iterator()
	{
		// Wraps the inherited other-specify map's values so that each step returns a response.
		return new MyIterator(mQuestionsOtherSpecify.values().iterator());
	}

	private class MyIterator implements Iterator<Object>
	{

		private final Iterator<DimQuestionOtherSpecify> mIter;

		public MyIterator(Iterator<DimQuestionOtherSpecify> iterator)
		{
			mIter = iterator;
		}

		@Override
		public boolean hasNext()
		{
			return mIter.hasNext();
		}

		@Override
		public IResponse next()
		{
			return mIter.next().getResponse();
		}

		@Override
		public void remove()
		{
			mIter.remove();
		}

	}
}
