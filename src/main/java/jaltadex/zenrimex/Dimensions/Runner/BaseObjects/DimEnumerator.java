/*
 * Wraps a Java Iterable as a script-runner object that steps through it one item at a time.
 * Initialize must run before MoveNext or Reset, since both use the iterator or Iterable it sets.
 * mIndex starts at -1 and counts the items returned. Save stores the Iterable and the index rather
 * than the iterator, and Restore rebuilds the position by replaying items from the start.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

import java.util.Iterator;

public class DimEnumerator extends DimBaseObject {
    private Iterator mEnumerator = null;
    private int mIndex = -1;

    private String mName;
    private Object mCurrent = null;
    private Iterable mIterable;


    public DimEnumerator(DimBaseObject inO) {
        super(inO);
    }

    public DimEnumerator(DimScriptRunner inR) {
        super(inR);
    }

    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "";

    }

    public final Object getCurrent() {
        return mCurrent;
    }

    public final void Initialize(Iterable inIterable) {
        mIterable = inIterable;
        mEnumerator = inIterable.iterator();
        mIndex = -1;
        mName = inIterable.getClass().getName();
    }

    public final boolean MoveNext() {
        // At the end MoveNext returns false and leaves mCurrent and mIndex on the last item.
        boolean retVal = mEnumerator.hasNext();
        if (retVal) {
            mCurrent = mEnumerator.next();
            mIndex++;
        }
        return retVal;
    }

    public final void Reset() {
        mEnumerator = mIterable.iterator();
        mCurrent = null;
        mIndex = -1;
    }

    public final void Uninitialize() {
    }

    @Override
    public String toString() {
        // Prints the iterable's class name and the index, e.g.
        // "DimEnumerator[java.util.ArrayList:0]" after one MoveNext.
        return String.format("DimEnumerator[%1$s:%2$s]", this.mName, mIndex);
    }

    @Override
    public DimSaveableData Save() {
        DimSaveableData retVal = super.Save();
        retVal.setItem("Index", mIndex);
        retVal.setItem("Iterable", mIterable);
        return retVal;
    }

    @Override
    public void Restore(DimSaveableData inRestoreInformation) {
        super.Restore(inRestoreInformation);

        DimSaveableData data = DimSaveableData.GetSafe(inRestoreInformation);
        mIterable = (Iterable) data.getItem("Iterable");
        mIndex = (Integer) data.getItem("Index");

        // Advance a fresh iterator to the restored index
        mEnumerator = mIterable.iterator();
        // The loop makes mIndex + 1 calls to next(). A saved index of 2 runs for i = -1, 0, 1 and
        // leaves mCurrent on the third item. An index of -1 runs none, and a shorter Iterable
        // stops early.
        for (int i = -1; i < mIndex && mEnumerator.hasNext(); i++) {
            mCurrent = mEnumerator.next();
        }
    }
}
