/*
 * Holds the parts of one score, loaded from "ScoreCatagoryPart" rows that match that score's
 * survey ID and score ID. Adding a part stamps it with the owning score's ID, and new parts are
 * created pointing back at that score.
 */
package jaltadex.zenrimex.logic;

public class ScoreParts extends SurveyObjectCollection<ScorePart>
{
	// Static members
	public static String	sTableName	= "ScoreCatagoryPart";

	private Score			mScore;

	public ScoreParts(Score inScore)
	{
		mScore = inScore;
	}

	@Override
	public final void Add(ScorePart inScorePart)
	{
		super.Add(inScorePart);
		// Overwrites whatever score ID the part carried, so a part moved here always belongs to
		// this score.
		inScorePart.setScoreID(mScore.getScoreID());
	}

	@Override

	protected String GetTableName()
	{
		return sTableName;
	}

	@Override

	protected ScorePart CreateNewObject()
	{
		return new ScorePart(mScore);
	}

	@Override

	protected String GetSelectStatment()
	{
		// For score 4 this yields "SurveyID = '<guid>' AND ScoreID = 4".
		return String.format("SurveyID = '%1$s' AND ScoreID = %2$s", mScore.getSurveyID().toString(), Integer.toString(mScore.getScoreID()));
	}

	/**
	 * Returns the first part matching both the kind and the child ID, or null.
	 */
	public final ScorePart GetScorePart(eScorePartType inType, int inChildID)
	{
		ScorePart retVal = null;
		for (ScorePart part : this)
		{
			if ((part.getScorePartType() == inType) && (part.getChildID() == inChildID))
			{
				retVal = part;
				break;
			}
		}

		return retVal;
	}
}
