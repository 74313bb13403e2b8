/*
 * Reads survey collections from an XmlReader and flattens chapter trees. Each reader method first
 * advances to a collection tag such as "SANs" and then loops to each item tag. It hands that
 * item's subtree to a fresh object's LoadFromXmlReader and collects the results, grouping most of
 * them by an ID into lists. Because every method moves the one reader forward, the caller's call
 * order has to match the order in which the sections appear in the XML.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SurveyXmlHelper {


	/**
	 * Builds the list depth-first with each parent ahead of its children, so A with children B
	 * (which holds C) and D yields A, B, C, D. A null chapter yields an empty list, and a null
	 * child list ends that branch.
	 */
	public static List<Chapter> GetFlatChaptersList(Chapter inChapter) {
		List<Chapter> retVal = new ArrayList<Chapter>();
		if (inChapter != null) {
			retVal.add(inChapter);
			if (inChapter.getChapters() != null) {
				for (Chapter childChapter : inChapter.getChapters()) {
					retVal.addAll(GetFlatChaptersList(childChapter));
				}
			}
		}
		return retVal;
	}

	/**
	 * Results come back through the RefObject holders; each map and the count are reset on entry.
	 * The count covers scale and non-scale answers together.
	 */
	public static void GetAnswersByQuestion(XmlReader inReader, boolean inUseNames,
			RefObject<HashMap<Integer, List<Answer>>> outQuestionAnswers,
			RefObject<HashMap<Integer, List<Answer>>> outScaleAnswers, RefObject<Integer> outCount)
			throws Exception {
		outCount.argvalue = 0;
		outQuestionAnswers.argvalue = new HashMap<Integer, List<jaltadex.zenrimex.logic.Answer>>();
		outScaleAnswers.argvalue = new HashMap<Integer, List<jaltadex.zenrimex.logic.Answer>>();
		inReader.ReadToFollowing("SANs");
		while (inReader.ReadToFollowing("SAN")) {
			outCount.argvalue++;
			// Runs once per answer, before that answer is parsed.
			Survey.ThrowInterrupted();

			Answer answer = new Answer();
			answer.LoadFromXmlReader(inReader.ReadSubtree(), "SAN", inUseNames);
			int questionID = answer.getQuestionIDPriv();
			// Scale answers and plain answers go to separate maps, both keyed by question ID.
			if (answer.mIsScale) {
				// A key's list is created the first time its ID appears. Within each list, answers
				// keep their document order.
				if (!outScaleAnswers.argvalue.containsKey(questionID)) {
					outScaleAnswers.argvalue.put(questionID,
							new ArrayList<jaltadex.zenrimex.logic.Answer>());
				}
				outScaleAnswers.argvalue.get(questionID).add(answer);
			} else {
				if (!outQuestionAnswers.argvalue.containsKey(questionID)) {
					outQuestionAnswers.argvalue.put(questionID,
							new ArrayList<jaltadex.zenrimex.logic.Answer>());
				}
				outQuestionAnswers.argvalue.get(questionID).add(answer);
			}
		}
	}

	/**
	 * Groups topics by question ID in document order; outCount receives the total number of topics
	 * read.
	 */
	public static HashMap<Integer, List<Topic>> GetTopicsByQuestion(XmlReader inReader, boolean inUseNames,
			RefObject<Integer> outCount) throws Exception {
		outCount.argvalue = 0;
		HashMap<Integer, List<Topic>> retVal = new HashMap<Integer, List<Topic>>();
		inReader.ReadToFollowing("STos");
		while (inReader.ReadToFollowing("STo")) {
			outCount.argvalue++;

			Topic topic = new Topic();
			topic.LoadFromXmlReader(inReader.ReadSubtree(), "STo", inUseNames);

			int questionID = topic.getQuestionIDPriv();
			if (!retVal.containsKey(questionID)) {
				retVal.put(questionID, new ArrayList<jaltadex.zenrimex.logic.Topic>());
			}
			retVal.get(questionID).add(topic);
		}
		return retVal;
	}

	/**
	 * Groups attachments by question ID; outCount receives the total number of attachments read.
	 */
	public static HashMap<Integer, ArrayList<QuestionAttachment>> GetQuestionAttachmentList(
			XmlReader inReader, boolean inUseNames, RefObject<Integer> outCount) throws Exception {
		outCount.argvalue = 0;
		HashMap<Integer, ArrayList<QuestionAttachment>> retVal = new HashMap<Integer, ArrayList<QuestionAttachment>>();
		inReader.ReadToFollowing("QAs");
		while (inReader.ReadToFollowing("QA")) {
			outCount.argvalue++;
			QuestionAttachment questionAttachment = new QuestionAttachment();
			questionAttachment.LoadFromXmlReader(inReader.ReadSubtree(), "QA", inUseNames);
			if (!retVal.containsKey(questionAttachment.getQuestionID())) {
				retVal.put(questionAttachment.getQuestionID(),
						new ArrayList<jaltadex.zenrimex.logic.QuestionAttachment>());
			}
			retVal.get(questionAttachment.getQuestionID()).add(questionAttachment);
		}
		return retVal;
	}

	/**
	 * Returns top-level chapter records in the order the comparer sets, not document order,
	 * because sorting happens only after every chapter is read. GetFlatChaptersList expands each
	 * one into its subtree.
	 */
	public static List<Chapter> GetChaptersList(XmlReader inReader, boolean inUseNames)
			throws Exception {
		List<Chapter> retVal = new ArrayList<Chapter>();
		inReader.ReadToFollowing("SCs");
		while (inReader.ReadToFollowing("SC")) {
			Chapter chapter = new Chapter();
			chapter.LoadFromXmlReader(inReader.ReadSubtree(), "SC", inUseNames);
			retVal.add(chapter);
		}
		Comparator<Chapter> comp = ChapterIdxComparer.getInstance();
		Collections.sort(retVal, comp);

		return retVal;
	}

	/**
	 * Groups score parts by the score ID each part reports after loading.
	 */
	public static HashMap<Integer, ArrayList<ScorePart>> GetScoreScoreParts(XmlReader inReader,
			boolean inUseNames) throws Exception {
		HashMap<Integer, ArrayList<ScorePart>> retVal = new HashMap<Integer, ArrayList<ScorePart>>();
		inReader.ReadToFollowing("SPs");
		while (inReader.ReadToFollowing("SP")) {
			ScorePart scorePart = new ScorePart(null);
			scorePart.LoadFromXmlReader(inReader.ReadSubtree(), "SP", inUseNames);
			if (!retVal.containsKey(scorePart.getScoreID())) {
				retVal.put(scorePart.getScoreID(), new ArrayList<jaltadex.zenrimex.logic.ScorePart>());
			}
			retVal.get(scorePart.getScoreID()).add(scorePart);
		}
		return retVal;
	}
}
