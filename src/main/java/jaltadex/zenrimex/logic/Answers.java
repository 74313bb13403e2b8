/*
 * Holds the Answer objects of either a question or a scale, supplying its table name, factory and
 * ordering to the SurveyObjectCollection base. Add and AddNew link each answer to the owner the
 * collection was built with, checking the question first. The Find methods scan in collection
 * order and report the first match both as a position and through a RefObject out-parameter that
 * is cleared first; with no match they give -1 and null. The Translate methods map between answer
 * indices and IDs through FindByIndex and FindByID, writing -1 for any entry without an active
 * match.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Answers extends SurveyObjectCollection<Answer> {

	private static String sTableName = "Answers";
	/**
	 * Owner of this collection. Each constructor sets only one of these two fields, and the other
	 * stays null.
	 */
	private Question mQuestion;
	private SurveyScale mScale;

	public Answers(Question inQuestion) {
		mQuestion = inQuestion;
	}

	public Answers(SurveyScale inScale) {
		mScale = inScale;
	}

	@Override
	protected String GetTableName() {
		return sTableName;
	}

	@Override
	protected Answer CreateNewObject() {
		return new Answer();
	}
	

	/**
	 * Stops at the first answer flagged as an extend-screen good answer; an empty collection gives
	 * false.
	 */
	public boolean HasExtendScreenGoodAnswers()
	{
		boolean retVal = false;
		
		for (Answer ans : this) {
			if (ans.getExtendScreenGoodAnswer())
			{
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}	
	public int getExtendScreenHiddenAnswerCount()
	{
		int retVal = 0;
		
		for (Answer ans : this) {
			if (ans.getExtendScreenHidden())
			{
				retVal++;
			}
		}
		
		return retVal;
	}	

	@Override
	protected Comparator<Answer> GetComparer() {
		return AIdxComparer.getInstance();
	}

	/**
	 * Compares short IDs ignoring case and returns whether one matched. Inactive answers can
	 * match, and a miss leaves the out value null.
	 */
	public final boolean GetAnswerByShortID(String inShortID,
			RefObject<Answer> outAnswer) {
		outAnswer.argvalue = null;
		for (Answer ans : this) {
			if (ans.getShortID().compareToIgnoreCase(inShortID) == 0) {
				outAnswer.argvalue = ans;
				break;
			}
		}
		return (outAnswer.argvalue != null);
	}

	/**
	 * The owner link is set after the base Add runs. With neither owner set, the answer is added
	 * without a link.
	 */
	@Override
	public void Add(Answer inAns) {
		super.Add(inAns);
		if (mQuestion != null) {
			inAns.setQuestion(mQuestion);
		} else if (mScale != null) {
			inAns.setScale(mScale);
		}
	}

	/**
	 * The answer is built with the owner-specific constructor and still goes through Add, which
	 * sets the owner link again.
	 */
	public Answer AddNew() {
		Answer retVal;
		if (mQuestion != null) {
			retVal = new Answer(mQuestion);
		} else if (mScale != null) {
			retVal = new Answer(mScale);
		} else {
			retVal = new Answer();
		}
		Add(retVal);
		return retVal;
	}

	/**
	 * Negative indices and any index at or past size are rejected before the base removal runs.
	 * For example, index 3 in a collection of 3 answers throws IndexOutOfBoundsException.
	 */
	@Override
	public void Remove(int inIndex) {
		if (inIndex > super.size() - 1 || inIndex < 0) {
			throw new IndexOutOfBoundsException("Answer does not exist");
		}

		super.Remove(inIndex);
	}

	/**
	 * Collections match only if their sizes are equal and each answer here finds an answer in
	 * inAnswers with the same ID whose own IsSameStructure returns true. Only the first answer
	 * there with that ID is compared, and the check ends at the first missing ID or mismatch.
	 */
	public boolean IsSameStructure(Answers inAnswers) {
		boolean retVal = true;
		if (super.size() == inAnswers.size()) {
			for (Answer a : this) {
				boolean found = false;
				for (Answer comparedAnswer : inAnswers) {
					if (a.getID() == comparedAnswer.getID()) {
						found = true;
						retVal = a.IsSameStructure(comparedAnswer);
						break;
					}
				}
				if (!found || !retVal) {
					return false;
				}
			}
		} else {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Overloads without a RefObject return only the position and discard the found answer.
	 */
	public int FindByText(String inText) {
		Answer ans = null;
		RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
		int tempVar = FindByText(inText, tempRef_ans);
		ans = tempRef_ans.argvalue;
		return tempVar;
	}

	/**
	 * Matches text ignoring case. Unlike FindByIndex and FindByID, it does not skip inactive
	 * answers; the loop condition ends the scan at the first match.
	 */
	public int FindByText(String inText, RefObject<Answer> outAnswer) {
		int retVal = -1;
		outAnswer.argvalue = null;
		for (int i = 0; retVal == -1 && i < super.size(); i++) {
			if (super.getItem(i).getText().compareToIgnoreCase(inText) == 0) {
				retVal = i;
				outAnswer.argvalue = super.getItem(i);
			}
		}
		return retVal;
	}

	public int FindByIndex(int inIdx) {
		Answer ans = null;
		RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
		int tempVar = FindByIndex(inIdx, tempRef_ans);
		ans = tempRef_ans.argvalue;
		return tempVar;
	}

	/**
	 * Matches the answer's index value, not its position, and only among active answers. If the
	 * active answer at position 2 has index 5, FindByIndex(5) returns 2.
	 */
	public int FindByIndex(int inIdx, RefObject<Answer> outAnswer) {
		int retVal = -1;
		outAnswer.argvalue = null;
		for (int i = 0; retVal == -1 && i < super.size(); i++) {
			Answer ans = super.getItem(i);
			if (ans.getIsActive() && ans.getIndex() == inIdx) {
				retVal = i;
				outAnswer.argvalue = super.getItem(i);
			}
		}
		return retVal;
	}

	public int FindByDimensionsName(String inDimName) {
		Answer ans = null;
		RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
		int tempVar = FindByDimensionsName(inDimName, tempRef_ans);
		ans = tempRef_ans.argvalue;
		return tempVar;
	}

	/**
	 * Uses the helper's case-insensitive equality, and inactive answers can match.
	 */
	public int FindByDimensionsName(String inDimName,
			RefObject<Answer> outAnswer) {
		int retVal = -1;
		outAnswer.argvalue = null;
		for (int i = 0; i < super.size(); i++) {
			if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(super
					.getItem(i).getDimensionsName(), inDimName)) {
				retVal = i;
				outAnswer.argvalue = super.getItem(i);
				break;
			}
		}
		return retVal;
	}

	public int FindByCoding(double inCoding) {
		Answer ans = null;
		RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
		int tempVar = FindByCoding(inCoding, tempRef_ans);
		ans = tempRef_ans.argvalue;
		return tempVar;
	}

	/**
	 * Uses exact double equality, so 1.0 matches only a coding stored as exactly 1.0.
	 */
	public int FindByCoding(double inCoding, RefObject<Answer> outAnswer) {
		int retVal = -1;
		outAnswer.argvalue = null;
		for (int i = 0; retVal == -1 && i < super.size(); i++) {
			if (super.getItem(i).getCoding() == inCoding) {
				retVal = i;
				outAnswer.argvalue = super.getItem(i);
			}
		}
		return retVal;
	}

	public int FindByID(int inID, int inScaleID) {
		Answer ans = null;
		RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
		int tempVar = FindByID(inID, inScaleID, tempRef_ans);
		ans = tempRef_ans.argvalue;
		return tempVar;
	}

	/**
	 * Returns the first active answer with that ID, or null when there is none.
	 */
	public Answer FindByID(int inID) {
		Answer ans = null;
		RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
		FindByID(inID, -1, tempRef_ans);
		ans = tempRef_ans.argvalue;
		return ans;
	}

	public int FindByID(int inID, RefObject<Answer> outAnswer) {
		return FindByID(inID, -1, outAnswer);
	}

	/**
	 * idx counts positions during the scan, so the result is the position of the first active
	 * answer with the ID. The scale ID plays no part in the match.
	 */
	public int FindByID(int inID, int inScaleID, RefObject<Answer> outAnswer) {
		int retVal = -1;
		outAnswer.argvalue = null;
        int idx = 0;
        boolean findByIdx = false;
		for (Answer ans : this) {
			if (ans.getIsActive() && ans.getID() == inID) {
                retVal = idx;
				outAnswer.argvalue = ans;
                break;
			}
            idx++;
		}
        if (findByIdx)
        {
            if (inID >= 0 && inID < this.size())
            {
                outAnswer.argvalue = super.getItem(inID);
                retVal = idx;
            } else {
                outAnswer.argvalue = null;
                retVal = -1;
            }
        }

		return retVal;
	}

	/**
	 * Counts only answers whose getIsActive is true, so the result can be smaller than size().
	 */
	public int GetActiveAnswersCount() {
		int retVal = 0;
		for (int i = 0; i < super.size(); i++) {
			Answer ans = super.getItem(i);
			if (ans.getIsActive()) {
				retVal++;
			}
		}
		return retVal;
	}

	public static IAnswer[] GetIAnswerArray(Answer[] inArray) {
		IAnswer[] retVal = new IAnswer[inArray.length];
		for (int i = 0; i < inArray.length; i++) {
			retVal[i] = inArray[i];
		}
		return retVal;
	}

	public IAnswer[] GetIAnswerArray() {
		IAnswer[] retVal = new IAnswer[this.size()];
		int i = 0;
		for (Answer ans : this) {
			retVal[i++] = ans;
		}
		return retVal;
	}

    public List<IAnswer> GetIAnswerList()
    {
        List<IAnswer> list = new ArrayList<IAnswer>(this.size());
        for (Answer ans: this) {
            list.add(ans);
        }
        return list;

    }


	/**
	 * Position i holds the text of the i-th answer in iteration order.
	 */
	public String[] ToStringArray() {
		String[] retVal = new String[super.size()];
		int i = 0;
		for (Answer ans : this) {
			retVal[i] = ans.getText();
			i++;
		}
		return retVal;
	}

    /**
     * The output keeps the input's order and length. For example, indices {0, 9} with no active
     * answer of index 9 give {ID of index 0, -1}. A null input gives null.
     */
    public int[] TranslateAnswerIndicesToAnswerIDs(int inScaleID, int... inIndices) {
        int[] retVal = null;
        if (inIndices != null) {
            retVal = new int[inIndices.length];
            int pos = 0;
            Answer ans = null;

            for (int idx : inIndices) {
                RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
                this.FindByIndex(idx, tempRef_ans);
                ans = tempRef_ans.argvalue;
                if (ans != null) {
                    retVal[pos] = ans.getID();
                } else {
                    retVal[pos] = -1;
                }
                pos++;
            }
        }

        return retVal;
    }

    /**
     * Reverse mapping: each ID is looked up among active answers, and the matched answer's index
     * value, or -1, is written at the same position.
     */
    public int[] TranslateAnswerIDsToAnswerIndices(int inScaleID, int... inIDs) {
        int[] retVal = null;
        if (inIDs != null) {
            retVal = new int[inIDs.length];
            int pos = 0;
            Answer ans = null;

            for (int id : inIDs) {
                RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
                this.FindByID(id, inScaleID, tempRef_ans);
                ans = tempRef_ans.argvalue;
                if (ans != null) {
                    retVal[pos] = ans.getIndex();
                } else {
                    retVal[pos] = -1;
                }
                pos++;
            }
        }

        return retVal;
    }

    /**
     * Each Integer element is unboxed by the loop, so a null element throws NullPointerException.
     */
    public Integer[] TranslateAnswerIndicesToAnswerIDsInteger(int inScaleID, Integer... inIndices) {
        Integer[] retVal = null;
        if (inIndices != null) {
            retVal = new Integer[inIndices.length];
            int pos = 0;
            Answer ans = null;

            for (int idx : inIndices) {
                RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
                this.FindByIndex(idx, tempRef_ans);
                ans = tempRef_ans.argvalue;
                if (ans != null) {
                    retVal[pos] = ans.getID();
                } else {
                    retVal[pos] = -1;
                }
                pos++;
            }
        }

        return retVal;
    }

    /**
     * Boxed form of the ID-to-index mapping, with the same -1 for IDs that have no active answer.
     */
    public Integer[] TranslateAnswerIDsToAnswerIndicesInteger(int inScaleID, Integer... inIDs) {
        Integer[] retVal = null;
        if (inIDs != null) {
            retVal = new Integer[inIDs.length];
            int pos = 0;
            Answer ans = null;

            for (int id : inIDs) {
                RefObject<Answer> tempRef_ans = new RefObject<Answer>(ans);
                this.FindByID(id, inScaleID, tempRef_ans);
                ans = tempRef_ans.argvalue;
                if (ans != null) {
                    retVal[pos] = ans.getIndex();
                } else {
                    retVal[pos] = -1;
                }
                pos++;
            }
        }

        return retVal;
    }

}
