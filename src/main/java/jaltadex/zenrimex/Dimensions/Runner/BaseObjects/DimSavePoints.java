package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.ExecutionInfo;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ISavePoint;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ISavePoints;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

import java.util.Iterator;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Stack of save points, addressable by their unique names.
 */
public class DimSavePoints extends DimBaseObject implements ISavePoints {

	private Stack<ISavePoint> mValues = new Stack<ISavePoint>();
	/**
	 * Names match case-insensitively, so "Q1" and "q1" count as duplicates. Every name here
	 * belongs to a save point on the stack.
	 */
	private TreeMap<String, Boolean> mValueNames = new TreeMap<String, Boolean>(String.CASE_INSENSITIVE_ORDER);
	private boolean mUseQuestionLabels;

	public DimSavePoints(DimScriptRunner inRunner) {
		super(inRunner);

	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		throw new RuntimeException("The method or operation is not implemented.");
	}

	final public void AddSavePoint(DimQuestion inQuestion, ExecutionInfo inInfo, int inPageIndex) {
		String fullName = inQuestion.getFullName();
		String finalFullName = fullName;
		// Append a numeric suffix until the name is unique
		if (this.mValueNames.containsKey(fullName)) {
			int i = 1;
			// With "Q1" and "Q1-1" taken, this tries "Q1-1" and then yields "Q1-2".
			while (this.mValueNames.containsKey(finalFullName = String.format("%1$s-%2$s", fullName, i++)))
				;
		}
		this.mValues.push(new DimSavePoint(this.getRunner(), inInfo, finalFullName, inPageIndex));
		this.mValueNames.put(finalFullName, true);
	}

	final public DimSavePoint get__DynProp(Object Index) {
		return null;
	}

	/**
	 * The bottom save point is never popped. With an empty stack, peek throws EmptyStackException.
	 */
	final public ISavePoint GetPrevious() {
		if (this.mValues.size() > 1) {
			ISavePoint retVal = this.mValues.pop();
			this.mValueNames.remove(retVal.getName());
		}
		ISavePoint retVal = this.mValues.peek();
		return retVal;
	}

	@Override
	final public ISavePoint getItem(Object Index) {
		ISavePoint retVal = null;
		String s;
		// A null index throws NullPointerException here.
		if (Index instanceof String)
			s = (String) Index;
		else
			s = Index.toString();
		// Pop all Save-Points until we find the one we are looking for
		if (this.mValueNames.containsKey(s)) {
			// The named save point is removed too, and the result is the one below it; the bottom
			// save point is kept and returned itself. An unknown name returns null without popping anything.
			do {
				retVal = this.mValues.pop();
				this.mValueNames.remove(retVal.getName());
			} while (!DotNetToJavaStringHelper.stringsEqual(retVal.getName(), s));
			if (this.mValues.isEmpty()) {
				this.mValues.push(retVal);
				this.mValueNames.put(retVal.getName(), true);
			}
			// Return the Save-Point now on top of the stack
			retVal = this.mValues.peek();
		}
		return retVal;
	}

	@Override
	final public int getCount() {
		return this.mValues.size();
	}

	@Override
	final public void setUseQuestionLabels(boolean value) {
		this.mUseQuestionLabels = value;
	}

	@Override
	final public boolean getUseQuestionLabels() {
		return this.mUseQuestionLabels;
	}

	@Override
	public Iterator<ISavePoint> iterator() {
		return this.mValues.iterator();
	}

}
