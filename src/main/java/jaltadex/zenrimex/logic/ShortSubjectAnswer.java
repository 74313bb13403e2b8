/*
 * Holds one answer, optionally tied to a topic, together with their display texts and "other"
 * specification strings, and offers static helpers that work over arrays of such answers. The
 * instance getters turn the topic and answer objects into 1-based indices or IDs, and report -1
 * when the object is null. The static helpers find the answer text for a topic ID, join all answer
 * texts with commas, or group the answers by topic ID.
 */
package jaltadex.zenrimex.logic;

import java.util.ArrayList;
import java.util.Hashtable;

public class ShortSubjectAnswer {

	private String mTopicText;
	private String mAnswerText;
	private String mAnswerOtherSpec;
	private String mTopicOtherSpec;
	private Topic mTopic;
	private Answer mAnswer;

	public ShortSubjectAnswer(Answer inAnswer, String inAnswerText, String inAnswerOtherSpec) {
		// Leaves the topic and its texts null, so getTopicIdx and getTopicID return -1 for answers
		// built this way.
		this(null, null, null, inAnswer, inAnswerText, inAnswerOtherSpec);
		
	}
	
	public ShortSubjectAnswer(Topic inTopic, String inTopicText, String inTopicOtherSpec,
			Answer inAnswer, String inAnswerText, String inAnswerOtherSpec) {
		mTopic = inTopic;
		mAnswer = inAnswer;
		mTopicText = inTopicText;
		mAnswerText = inAnswerText;
		mAnswerOtherSpec = inAnswerOtherSpec;
		mTopicOtherSpec = inTopicOtherSpec; 
	}

	public String getTopicText() {
		return mTopicText;
	}

	
	public String getTopicOtherSpec() {
		return mTopicOtherSpec;
	}
	
	public String getAnswerOtherSpec() {
		return mAnswerOtherSpec;
	}
	
	public int getTopicIdx() { 
		// Shifts the topic's index to 1-based, so a topic at index 0 reports 1, while a missing
		// topic reports -1.
		return ((mTopic != null) ? (mTopic.getIndex() + 1) : -1);
	}

	public Answer getAnswer() {
		return mAnswer;
	}

	public Topic getTopic() {
		return mTopic;
	}

	public int getTopicID() {
		return ((mTopic != null) ? (mTopic.getID()) : -1);
	}

	public String getAnswerText() {
		return mAnswerText;
	}

	public int getAnswerIdx() {
		return ((mAnswer != null) ? (mAnswer.getIndex() + 1) : -1);
	}

	public int getAnswerID() {
		return ((mAnswer != null) ? mAnswer.getID() : -1);
	}

	/**
	 * Returns the text of the first answer whose topic ID matches. A null or empty array, or no
	 * match, gives an empty string.
	 */
	public static String GetByTopicID(ShortSubjectAnswer[] inAnswers, int inTopicID) {
		String retVal = "";
		if (inAnswers != null && inAnswers.length > 0) {
			for (ShortSubjectAnswer ans : inAnswers) {
				if (ans.getTopicID() == inTopicID) {
					retVal = ans.getAnswerText();
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Separates texts with a comma and a space, but puts none before the first, so texts "A" and
	 * "B" give "A, B". A null or empty array gives an empty string.
	 */
	public static String JoinAnswers(ShortSubjectAnswer[] inAnswers) {
		String retVal = "";
		if (inAnswers != null && inAnswers.length > 0) {
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			for (ShortSubjectAnswer ans : inAnswers) {
				if (!isFirst) {
					sb.append(", ");
				} else {
					isFirst = false;
				}
				sb.append(ans.getAnswerText());
			}
			retVal = sb.toString();
		}
		return retVal;
	}
	
	/**
	 * Each list keeps the answers in input order. All answers without a topic share the key -1,
	 * because getTopicID returns -1 for them.
	 */
	public static Hashtable<Integer, ArrayList<ShortSubjectAnswer>> GetDictionaryByTopicID(ShortSubjectAnswer[] inAnswers) {
		Hashtable<Integer, ArrayList<ShortSubjectAnswer>> retVal = new Hashtable<Integer, ArrayList<ShortSubjectAnswer>>();
		if (inAnswers != null && inAnswers.length > 0)  {
			ArrayList<ShortSubjectAnswer> temp = null;
			for (ShortSubjectAnswer answer : inAnswers) {
				// Fetches the list for this topic, creating and storing a new one the first time
				// the topic is seen.
				if ((temp = retVal.get(answer.getTopicID())) == null) {
					temp = new ArrayList<ShortSubjectAnswer>();
					retVal.put(answer.getTopicID(), temp);
				}
				temp.add(answer);
			}
			
		}
		return retVal;
	}
}
