/*
 * Keeps a cached list of the logged-in user's assignments, loaded from the Database on first use,
 * and answers survey queries against that cache. Update replaces the stored assignments with those
 * from a download package, after adding locally completed subjects to their counts, and then
 * clears the cache so the next read reloads. Increase and decrease calls change the cached
 * assignments and write back each one that changed. CreateInstance must run before GetInstance,
 * which returns null until then.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.STGObjectsHashmap;
import jaltadex.zenrimex.logic.Assigning;
import jaltadex.zenrimex.logic.Assignings;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.server_client_enums.eSpeicalSubjStoreID;

import java.util.ArrayList;

public class AssigningMgr {

	/**
	 * Replaced on every CreateInstance call, so callers holding an older instance keep its
	 * separate cache.
	 */
	private static AssigningMgr sInstance;
	private Context mContext;
	/**
	 * Null means not loaded; GetAssignings fills it and Update and ClearAssignments reset it.
	 */
	Assignings mAssignings;

	private AssigningMgr(Context inContext) {
		mContext = inContext;
	}

	public static AssigningMgr CreateInstance(Context inContext) {
		sInstance = new AssigningMgr(inContext);
		return sInstance;
	}

	public static AssigningMgr GetInstance() {
		return sInstance;
	}

	private static final String kSurveyFileName = "%s.survey";

	/**
	 * Gives the same answer as GetFirstAssignment(inSurveyID) != null: true as soon as one
	 * executable assignment of the survey is found.
	 */
	public boolean CheckSurveyHasOpenAssignments(Guid inSurveyID) {
		boolean retVal = false;
		Assigning[] assignings = GetAssignings(LoginManager.getUserID());
		for (Assigning ass : assignings) {
			if (ass.getSurveyID().compareTo(inSurveyID) == 0 && ass.getCanExecute()) {
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	public Assigning GetFirstAssignment(Guid inSurveyID) {
		Assigning retVal = null;
		Assigning[] assignings = GetAssignings(LoginManager.getUserID());
		for (Assigning ass : assignings) {
			if (ass.getSurveyID().compareTo(inSurveyID) == 0 && ass.getCanExecute()) {
				retVal = ass;
				break;
			}
		}

		return retVal;
	}

	/**
	 * If the package has no "Assingings" entry nothing changes, and the cache keeps its current
	 * contents.
	 */
	public void Update(STGObjectsHashmap inPackageDS) {
		if (inPackageDS != null) {
			Assignings ass = (Assignings) inPackageDS.get("Assingings");
			if (ass != null) {
				// Taken out of the package so code that reads the package later does not handle
				// the assignments again.
				inPackageDS.remove("Assingings");
				// Stored rows are cleared before inserting; if the delete fails nothing is
				// inserted, but the cache is still reset below.
				if (Database.GetInstance().DeleteAllAssignings()) {
					FixAssignments(ass);
					if (!Database.GetInstance().InsertAssignings(ass)) {
					}
				}
				mAssignings = null; // force re-get
			}
		}
	}

	// Adds the locally completed subjects to each assignment's executings count
	void FixAssignments(Assignings inAssigning) {
		try {
			// An exception stops the loop, so assignments handled before it keep their adjusted
			// counts and later ones keep their server counts.
			for (Assigning ass : inAssigning) {
				if (!eSpeicalSubjStoreID.STGAnonymous.toString().equals(ass.getSubSubjStoreID())) {
					RefObject<Guid> surveyorID = new RefObject<Guid>(null);
					UILogic.GetInstance().GetSurveyorID(surveyorID);
					int count = Database.GetInstance().GetCompletedSubjectsCountByAssigning(surveyorID.argvalue, ass);
					// For example, 3 executings from the server plus 2 local completions gives 5.
					if (count > 0)
						ass.setExecutings(ass.getExecutings() + count);
				}
			}
		} catch (Exception e) {
		}
	}

	public void ClearAssignments() {
		mAssignings = null;
	}

	// Returns the first CAWI assignment of the survey, or null if there is none
	public Assigning GetCAWIAssigning(Guid inSurveyID) {
		Assignings temp = Database.GetInstance().GetCAWIAssignings(inSurveyID);
		if (temp != null && temp.getCount() > 0)
			return temp.get(0);
		else
			return null;
	}

	/**
	 * Once loaded, the cache is returned for any inGroupID until Update or ClearAssignments resets
	 * it.
	 */
	public Assigning[] GetAssignings(String inGroupID) {
		if (mAssignings == null) {
			mAssignings = Database.GetInstance().GetAssignings(inGroupID);
		}
		Assigning[] arr = new Assigning[mAssignings.size()];

		return mAssignings.toArray(arr);
	}

	/**
	 * Wraps the single subject in a list so both overloads share the same update loop.
	 */
	public void IncreaseExecutings(SubjectHeader inSubject) {
		ArrayList<SubjectHeader> subjectHeaders = new ArrayList<SubjectHeader>();
		subjectHeaders.add(inSubject);
		IncreaseExecutings(subjectHeaders);

	}

	public void IncreaseExecutings(ArrayList<SubjectHeader> inSubjects) {

		Assigning[] assignings = GetAssignings(LoginManager.getUserID());
		for (Assigning assigning : assignings) {
			// Only assignments that report a change are written to the Database.
			if (assigning.IncreaseExecutings(inSubjects)) {
				Database.GetInstance().UpdateAssign(assigning);
			}
		}
	}

	public void DecreaseExecutings(SubjectHeader inSubject) {
		ArrayList<SubjectHeader> subjectHeaders = new ArrayList<SubjectHeader>();
		subjectHeaders.add(inSubject);
		DecreaseExecutings(subjectHeaders);
	}

	public void DecreaseExecutings(ArrayList<SubjectHeader> inSubjects) {

		Assigning[] assignings = GetAssignings(LoginManager.getUserID());
		for (Assigning assigning : assignings) {
			if (assigning.DecreaseExecutings(inSubjects)) {
				Database.GetInstance().UpdateAssign(assigning);
			}
		}
	}

	/**
	 * Looks up the subject with the current surveyor's ID.
	 */
	public int GetSubjectIDForAssigning(Assigning assign) {
		int intSubjectID = Database.GetInstance().GetSubjectIDByAssigning(UILogic.GetInstance().GetSurveyor().getID(), assign);
		return intSubjectID;
	}

}
