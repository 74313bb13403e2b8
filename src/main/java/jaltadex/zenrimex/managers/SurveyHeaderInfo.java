/*
 * Holds a survey's header fields as parsed from its file or read from the database. Three separate
 * int bit sets (Flags, SurveyFlags2, SurveyFlags3) carry survey options, and each getter tests one
 * bit through Utils.IsFlagSet against the matching enum.
 */
package jaltadex.zenrimex.managers;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSurveyFlags;
import jaltadex.zenrimex.logic.eSurveyFlags2;
import jaltadex.zenrimex.logic.eSurveyFlags3;

public class SurveyHeaderInfo {
	public String Name;
	public int Flags;
	public int SurveyFlags2;
	public int SurveyFlags3;
	public String Version;
	public String ID;
	public Guid GID;
	public int LocationStoreID;
	public boolean OnlyAssignment = false;
	/**
	 * New headers count as valid until something sets this to false.
	 */
	public boolean IsValid = true;

	public SurveyHeaderInfo(Guid inID) {
		super();
		this.GID = inID;
	}

	public SurveyHeaderInfo(Guid inID, boolean inOnlyAssignment) {
		super();
		this.GID = inID;
		this.OnlyAssignment = inOnlyAssignment;
	}

	/**
	 * Returns Name as is, so a header with no name prints as null.
	 */
	public String toString() {
		return this.Name;
	}

	public boolean getNotVisibleInList() {
		return Utils.IsFlagSet(this.Flags, eSurveyFlags.NotVisibleInList.getValue());

	}

	public boolean getDontAllowEdit() {
		return Utils.IsFlagSet(this.Flags, eSurveyFlags.DontAllowEdit.getValue());

	}

	public boolean getDoNotModifyFiltered() {
		// This bit is read from SurveyFlags2, not from Flags.
		return Utils.IsFlagSet(this.SurveyFlags2, eSurveyFlags2.DoNotModifyFiltered.getValue());

	}

	public boolean getDisallowEarlyCompletion() {
		return Utils.IsFlagSet(this.Flags, eSurveyFlags.DontAllowEarlyCompletion.getValue());
	}

	public boolean getKeepAllVisitedAnswers() {
		return Utils.IsFlagSet(this.SurveyFlags3, eSurveyFlags3.KeepAllVisitedAnswers.getValue());
	}

}
