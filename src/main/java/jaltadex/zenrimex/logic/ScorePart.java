/*
 * Models one link between a score and a child, either a question or another score, with a weight.
 * Its eight columns are stored in fields that are reached by position through the parallel sTypes
 * and sNames arrays, or by the Fields enum. SetColumnData takes typed values without checks, while
 * _SetColumnDataByEnum parses strings. The child kind is kept as a raw int and converted to
 * eScorePartType on access.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Guid;

public class ScorePart extends SurveyObject
{

	public enum Fields
	{
		/**
		 * The order of these constants matches the column positions in sTypes and sNames.
		 */
		SurveyID, ScoreID, ChildID, Type, Weight, Flags, Deleted, SubScoreID
	};

	// C'tor
	public ScorePart(Score inSscore)
	{
		mScore = inSscore;
	}

	// Fields
	private static Class[]	sTypes				= { Guid.class, Integer.class, Integer.class, Byte.class, Integer.class, Integer.class, Integer.class, Integer.class	};
	private static String[]	sNames				= { "SurveyID", "ScoreID", "ChildID", "Type", "Weight", "Flags", "Deleted", "SubScoreID"							};
	/**
	 * Raw type value. getScorePartType converts it with eScorePartType.forValue.
	 */
	protected int			mType;
	/**
	 * Reports mTempPart. Score.DoGetScoreQuestions does not follow parts that answer true.
	 */
	public boolean			getIsCreatedScorePart()
							{
		return mTempPart;
							}

	// Actual DB fields
	protected Guid	mSurveyID		= Guid.Empty;
	protected int	mScoreID		= 0;
	protected int	mChildID		= 0;
	protected int	mWeight			= 0;
	protected int	mFalgs			= 0;
	protected int	mDeleted		= 0;
	protected int	mSubScoreID		= 0;
	public boolean	mNotActive		= false;

	// used for score creator
	public boolean	mTempPart		= false;
	/**
	 * Back-reference to the owning score, set by the constructor.
	 */
	public Score	mScore;

	/**
	 * @return the surveyID
	 */
	public Guid getSurveyID()
	{
		return mSurveyID;
	}

	/**
	 * @param value
	 *            the surveyID to set
	 */
	public void setSurveyID(Guid value)
	{
		mSurveyID = value;
	}

	/**
	 * @return the scoreID
	 */
	public int getScoreID()
	{
		return mScoreID;
	}

	/**
	 * @param value
	 *            the scoreID to set
	 */
	public void setScoreID(int value)
	{
		mScoreID = value;
	}

	/**
	 * @return the childID
	 */
	public int getChildID()
	{
		return mChildID;
	}

	/**
	 * @param value
	 *            the childID to set
	 */
	public void setChildID(int value)
	{
		mChildID = value;
	}

	/**
	 * @return the childType
	 */
	public eScorePartType getScorePartType()
	{
		return eScorePartType.forValue(mType);
	}

	/**
	 * @param value
	 *            the childType to set
	 */
	public void setScorePartType(eScorePartType value)
	{
		mType = value.getValue();
	}

	/**
	 * @return the weight
	 */
	public int getWeight()
	{
		return mWeight;
	}

	/**
	 * @param value
	 *            the weight to set
	 */
	public void setWeight(int value)
	{
		mWeight = value;
	}

	/**
	 * @return the falgs
	 */
	public int getFlags()
	{
		return mFalgs;
	}

	/**
	 * @param value
	 *            the falgs to set
	 */
	public void setFlags(int value)
	{
		mFalgs = value;
	}

	/**
	 * @return the deleted
	 */
	public int getDeleted()
	{
		return mDeleted;
	}

	/**
	 * @param value
	 *            the deleted to set
	 */
	public void setDeleted(int value)
	{
		mDeleted = value;
	}

	/**
	 * @return the subScoreID
	 */
	public int getSubScoreID()
	{
		return mSubScoreID;
	}

	/**
	 * @param value
	 *            the subScoreID to set
	 */
	public void setSubScoreID(int value)
	{
		mSubScoreID = value;
	}

	@Override
	public Object GetColumnData(int inIdx)
	{
		Object retVal = null;

		switch (inIdx)
		{
			case 0:
				retVal = mSurveyID;
				break;
			case 1:
				retVal = mScoreID;
				break;
			case 2:
				retVal = mChildID;
				break;
			case 3:
				// Returned as a Byte, matching GetColumnType.
				retVal = (byte) mType;
				break;
			case 4:
				retVal = mWeight;
				break;
			case 5:
				retVal = mFalgs;
				break;
			case 6:
				retVal = mDeleted;
				break;
			case 7:
				retVal = mSubScoreID;
				break;
			default:
				break;
		}
		return retVal;
	}

	@Override
	public boolean SetColumnData(int inIdx, Object inData)
	{
		boolean retVal = true;

		// Casts are unchecked: a value of another type throws ClassCastException, and null for an
		// int column throws NullPointerException on unboxing. Only an unknown index returns false.
		switch (inIdx)
		{
			case 0:
				mSurveyID = (Guid) inData;
				break;
			case 1:
				mScoreID = (Integer) inData;
				break;
			case 2:
				mChildID = ((Integer) inData);
				break;
			case 3:
				// Position 3 must be a Byte. An Integer here throws, and the byte is widened to
				// int with its sign kept.
				mType = (Byte) inData;
				break;
			case 4:
				mWeight = (Integer) inData;
				break;
			case 5:
				mFalgs = (Integer) inData;
				break;
			case 6:
				mDeleted = (Integer) inData;
				break;
			case 7:
				mSubScoreID = (Integer) inData;
				break;
			default:
				retVal = false;
				break;

		}

		return retVal;
	}

	@Override
	public int GetNumOfCols()
	{
		return sNames.length;
	}

	@Override
	public String GetColumnName(int inIdx)
	{
		return sNames[inIdx];
	}

	@Override
	public Class GetColumnType(int inIdx)
	{
		return sTypes[inIdx];
	}

	@Override
	public void _SetColumnDataByEnum(Enum inField, String inValue)
	{
		// Throws ClassCastException if given a constant of any other enum.
		Fields inLocalField = (Fields) inField;
		switch (inLocalField)
		{
			case SurveyID:
				mSurveyID = new Guid(inValue);
				break;
			case ScoreID:
				mScoreID = Integer.parseInt(inValue);
				break;
			case ChildID:
				mChildID = Integer.parseInt(inValue);
				break;
			case Type:
				mType = Byte.parseByte(inValue);
				break;
			case Weight:
				mWeight = Integer.parseInt(inValue);
				break;
			case Flags:
				mFalgs = Integer.parseInt(inValue);
				break;
			case Deleted:
				mDeleted = Integer.parseInt(inValue);
				break;
			case SubScoreID:
				mSubScoreID = Integer.parseInt(inValue);
				break;
		}
	}

}
