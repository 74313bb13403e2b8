/*
 * Holds every score of a survey, selected by survey ID alone, in the order given by
 * ScoresIdxComparer. Add re-stamps each score with this survey's ID, and that ID reaches any parts
 * already loaded. AddRange goes through the base Add instead and keeps each score's own survey ID.
 * The lookups are linear scans that return the first match or null.
 */
package jaltadex.zenrimex.logic;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Represents all scores defined for a survey
 */
public class Scores extends SurveyObjectCollection<Score>
{

	// Static members
	public static String	sTableName	= "ScoreCatagories";

	// C'tor
	public Scores(Survey inSurvey)
	{
		mSurvey = inSurvey;
	}

	// Members
	private Survey	mSurvey;

	@Override
	protected String GetTableName()
	{
		return sTableName;
	}

	@Override

	protected Score CreateNewObject()
	{
		return new Score(mSurvey);
	}

	@Override
	protected String GetSelectStatment()
	{
		return String.format("SurveyID = '%1$s'", mSurvey.getID());
	}

	@Override
	protected Comparator GetComparer()
	{
		return ScoresIdxComparer.getInstance();
	}

	@Override
	public void Add(Score inScore)
	{
		super.Add(inScore);
		inScore.setSurveyID(mSurvey.getID());

	}

	public Score[] GetQAScores()
	{
		return this.GetScores(true);
	}

	public Score[] GetNonQAScores()
	{
		return this.GetScores(false);
	}

	public void AddRange(Score[] inScores)
	{
		// TODO: Verify no repeating IDs
		for (Score s : inScores)
		{
			super.Add(s);
		}
	}

	public Score[] GetScores(boolean inQA)
	{
		ArrayList<Score> list = new ArrayList<Score>();

		for (Score score : this)
		{
			// Keeps a score when its QA flag equals inQA: true returns only QA scores and false
			// returns only the others.
			if (!(score.getIsQA() ^ inQA))
			{
				list.add(score);
			}
		}

		return (list.toArray(new Score[0]));

	}

	/**
	 * Returns the first root score found, or null when none is marked root.
	 */
	public Score GetRootScore()
	{
		Score retVal = null;
		for (Score score : this)
		{
			if (score.getIsRoot())
			{
				retVal = score;
				break;
			}
		}
		return retVal;
	}

	public Score GetScoreByID(int inScoreID)
	{
		Score retVal = null;
		for (Score score : this)
		{
			if (score.getScoreID() == inScoreID)
			{
				retVal = score;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Sets every report order back to -1, the same value a new Score starts with.
	 */
	public void ResetReportOrder()
	{
		for (Score score : this)
		{
			score.setReportOrder(-1);
		}
	}
}
