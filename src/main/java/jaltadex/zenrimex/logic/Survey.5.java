package jaltadex.zenrimex.logic;

import android.graphics.Bitmap;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlReader;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A survey definition. Loads its parts from XML and links the loaded chapters,
 * scales, questions and scores together.
 */
public class Survey extends SurveyObject {
	private Attachments mAttachments;
	private BucketNames mBucketNames;
	private ChildSurveys mChildSurveys;
	private Questions mQuestions;
	private Scores mScores;
	private SurveyLanguages mSurveyLanguages;
	private SurveyScales mSurveyScales;
	private SurveyTexts mSurveyTexts;
	private Chapter mRootChapter;
	protected Guid mID = Guid.Empty;
	private boolean mDesignMode = false;
	private boolean mQuestionsLoaded = false;
	private boolean mBucketNamesLoaded = false;
	private boolean mAttachmentsLoaded = false;
	private boolean mScoresLoaded = false;
	private boolean mChildSurveysLoaded = false;
	private boolean mSurveyScalesLoaded = false;
	private boolean mSurveyLanguagesLoaded = false;
	private boolean mSurveyTextsLoaded = false;

	protected void Load()  {

	}

	public void LoadFromXml(String inXML) throws Exception {
		LoadFromXml(inXML, false, eSurveyParts.All.getValue());
	}

	public void LoadFromXml(File inFS) throws Exception {
		LoadFromXml(inFS, false, eSurveyParts.All.getValue());
	}

	public void LoadFromXml(File inFS, boolean inUseNames) throws Exception {
		LoadFromXml(inFS, inUseNames, eSurveyParts.All.getValue());
	}

	public void LoadFromXml(String inXML, boolean inUseNames) throws Exception {
		LoadFromXml(inXML, inUseNames, eSurveyParts.All.getValue());
	}

	public void LoadFromXMLJustHeaders(String inXML) throws Exception {
		// Questions, Answers, Topics, Chapters, ScoreParts, SurveyScales, QuestionAttachments,
		// SurveyTexts and MetaBuckets are left out, so the scale and question linking passes below
		// never run. Scores is OR'd in twice, which leaves the mask unchanged.
		LoadFromXml(inXML, false,
				eSurveyParts.BucketNames.getValue() | eSurveyParts.Scores.getValue()
						| eSurveyParts.Attachments.getValue()
						| eSurveyParts.Scores.getValue()
						| eSurveyParts.ChildSurveys.getValue()
						| eSurveyParts.SurveyLanguages.getValue()
						| eSurveyParts.SurveyMain.getValue());
	}

