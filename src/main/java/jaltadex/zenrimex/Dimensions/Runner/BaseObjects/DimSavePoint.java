/*
 * Captures the runner's whole state when constructed, by calling the runner's Save, and keeps it
 * so the script can jump back to this point later. Go first restores that snapshot into the runner
 * and then hands this point to the runner's Go. Errors while saving or restoring are reported
 * through DoEmulatorMessage instead of being thrown. A failed save therefore leaves mData null,
 * and Go later passes that null to Restore.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.ExecutionInfo;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ISavePoint;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.Utils;

/**
 * Snapshot of the runner state that can be returned to later.
 */
public class DimSavePoint extends DimBaseObject implements ISavePoint {

	private DimSaveableData mData;
	private String mLabel = "";
	private String mName = "";
	private String mFullName;
	private int mPageIndex = -1;
	private ExecutionInfo mExecutionInfo;

	public DimSavePoint(DimScriptRunner inRunner, ExecutionInfo inExecutionInfo, String inFullName, int inPageIndex) {
		super(inRunner);
		mExecutionInfo = inExecutionInfo;
		mFullName = inFullName;
		mPageIndex = inPageIndex;
		// Runs last so the snapshot reflects the runner at the moment this point is built, after
		// the other fields are already set.
		SavePoint();
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return "Name";
	}

	@Override
	final public void Go() {
		// Restore must come before the runner's Go so that execution resumes with the saved state.
		RestorePoint();
		this.getRunner().Go(this);
	}

	final public int getPageIndex() {
		return this.mPageIndex;
	}

	final public ExecutionInfo getExecutionInfo() {
		return mExecutionInfo;
	}

	@Override
	final public String getLabel() {
		return this.mLabel;
	}

	@Override
	final public String getName() {
		return this.mFullName;
	}

	final public String get__Name(boolean UseFullName) {
		// getName also returns mFullName, so both branches give the same value.
		return UseFullName ? this.mFullName : this.getName();
	}

	@Override
	public String toString() {
		// Formats as name[pageIndex-pos], for example a point named Q1-2 on page 3 starts with
		// Q1-2[3-.
		return String.format("%1$s[%2$s-%3$s]", this.mFullName, this.getPageIndex(), this.mExecutionInfo.Pos);
	}

	private void SavePoint() {
		try {
			this.mData = this.getRunner().Save();
		} catch (Exception ex) {
			this.getRunner().DoEmulatorMessage(String.format("Exception performing SavePoint(), Exception[%1$s]", Utils.GetException(ex)));
		}
	}

	private void RestorePoint() {
		try {
			if (GenInfo.IsDebug())
				Logger.LogMessage(String.format("Restoring Point Name[%1$s], PageIndex[%2$s]", this.mFullName, this.mPageIndex));
			this.getRunner().Restore(this.mData);
		} catch (Exception ex) {
			this.getRunner().DoEmulatorMessage(String.format("Exception performing RestorePoint(), Exception[%1$s]", Utils.GetException(ex)));

		}
	}
}