	public void LoadFromXml(File inFStream, boolean inUseNames, int inWhatToRead)
			throws Exception {
		// Closing the stream, recycling the bitmap and the System.gc() request all sit in the
		// finally block, so they run even when parsing throws or the load is interrupted.
		Bitmap b = Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888);
		try {
			FileInputStream fs = new FileInputStream(inFStream);
			XmlReader reader = new XmlReader(fs);
			LoadFromXmlElement(reader, inUseNames, inWhatToRead);
			fs.close();
		} finally {
			b.recycle();
			System.gc();
		}
	}

	public void LoadFromXml(String inXML, boolean inUseNames, int inWhatToRead)
			throws Exception {
		Bitmap b = Bitmap.createBitmap(1024, 256, Bitmap.Config.ARGB_8888);
		try {
			XmlReader reader = new XmlReader(inXML);
			LoadFromXmlElement(reader, inUseNames, inWhatToRead);
		} finally {
			b.recycle();
			System.gc();
		}
	}

	/**
	 * Sets the outputs to -1 and "" before reading, so callers get those values whenever an
	 * attribute is missing or unreadable. A non-numeric VersionNumber is logged and leaves the
	 * version at -1, but the name is still read.
	 */
	public static void ReadVersionNumberAndString(XmlReader inReader, RefObject<Integer> outVersion, RefObject<String> outName) {
		outVersion.argvalue = -1;
		outName.argvalue = "";
		try {
			String value = inReader.getAttributeValue("","VersionNumber");
			try {
				outVersion.argvalue = Integer.parseInt(value);
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_SURVEY001E, Utils.GetException(ex));
				outVersion.argvalue = -1;
			}
			outName.argvalue = inReader.getAttributeValue("","VersionName");

			if (outName.argvalue == null) {
				outName.argvalue = "";
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_SURVEY001E, Utils.GetException(ex));
		}
	}

	/**
	 * Thread.interrupted() clears the thread's interrupt flag, so after this throws the flag is no
	 * longer set. It returns false only when the thread was not interrupted.
	 */
	public static boolean ThrowInterrupted() throws  InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		return false;
	}

	private void LogDuration(String inMessage, int inCount, Date inStartTime, Date inStartTimeSegment )
	{
		// Trace output is produced only in debug builds, so the clock is not read otherwise.
		if(GenInfoBase.IsDebug())
		{
		long now = (new Date()).getTime();

		// A count of -1 selects the wider format without the Count column. Segment is the time
		// since inStartTimeSegment and Total is the time since inStartTime.
		Logger.AddDebugTrace(inCount != -1 ? "%1$-35s  Count[%2$7s]   Segment[%3$s]   Total[%4$s]"
				: "%1$-53s Segment[%3$s]   Total[%4$s]",
		inMessage ,
		inCount,
			(Utils.TimeSpanFromMilliSeconds(now - inStartTimeSegment.getTime())),
								(Utils.TimeSpanFromMilliSeconds(now - inStartTime.getTime())));
		}
	}

	/**
	 * The reader only moves forward. Sections are found by ReadToFollowing in the fixed order they
	 * appear in the document, so a part must be read in this order or the search skips past it.
	 * Parts left out of inWhatToRead are simply not searched for.
	 */
	private void LoadFromXmlElement(XmlReader inXmlReader, boolean inUseNames,
			int inWhatToRead) throws Exception {
		int versionNumber = -1;
		String versionString = null;
		Date startTime = new Date();


		if ((eSurveyParts.SurveyMain.getValue() & inWhatToRead) != 0) {
			// The version attributes are read while the reader is still on the Survey element,
			// before ReadSubtree moves it into the element's content.
			inXmlReader.ReadToFollowing("Survey");
			RefObject<Integer> versionNumberRef = new RefObject<Integer>(
					versionNumber);
			RefObject<String> versionStringRef = new RefObject<String>(
					versionString);
			ReadVersionNumberAndString(inXmlReader, versionNumberRef,
					versionStringRef);
			versionNumber = versionNumberRef.argvalue;
			versionString = versionStringRef.argvalue;
			XmlReader innerReader = inXmlReader.ReadSubtree();
			LoadFromXmlReader(innerReader, "Survey", inUseNames);
		}
		if ((eSurveyParts.Questions.getValue() & inWhatToRead) != 0) {
			mQuestions = new Questions(this);
			inXmlReader.ReadToFollowing("SQs");
			// Each section's content sits in an ElemStr child, which GZipHelper turns into a
			// separate reader. That reader is closed when the section is done, and the outer
			// reader then continues to the next section marker.
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mQuestions.LoadFromXmlReader(innerReader, "SQ",
					inUseNames);
			innerReader.Close();
		}


		ThrowInterrupted();
		// The answer, topic, chapter, score-part and attachment maps stay null unless their part
		// bit is set. Every later use of them is guarded by the same bit.
		HashMap<Integer, List<Answer>> allQuestionAnswers = null;
		HashMap<Integer, List<Answer>> allScaleAnswers = null;



		if ((eSurveyParts.Answers.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			inXmlReader.ReadToFollowing("SANs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			RefObject<HashMap<Integer, List<Answer>>> questionAnswersRef = new RefObject<HashMap<Integer, List<Answer>>>(
					allQuestionAnswers);
			RefObject<HashMap<Integer, List<Answer>>> scaleAnswersRef = new RefObject<HashMap<Integer, List<Answer>>>(
					allScaleAnswers);
			RefObject<Integer> count = new RefObject<Integer>(0);
			SurveyXmlHelper.GetAnswersByQuestion(innerReader, inUseNames,
					questionAnswersRef, scaleAnswersRef, count);
			allQuestionAnswers = questionAnswersRef.argvalue;
			allScaleAnswers = scaleAnswersRef.argvalue;
			innerReader.Close();
			LogDuration("XML Loaded Answers", count.argvalue, startTime, startTimeSegment );
		}




		ThrowInterrupted();
		HashMap<Integer, List<Topic>> allTopics = null;



		if ((eSurveyParts.Topics.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();

			inXmlReader.ReadToFollowing("STos");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			RefObject<Integer> count = new RefObject<Integer>(0);
			allTopics = SurveyXmlHelper.GetTopicsByQuestion(innerReader,
					inUseNames, count);
			innerReader.Close();
			LogDuration("XML Loaded Topics", count.argvalue, startTime, startTimeSegment );
		}




		ThrowInterrupted();
		List<Chapter> allChapters = null;
		if ((eSurveyParts.Chapters.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			inXmlReader.ReadToFollowing("SCs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			allChapters = SurveyXmlHelper.GetChaptersList(innerReader,
					inUseNames);
			innerReader.Close();
			LogDuration("XML Loaded Chapters", allChapters.size() , startTime, startTimeSegment );
		}
		ThrowInterrupted();



		// Load the elements

		if ((eSurveyParts.BucketNames.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mBucketNames = new BucketNames(this);
			inXmlReader.ReadToFollowing("SBNs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mBucketNames.LoadFromXmlReader(innerReader, "SBN", inUseNames);
			mBucketNamesLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded BucketNames", mBucketNames.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.Attachments.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mAttachments = new Attachments(this);
			inXmlReader.ReadToFollowing("SATs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mAttachments.LoadFromXmlReader(innerReader, "SAT", inUseNames);
			mAttachmentsLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded Attachments", mAttachments.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.Scores.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mScores = new Scores(this);
			inXmlReader.ReadToFollowing("SSCOs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mScores
					.LoadFromXmlReader(innerReader, "SSCO",
							inUseNames);
			innerReader.Close();
			LogDuration("XML Loaded Scores", mScores.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		HashMap<Integer, ArrayList<ScorePart>> allScoreParts = null;
		if ((eSurveyParts.ScoreParts.getValue() & inWhatToRead) != 0) {
			inXmlReader.ReadToFollowing("SPs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			allScoreParts = SurveyXmlHelper.GetScoreScoreParts(innerReader,
					inUseNames);
			innerReader.Close();
		}
		ThrowInterrupted();
		ThrowInterrupted();
		if ((eSurveyParts.ChildSurveys.getValue() & inWhatToRead) != 0) {
			mChildSurveys = new ChildSurveys(this);
			inXmlReader.ReadToFollowing("CSs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mChildSurveys.LoadFromXmlReader(innerReader, "CS", inUseNames);
			mChildSurveysLoaded = true;
			innerReader.Close();

		}
		ThrowInterrupted();
		if ((eSurveyParts.SurveyScales.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mSurveyScales = new SurveyScales(this);
			inXmlReader.ReadToFollowing("SSCs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mSurveyScales.LoadFromXmlReader(innerReader, "SSC", inUseNames);
			innerReader.Close();
			LogDuration("XML Loaded SurveyScales", mSurveyScales.size(), startTime, startTimeSegment);

		}
		ThrowInterrupted();

		HashMap<Integer, ArrayList<QuestionAttachment>> allQuestionAttachments = null;
		if ((eSurveyParts.QuestionAttachments.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			inXmlReader.ReadToFollowing("QAs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			RefObject<Integer> count = new RefObject<Integer>(0);
			allQuestionAttachments = SurveyXmlHelper.GetQuestionAttachmentList(
					innerReader, inUseNames, count);
			innerReader.Close();
			LogDuration("XML Loaded QuestionAttachments", count.argvalue, startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.SurveyLanguages.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mSurveyLanguages = new SurveyLanguages(this);
			inXmlReader.ReadToFollowing("SLs");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mSurveyLanguages.LoadFromXmlReader(innerReader, "SL", inUseNames);
			mSurveyLanguagesLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded SurveyLanguages", mSurveyLanguages.size(), startTime, startTimeSegment);
		}
		ThrowInterrupted();

		if ((eSurveyParts.SurveyTexts.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			mSurveyTexts = new SurveyTexts(this);
			// Text caching is switched off in design mode.
			mSurveyTexts.setUseCache(!mDesignMode);
			inXmlReader.ReadToFollowing("STes");
			inXmlReader.ReadToFollowing("ElemStr");
			XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
			mSurveyTexts.LoadFromXmlReader(innerReader, "STe", inUseNames);
			mSurveyTextsLoaded = true;
			innerReader.Close();
			LogDuration("XML Loaded SurveyTexts", mSurveyTexts.size(), startTime, startTimeSegment);
		}

		if ((eSurveyParts.MetaBuckets.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			Hashtable<Integer, MetaBucket> allMetaBuckets = new Hashtable<Integer, MetaBucket>();
			LoadMetaBuckets(inXmlReader, inUseNames, allMetaBuckets);

			// SMBGs is optional. When it is missing, the meta buckets load with no groups
			// attached.
			if (inXmlReader.ReadToFollowing("SMBGs")) {
				Hashtable<Integer, ArrayList<MetaBucketGroup>> groups = new Hashtable<Integer, ArrayList<MetaBucketGroup>>();
				inXmlReader.ReadToFollowing("ElemStr");
				XmlReader innerReader = GZipHelper.elemToReader(inXmlReader);
				innerReader.ReadToFollowing("SMBGs");
				while (innerReader.ReadToFollowing("SMBG")) {
					MetaBucketGroup metaBucketGroup = new MetaBucketGroup();
					metaBucketGroup.LoadFromXmlReader(innerReader
									.ReadSubtree(), "SMBG", inUseNames);
					// Groups are bucketed by meta bucket ID. Groups whose ID matches no loaded
					// meta bucket are dropped below.
					if (!groups.containsKey(metaBucketGroup.getMetaBucketID())) {
						groups
								.put(metaBucketGroup.getMetaBucketID(),
										new ArrayList<MetaBucketGroup>());
					}
					groups.get(metaBucketGroup.getMetaBucketID()).add(
							metaBucketGroup);
				}
				innerReader.Close();
				for (Map.Entry<Integer, ArrayList<MetaBucketGroup>> kvp : groups
						.entrySet()) {
					if (allMetaBuckets.containsKey(kvp.getKey())) {
						MetaBucket bucket = allMetaBuckets.get(kvp.getKey());
						for (MetaBucketGroup group : kvp.getValue()) {
							bucket.getMetaBucketGroups().Add(group);
						}
					}
				}
			}
			LogDuration("XML Loaded MetaBuckets", allMetaBuckets.size(), startTime, startTimeSegment);
		}


		ThrowInterrupted();

		if ((eSurveyParts.Chapters.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			// The first chapter flagged as root is used. If none is flagged, no chapters are
			// linked and mRootChapter keeps its previous value.
			Chapter rootChapter = null;
			for (Chapter chapter : allChapters) {
				if (chapter.getIsRoot()) {
					rootChapter = chapter;
					break;
				}
			}
			if (rootChapter != null) {
				rootChapter.setSurveyID(mID);
				mRootChapter = rootChapter;
				mRootChapter.mSurvey = this;
				for (Chapter chapter : allChapters) {
					ThrowInterrupted();
					chapter.InitChapters();
					int chapterID = chapter.mID;
					for (Chapter insideChapter : allChapters) {
						// Chapters with parent ID 0 are attached to the root chapter. The others
						// go under the chapter whose mID matches their mParentID. The nested loop
						// makes this quadratic in the number of chapters; for example, 200
						// chapters take 40,000 comparisons.
						if (insideChapter.mParentID == chapterID) {
							if (chapterID == 0) {
								mRootChapter.getChapters().Add(insideChapter);
								insideChapter.setSurveyID(mID);
							} else {
								chapter.getChapters().Add(insideChapter);
								insideChapter.setSurveyID(mID);
							}
						}
					}

				}
			}
			LogDuration("XML Constructed Chapters", -1 , startTime, startTimeSegment);
		}
		// Scales are linked before questions because questions without their own answers or topics
		// copy them from their scale.
		if ((eSurveyParts.SurveyScales.getValue() & inWhatToRead) != 0) {
			int count = 0;
			Date startTimeSegment = new Date();
			for (SurveyScale scale : mSurveyScales) {
				ThrowInterrupted();
				scale.InitAnswers();
				if ((eSurveyParts.Answers.getValue() & inWhatToRead) != 0) {
					if (allScaleAnswers.containsKey(scale.getScaleID())) {
						ArrayList<Answer> list = new ArrayList<Answer>();
						Comparator<Answer> comp = scale.getAnswers()
								.GetComparer();
						for (Answer answer : allScaleAnswers.get(scale
								.getScaleID())) {
							// Only answers flagged as scale answers are added to the scale.
							if (answer.getIsScale()) {
								// Without a comparator, answers keep their document order. With
								// one, they are collected, sorted and then added.
								if (comp == null)
									scale.getAnswers().Add(answer);
								else {
									list.add(answer);
								}
							}
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (Answer a : list) {
								scale.getAnswers().Add(a);
							}
						}

						// Counts only the answers that went through the sorted list.
						count += list.size();
					}
				}
			}
			LogDuration("XML Constructed SurveyScales", count , startTime, startTimeSegment);
			mSurveyScalesLoaded = true;
		}

		if ((eSurveyParts.Questions.getValue() & inWhatToRead) != 0) {
			Date startTimeSegment = new Date();
			for (Question question : mQuestions) {
				ThrowInterrupted();
				question.setSurvey(this);
				question.InitAnswers();
				question.InitTopics();
				question.InitQuestionAttachments();
				if ((eSurveyParts.Answers.getValue() & inWhatToRead) != 0) {
					if (allQuestionAnswers.containsKey(question.getID())) {
						ArrayList<Answer> list = new ArrayList<Answer>();
						Comparator<Answer> comp = question.getAnswers()
								.GetComparer();
						for (Answer answer : allQuestionAnswers.get(question
								.getID())) {
							if (comp == null)
								question.GetRealAnswers().Add(answer);
							else
								list.add(answer);
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (Answer a : list) {
								question.GetRealAnswers().Add(a);
							}
						}
					} else if (question.getScaleID() > 0) {
						// The scale's answers are cloned so each question holds its own collection
						// rather than sharing the scale's.
						question.setAnswers((Answers) mSurveyScales
								.GetScaleByID(question.getScaleID())
								.getAnswers().clone());
					}
				}
				if ((eSurveyParts.Topics.getValue() & inWhatToRead) != 0) {
					if (allTopics.containsKey(question.getID())) {
						ArrayList<Topic> list = new ArrayList<Topic>();
						Comparator<Topic> comp = question.getTopics()
								.GetComparer();
						for (Topic topic : allTopics.get(question.getID())) {
							if (comp == null)
								question.GetRealTopics().Add(topic);
							else
								list.add(topic);
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (Topic t : list) {
								question.GetRealTopics().Add(t);
							}
						}
					} else if (question.getTopicScaleID() > 0) {
						question
								.setTopics((Topics) mSurveyScales.GetScaleByID(
										question.getTopicScaleID()).getTopics()
										.clone());
					}
				}

				if ((eSurveyParts.QuestionAttachments.getValue() & inWhatToRead) != 0) {
					if (allQuestionAttachments.containsKey(question.getID())) {

						ArrayList<QuestionAttachment> list = new ArrayList<QuestionAttachment>();
						Comparator comp = question.getQuestionAttachments()
								.GetComparer();
						for (QuestionAttachment attachment : allQuestionAttachments
								.get(question.getID())) {
							if (comp == null) {
								question.getQuestionAttachments().Add(
										attachment);
							} else {
								list.add(attachment);
							}
						}
						if (comp != null) {
							Collections.sort(list, comp);
							for (QuestionAttachment q : list) {
								question.getQuestionAttachments().Add(q);
							}
						}
					}
				}

			}
			LogDuration("XML Constructed Questions", -1, startTime, startTimeSegment);
			// The flag is set only after all questions are linked. An interrupt part-way through
			// leaves it false.
			mQuestionsLoaded = true;
		}
		if ((eSurveyParts.Scores.getValue() & inWhatToRead) != 0) {
			for (Score score : mScores) {
				score.InitScoreParts();
				if ((eSurveyParts.ScoreParts.getValue() & inWhatToRead) != 0) {
					if (allScoreParts.containsKey(score.getScoreID())) {
						for (ScorePart scorePart : allScoreParts.get(score
								.getScoreID())) {
							// Each part is stamped with the ID of the score it is attached to.
							scorePart.setScoreID(score.getScoreID());
							score.getScoreParts().Add(scorePart);
						}
					}
				}
			}
			mScoresLoaded = true;
		}

		 Logger.AddDebugTrace("XML Loading Done %1$s",	(Utils.TimeSpanFromMilliSeconds(  (new Date()).getTime() - startTime.getTime() )));

	}


}
