/*
 * Computes a subject's scores from a survey's score tree and the subject's answers. Init first
 * adds derived scores to the survey's Scores collection. These are per-chapter copies of the root
 * score tree, plus either per-category temp scores or a root score rebuilt from chapter copies.
 * Init then orders the non-QA scores so every child score comes before its parents, and keeps the
 * largest possible score as an upper bound. CalcSubjectScores walks that order and computes each
 * score as a weighted average of question values and child score results. It applies answer-driven
 * bonuses and weight changes, clamps the result and adds SubjectScore records to the subject. Init
 * must succeed before CalcSubjectScores, and only the first Init call on an instance has any
 * effect.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreModel {

	/**
	 * Dependency order built by InitScoresOrder: each score appears after all its Score-type
	 * children; null until Init runs with loaded scores.
	 */
	private ArrayList<Score> mScoresCalculateOrder = null;
	private Scores mSurveyScores = null;
	private Survey mSurvey = null;
	/**
	 * Largest GetMaxScore among the ordered scores; every computed score is clamped to it.
	 */
	private double mMaxScore;
	private double mMinScore = 0;
	/**
	 * ID of the survey's root score, or -1 when there is none; subject-wide bonuses are keyed by
	 * it.
	 */
	private int mRootScoreID;

	/**
	 * Create temp scores for chapters that has valid score catagories 
	 */
	public static boolean CreateChapterScores(Survey inSurvey) {
		// Each call builds and adds a fresh set of chapter scores, so calling it twice adds a
		// second set. The result is true whenever any scoring chapter exists, even when the root
		// score is null and nothing was built.
		boolean retVal = false;
		Chapter[] chapters = inSurvey.getRootChapter().GetAllScoringChapters();
		if (inSurvey.getRootScore() != null) {
			for (Chapter c: chapters) {
				ScoreModel.BuildScoresForChapter(inSurvey, c, inSurvey.getRootScore(), inSurvey.getScores());
			}
		}
		retVal = chapters.length > 0;
		return retVal;
	}

	/**
	 * Calculate the weighted average of the first QA score 
	 */
	public static double CalcQAScores(Survey inSurvey, Subject inSubject) {
		// NaN means there is no QA score or no part gave a usable value. Only the first QA score
		// is used, and only its Question parts can contribute, since a Score part leaves currVal
		// at -1. Example: active parts weighted 2 and 1 with values 4 and 7 give (8 + 7) / 3 = 5.
		double retVal = Double.NaN;
		Score[] qaCatScores = inSurvey.getScores().GetQAScores();
		if (qaCatScores != null && qaCatScores.length > 0) {
			Score sco = qaCatScores[0];
			double score = -1;
			double total = 0, totalWeight = 0;
			for (ScorePart p : sco.getScoreParts()) {
				if (!p.mNotActive) {
					double currVal = -1;
					if (p.getScorePartType() == eScorePartType.Question) {
						Question q = inSurvey.getQuestions().GetQuestionByID(p.getChildID());
						int scoreBonus = 0, subjectBonus = 0, questionWeight = 0, scoreWeight = 0;
						// The RefObjects are created inline and never read back, so answer bonuses
						// and weight changes do not affect the QA score.
						currVal = CalcQuestion(q, inSubject.getSubjectAnswers().GetAnswerByQuestionID(p.getChildID()), new RefObject<Integer>(scoreBonus), new RefObject<Integer>(subjectBonus),
								new RefObject<Integer>(questionWeight), new RefObject<Integer>(scoreWeight));

					}
					if (currVal != -1 && !Double.isNaN(currVal)) {
						total += p.getWeight() * currVal;
						totalWeight += p.getWeight();
					}

				}
			}
			if (totalWeight > 0) {
				score = total / totalWeight;
				retVal = score;
			}
		}
		return retVal;
	}

	// calculate and store the subject's scores
	public final boolean CalcSubjectScores(Subject inSubject) {
		boolean retVal = false;
		// Reads mSurvey and mScoresCalculateOrder, so Init must have run first. The result is true
		// also when the subject has no answers and nothing was computed.
		retVal = ScoreModel.CalculateScore(mMinScore, mMaxScore, mRootScoreID, inSubject, mSurvey.getQuestions(), mScoresCalculateOrder);
		if (retVal) {
			retVal = true;
		} else {
			retVal = false;
		}
		return retVal;
	}

	public final boolean Init(Survey inSurvey) {
		// Later calls find mSurvey set and return false; it is also false when scores are not
		// loaded or the score dependencies form a cycle.
		boolean retVal = false;
		if (mSurvey == null) {
			mSurvey = inSurvey;
			boolean bNoScores = mSurvey.getScoresIfLoaded() == null;
			if (!bNoScores) {
				mRootScoreID = mSurvey.getRootScore() != null ? mSurvey.getRootScore().getScoreID() : -1;

				// generate wide scores & order calculation of scores
				RefObject<Scores> refVar___0 = new RefObject<Scores>(mSurveyScores);
				ScoreModel.InitScores(inSurvey, inSurvey.getMainScoreIsFromSubScores(), inSurvey.getSubScoresAreFlat(), refVar___0);
				mSurveyScores = refVar___0.argvalue;
				RefObject<ArrayList<Score>> refVar___1 = new RefObject<ArrayList<Score>>(mScoresCalculateOrder);
				RefObject<Double> refVar___2 = new RefObject<Double>(mMaxScore);
				// Must follow InitScores, because the ordering has to include the derived scores
				// it added.
				retVal = ScoreModel.InitScoresOrder(mSurvey.getQuestions(), mSurveyScores, refVar___1, refVar___2);
				mScoresCalculateOrder = refVar___1.argvalue;
				mMaxScore = refVar___2.argvalue;
			}
		}
		return retVal;
	}

	/**
	 * Null until Init has run with loaded scores; when set, it is the survey's own Scores
	 * collection including the added temp scores.
	 */
	public final Scores GetScores() {
		return mSurveyScores;
	}

	private static void InitScores(Survey inSurvey, boolean inCalcMainScoreByChapter, boolean inFlattenChapterQuestions, RefObject<Scores> surveyScores) {
		// The survey's own collection is used, so every score added below changes the survey
		// itself.
		surveyScores.argvalue = inSurvey.getScores();
		Chapter[] chapters = inSurvey.getRootChapter().GetAllScoringChapters();
		if (chapters.length > 0 && inSurvey.getRootScore() != null) {
			for (Chapter c: chapters) {
				ScoreModel.BuildScoresForChapter(inSurvey, c, inSurvey.getRootScore(), surveyScores.argvalue);
			}
		}
		// Without the chapter flag, weighted-category questions are moved into temp "WIDE" scores
		// under the root. Otherwise the root's parts are replaced by links to the chapter copies
		// of the root score.
		if (!inCalcMainScoreByChapter) {
			ScoreModel.BuildCatScore(inSurvey, inSurvey.getRootScore(), surveyScores.argvalue);
		} else {
			Score rootScore = inSurvey.getRootScore();
			if ((rootScore != null)) {
				ArrayList<ScorePart> old = new ArrayList<ScorePart>();
				for (ScorePart sp: rootScore.getScoreParts()) {
					old.add(sp);
				}
				// After this the root holds only the temp parts added below, so a root with no
				// matching chapter copies has no parts at all.
				rootScore.getScoreParts().Clear();
				if (chapters.length > 0) {
					for (Score s: inSurvey.getScores()) {
						// Chapter copies carry their chapter's ID here; scores with -1 are
						// skipped.
						if ((s.mCatagoryID == -1)) {
							continue;
						}
						// Chapter copies are named "<chapter>-<score>", so a root named "Total"
						// picks "Service-Total" for chapter "Service". Any other score whose name
						// ends the same way also matches.
						if (s.getName().endsWith(rootScore.getName())) {
							ScorePart newP = new ScorePart(rootScore);
							newP.setChildID(s.getScoreID());
							newP.mTempPart = true;
							newP.setScorePartType(eScorePartType.Score);
							newP.setWeight(s.mCatagory.getCatWeight());
							rootScore.getScoreParts().Add(newP);
							if (inFlattenChapterQuestions) {
								// FlattenScore must run before Clear, because it reads the parts
								// that Clear removes; the returned list still holds those part
								// objects.
								ArrayList<ScorePart> scoreParts = ScoreModel.FlattenScore(inSurvey, surveyScores.argvalue, s);
								s.getScoreParts().Clear();
								for (ScorePart p: scoreParts) {
									newP = new ScorePart(s);
									newP.setChildID(p.getChildID());
									newP.mTempPart = true;
									newP.setScorePartType(eScorePartType.Question);
									newP.setWeight(p.getWeight());
									s.getScoreParts().Add(newP);
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Depth first: Score parts are replaced by the leaf parts of the child score, so only the leaf
	 * parts' own weights survive and the weights of the Score parts in between are dropped.
	 * Inactive parts are not filtered out.
	 */
	private static ArrayList<ScorePart> FlattenScore(Survey inSurvey, Scores surveyScores, Score inScore) {
		ArrayList<ScorePart> retVal = new ArrayList<ScorePart>();
		for (ScorePart p: inScore.getScoreParts()) {
			if (p.getScorePartType() == eScorePartType.Score) {
				retVal.addAll(ScoreModel.FlattenScore(inSurvey, surveyScores, surveyScores.GetScoreByID(p.getChildID())));
			} else {
				retVal.add(p);
			}
		}
		return retVal;
	}

	/**
	 * Returns the ID of the new copy, or -1 when it got no parts. Example: root Total has Q1
	 * (chapter A), Q2 (chapter B) and sub-score S with Q3 (chapter A). Chapter A yields "A-S" with
	 * Q3 and "A-Total" with Q1 and a link to A-S. Chapter B yields "B-Total" with Q2 only, because
	 * "B-S" is empty and is not added.
	 */
	private static int BuildScoresForChapter(Survey inSurvey, Chapter inChapter, Score inScore, Scores scores) {
		int retVal;
		Score scoreToAdd = new Score(inSurvey);
		scoreToAdd.setScoreID(inSurvey.GetNextScoreID());
		scoreToAdd.setReportName(inScore.getReportName());
		scoreToAdd.setIsRoot(inScore.getIsRoot());
		scoreToAdd.mOriginalScoreID = inScore.getScoreID();
		scoreToAdd.mCatagoryID = inChapter.getID();
		scoreToAdd.mCatagory = inChapter;
		scoreToAdd.mCatagoryName = inChapter.getReportCategory();
		scoreToAdd.setName(inChapter.getName() + "-" + inScore.getName());

		for (ScorePart p: inScore.getScoreParts()) {
			if (p.getScorePartType() == eScorePartType.Score) {
				Score sco = scores.GetScoreByID(p.getChildID());
				int newID = ScoreModel.BuildScoresForChapter(inSurvey, inChapter, sco, scores);
				if (newID != -1) {
					ScorePart newP = new ScorePart(scoreToAdd);
					newP.setChildID(newID);
					newP.mTempPart = true;
					newP.setScorePartType(p.getScorePartType());
					newP.setWeight(p.getWeight());
					scoreToAdd.getScoreParts().Add(newP);
				}
			} else {
				// Every part that is not a Score part is treated as a question ID.
				Question q = inSurvey.getQuestions().GetQuestionByID(p.getChildID());
				// Questions are kept only when their scoring chapter is this same Chapter object
				// (reference comparison).
				if (q.getScoringChapter() == inChapter) {
					ScorePart newP = new ScorePart(scoreToAdd);
					newP.mTempPart = true;
					newP.setChildID(q.getID());
					newP.setScorePartType(p.getScorePartType());
					newP.setWeight(p.getWeight());
					scoreToAdd.getScoreParts().Add(newP);
				}
			}
		}

		retVal = -1;
		// Child copies are added during the recursion above, so they enter the collection before
		// their parent copy.
		if (scoreToAdd.getScoreParts().size() > 0) {
			retVal = scoreToAdd.getScoreID();
			scores.Add(scoreToAdd);
		}
		return retVal;
	}

	/**
	 * Moves each active question part whose scoring chapter has a category weight into one temp
	 * "WIDE" score per chapter and deactivates the original part. Those temp scores are then
	 * linked back into inScore with the chapter's category weight. Example: root with Q1 and Q2 in
	 * weighted chapter A and Q3 in no chapter ends with Q3 plus one part pointing at "WIDE -
	 * A-<root>" holding Q1 and Q2.
	 */
	private static void BuildCatScore(Survey inSurvey, Score inScore, Scores surveyScores) {
		HashMap<Integer, Score> scoreCatToScore = new HashMap<Integer, Score>();
		if ((inScore != null)) {
			for (ScorePart p: inScore.getScoreParts()) {
				if (!p.mNotActive) {
					if (p.getScorePartType() == eScorePartType.Score) {
						Score sco = surveyScores.GetScoreByID(p.getChildID());
						// Only child scores without a category are descended into, so chapter
						// copies stay untouched.
						if (sco.mCatagoryID == -1) {
							ScoreModel.BuildCatScore(inSurvey, sco, surveyScores);
						}
					} else {
						Question q = inSurvey.getQuestions().GetQuestionByID(p.getChildID());
						Chapter scoring = q.getScoringChapter();
						if (scoring != null && scoring.getScoreCatHasWeight()) {
							Score catScore = scoreCatToScore.get(scoring.getID());
							if ((catScore == null)) {
								catScore = new Score(inSurvey);
								catScore.setScoreID(inSurvey.GetNextScoreID());
								catScore.setIsRoot(inScore.getIsRoot());
								catScore.mOriginalScoreID = inScore.getScoreID();
								catScore.mCatagoryID = scoring.getID();
								catScore.mCatagoryName = scoring.getReportCategory();
								catScore.mCatagory = scoring;
								catScore.setName(("WIDE - " + scoring.getName() + "-" + inScore.getName()));
								// Marked temp so CalculateScore computes it but adds no
								// SubjectScore for it.
								catScore.mTempScrore = true;
								surveyScores.Add(catScore);
								scoreCatToScore.put(scoring.getID(), catScore);
							}

							p.mNotActive = true;
							// question
							ScorePart sp = new ScorePart(catScore);
							sp.mTempPart = true;
							sp.setChildID(p.getChildID());
							sp.setFlags(p.getFlags());
							sp.setWeight(p.getWeight());
							sp.setScorePartType(eScorePartType.Question);
							catScore.getScoreParts().Add(sp);
						}
					}
				}
			}
			// The links are appended after the loop, so they are not visited by it and inScore's
			// part list is not changed while being iterated.
			for (Score s: scoreCatToScore.values()) {
				ScorePart sp = new ScorePart(inScore);
				sp.mTempPart = true;
				sp.setChildID(s.getScoreID());
				sp.setScorePartType(eScorePartType.Score);
				sp.setWeight(s.mCatagory.getCatWeight());
				inScore.getScoreParts().Add(sp);
			}

		}
	}

	/**
	 * Returns true only when every non-QA score could be placed. Each sweep places every remaining
	 * score whose Score-type children are already placed, and question parts never block. A sweep
	 * that places nothing marks a cycle and stops, leaving the blocked scores out of the order.
	 */
	private static boolean InitScoresOrder(Questions inQuestions, Scores inScores, RefObject<ArrayList<Score>> scoresCalculateOrder, RefObject<Double> outMaxScore) {
		scoresCalculateOrder.argvalue = new ArrayList<Score>();
		outMaxScore.argvalue = 0.0;
		boolean circle = false;
		try {
			HashMap<Integer, Score> ids = new HashMap<Integer, Score>();

			ArrayList<Score> list = new ArrayList<Score>();
			// QA scores are left out, so a non-QA score with a QA or unknown child never becomes
			// ready and the result is false.
			for (Score s: inScores.GetNonQAScores()) {
				list.add(s);
			}
			while (list.size() > 0 && !circle) {
				// going over all remaining score in loop
				int initCount = list.size();
				// Walking backwards lets a child later in the list be placed before its parent in
				// the same sweep. Example: [Total, S] places S at i=1, then Total at i=0, giving
				// [S, Total].
				for (int i = list.size() - 1; i >= 0; i--) {
					Score sco = list.get(i);
					boolean done = true;

					for (ScorePart prt: sco.getScoreParts()) {
						if (prt.getScorePartType() == eScorePartType.Score) {
							if (!ids.containsKey(prt.getChildID())) {
								done = false;
								break;
							}
						}
					}
					if (done) {
						// Kept as a single maximum over all scores; CalculateScore uses it as the
						// upper bound for every score.
						double currMaxScore = sco.GetMaxScore(inQuestions);
						if (currMaxScore > (outMaxScore).argvalue) {
							(outMaxScore).argvalue = currMaxScore;
						}
						ids.put(sco.getScoreID(), sco);
						(scoresCalculateOrder).argvalue.add(sco);
						list.remove(i);
					}
				}
				if (initCount == list.size()) {
					circle = true;
				} else {
					circle = false;
				}
			}
		} catch (java.lang.Exception e) {

		}
		return !circle;
	}

	private static void AddOrSet(HashMap<Integer, Integer> ioDic, int inKey, int inValue) {
		// Accumulates: an existing 2 plus inValue 3 stores 5.
		if (ioDic.containsKey(inKey)) {
			ioDic.put(inKey, (ioDic.get(inKey) + inValue));
		} else {
			ioDic.put(inKey, inValue);
		}
	}

	/**
	 * Calculate all 'real' score 
	 */
	private static boolean CalculateScore(double inMinScore, double inMaxScore, int inRootScoreID, Subject inSubject, Questions questions, ArrayList<Score> inScoreOrder) {
		// Returns true without adding any SubjectScore when the subject has no answers or
		// InitSubjectScores fails; it returns false only when an exception was logged. The order
		// must list children before parents, because a child's stored value is read when its
		// parent is computed.
		boolean retVal = false;
		try {
			// Score ID to computed value, where -1 means no value; parents skip such children.
			HashMap<Integer, Double> scores = new HashMap<Integer, Double>();
			// Caches each question's value, so a question shared by several scores is evaluated
			// once and its bonuses are counted once.
			HashMap<Integer, Double> questionScores = new HashMap<Integer, Double>();
			// boosts
			HashMap<Integer, Integer> scoreBoost = new HashMap<Integer, Integer>();
			// Weight added to a child score's part in its parent.
			HashMap<Integer, Integer> scoreWeightBoost = new HashMap<Integer, Integer>();
			// Weight added to every part that refers to that question.
			HashMap<Integer, Integer> questionWeightBoost = new HashMap<Integer, Integer>();

			if ((inSubject.getSubjectAnswers().size() > 0)) {
				if (inSubject.InitSubjectScores()) {
					for (Score sco: inScoreOrder) {
						double score = -1;
						boolean isValid = false;
						double total = 0, totalWeight = 0;
						for (ScorePart part: sco.getScoreParts()) {
							if (!part.mNotActive) {
								double currVal = -1;
								int partWeightInc = 0;
								if (part.getScorePartType() == eScorePartType.Score) {
									int childID = part.getChildID();
									if (scores.containsKey(childID)) {
										currVal = scores.get(childID);
									} else {
										currVal = -1;
									}
									if (scoreWeightBoost.containsKey(childID)) {
										partWeightInc = scoreWeightBoost.get(childID);
									}
								} else if (part.getScorePartType() == eScorePartType.Question) {
									// Bonuses are recorded only on the first evaluation, so
									// scoreBonus and scoreWeight go to the score that met the
									// question first.
									if ((!questionScores.containsKey(part.getChildID()))) {
										Question q = questions.GetQuestionByID(part.getChildID());
										int scoreBonus = 0, subjectBonus = 0, questionWeight = 0, scoreWeight = 0;
										RefObject<Integer> refVar___0 = new RefObject<Integer>(scoreBonus);
										RefObject<Integer> refVar___1 = new RefObject<Integer>(subjectBonus);
										RefObject<Integer> refVar___2 = new RefObject<Integer>(questionWeight);
										RefObject<Integer> refVar___3 = new RefObject<Integer>(scoreWeight);
										currVal = ScoreModel.CalcQuestion(q, inSubject.getSubjectAnswers().GetAnswerByQuestionID(part.getChildID()), refVar___0, refVar___1, refVar___2, refVar___3);
										scoreBonus = refVar___0.argvalue;
										subjectBonus = refVar___1.argvalue;
										questionWeight = refVar___2.argvalue;
										scoreWeight = refVar___3.argvalue;
										questionScores.put(part.getChildID(), currVal);
										if (subjectBonus != 0) {
											// Subject bonuses are added to the root score's final
											// value; with no root the key is -1.
											ScoreModel.AddOrSet(scoreBoost, inRootScoreID, subjectBonus);
										}
										if (scoreBonus != 0) {
											ScoreModel.AddOrSet(scoreBoost, part.getScoreID(), scoreBonus);
										}
										if (scoreWeight != 0) {
											ScoreModel.AddOrSet(scoreWeightBoost, part.getScoreID(), scoreWeight);
										}
										if (questionWeight != 0) {
											partWeightInc = questionWeight;
											ScoreModel.AddOrSet(questionWeightBoost, part.getChildID(), questionWeight);
										}
									} else {
										int childID = part.getChildID();
										currVal = questionScores.get(childID);
										if (questionWeightBoost.containsKey(childID)) {
											partWeightInc = questionWeightBoost.get(childID);
										}
									}
								}
								// -1 and NaN mean no value; such parts add neither value nor
								// weight.
								if (currVal != -1 && !Double.isNaN(currVal)) {
									double weight = part.getWeight();
									double newWeight = weight + partWeightInc;
									// Boosts can push a weight below zero; it is clamped so the
									// part then adds nothing. Example: weight 2 with boost -3
									// gives 0.
									newWeight = Math.max(newWeight, 0d);
									total += (newWeight * currVal);
									totalWeight += newWeight;
								}
							}
						}
						if (totalWeight > 0) {
							int partValueInc = 0;
							int scoreID = sco.getScoreID();
							if (scoreBoost.containsKey(scoreID)) {
								partValueInc = scoreBoost.get(scoreID);
							}
							// Example: values 80 (weight 1) and 60 (weight 3) give (80 + 180) / 4
							// = 65; a score boost of 5 makes 70, which is then clamped to [min,
							// max].
							score = partValueInc + total / totalWeight;
							score = Math.min(score, inMaxScore);
							score = Math.max(score, inMinScore);
							isValid = true;
						}
						// A score with no usable parts is stored as -1, so its parents ignore it.
						scores.put(sco.getScoreID(), score);
						// set score result
						if (!sco.mTempScrore) {
							SubjectScore sScore = new SubjectScore();
							// Chapter copies are reported under the ID of the score they were
							// copied from, plus the chapter's ID and category name.
							if (sco.mCatagoryID != -1) {
								// wide score
								sScore.setChapterID(sco.mCatagoryID);
								sScore.setScoreName(sco.mCatagoryName);
								sScore.setScoreID(sco.mOriginalScoreID);
							} else {
								sScore.setScoreID(sco.getScoreID());
							}
							sScore.setSubjectID(inSubject.getID());
							sScore.setScore(score);
							sScore.setIsValid(isValid);
							inSubject.getSubjectScores().Add(sScore);
						}
					}
				}
			}
			retVal = true;
		} catch (java.lang.Exception e) {
			Logger.LogException("ScoreModel::CalculateScore", e);

		}
		return retVal;
	}

	private static double CalcQuestion(Question inQuestion, SubjectAnswer inSubjectAnswer, RefObject<Integer> outScoreBonus, RefObject<Integer> outSubjectBonus, RefObject<Integer> outQuestionWeight, RefObject<Integer> outScoreWeight) {
		// Returns -1 for no value: when the question or answer is null, the answer is null, empty
		// or excluded from scoring, or no case sets a value. The four outputs are reset first, so
		// callers read zeros when no answer carries a bonus. Each case catches its own exceptions
		// and keeps the value set so far.
		double retVal = -1;
		int ans;
		int totalCount;
		Answer answer = null;
		boolean countNotAnswered = false;

		outScoreBonus.argvalue = 0;
		outSubjectBonus.argvalue = 0;
		outQuestionWeight.argvalue = 0;
		outScoreWeight.argvalue = 0;

		if ((inQuestion != null && inSubjectAnswer != null)) {
			if ((!inSubjectAnswer.getIsNullAnswer()) && (!inSubjectAnswer.IsEmpty()) && !inSubjectAnswer.getDoNotUseForScore()) {
				switch (inQuestion.getQuestionType()) {
				case eqtMultiSelect:
					try {
						Integer[] choices = inSubjectAnswer.getChoicesIDs().getUnsortedData();
						double score = 0;
						boolean hasScore = false;
						// Sums the scores of the chosen answers and ignores answers scored -1.
						// Example: 2 and 3 give 5; if every chosen answer is scored -1, the result
						// stays -1.
						for (int choice: choices) {
							RefObject<Answer> refAnswer = new RefObject<Answer>(answer);
							boolean found = inQuestion.getAnswers().FindByID(choice, inSubjectAnswer.getScaleID(), refAnswer) != -1;
							answer = refAnswer.argvalue;
							if (found) {
								if (answer.getScore() != -1) {
									score += answer.getScore();
									hasScore = true;
								}
								// Each answer's weight goes to exactly one of the four outputs,
								// chosen by its bonus kind.
								switch (answer.getScoreBonus()) {
								case SubjectBonus:
									outSubjectBonus.argvalue += answer.getWeight();
									break;
								case ScoreBonus:
									outScoreBonus.argvalue += answer.getWeight();
									break;
								case QuestionWeight:
									outQuestionWeight.argvalue += answer.getWeight();
									break;
								case ScoreWeight:
									outScoreWeight.argvalue += answer.getWeight();
									break;
								}
							}
						}
						if (hasScore) {
							retVal = score;
						}
					} catch (Exception e) {
					}
					break;
				case eqtNumeric:
					try {
						// Numeric, expression and scale answers give their value directly, without
						// scaling.
						retVal = inSubjectAnswer.getDecAnswer();
					} catch (Exception e) {
					}
					break;
				case eqtExpression:
					try {
						retVal = XMLConvert.MultiParseDouble(inSubjectAnswer.getTextAnswer());
					} catch (Exception e) {
					}
					break;
				case eqtScale:
					try {
						retVal = inSubjectAnswer.getNumAnswer();
					} catch (Exception e) {
					}
					break;

				case eqtAmerican:
					try {
						ans = inSubjectAnswer.getIDAnswer();
						RefObject<Answer> refAnswer = new RefObject<Answer>(answer);
						boolean found = inQuestion.getAnswers().FindByID(ans, inSubjectAnswer.getScaleID(), refAnswer) != -1;
						answer = refAnswer.argvalue;
						if (found) {
							// A found answer scored -1 still yields -1, so it counts as no value.
							retVal = answer.getScore();

							switch (answer.getScoreBonus()) {
							case SubjectBonus:
								outSubjectBonus.argvalue += answer.getWeight();
								break;
							case ScoreBonus:
								outScoreBonus.argvalue += answer.getWeight();
								break;
							case QuestionWeight:
								outQuestionWeight.argvalue += answer.getWeight();
								break;
							case ScoreWeight:
								outScoreWeight.argvalue += answer.getWeight();
								break;
							}
						} else {
							retVal = -1;
						}
					} catch (Exception e) {
					}

					break;

				case eqtMatrix:
					try {
						SubjectAnswer.Choices<Integer> choices = inSubjectAnswer.getChoicesNums();
						double totalScore = 0;
						totalCount = 0;
						// For each active topic, the chosen number itself is the value, weighted
						// by the topic's weight and averaged over the weights of the answered
						// topics. countNotAnswered is false, so unanswered topics are left out.
						// Example: weights 2 and 1 with choices 4 and 1 give (8 + 1) / 3 = 3.
						for (int i = 0; i < inQuestion.getTopics().size(); i++) {
							boolean counted = countNotAnswered;
							if (inQuestion.getTopics().get(i).getIsActive()) {
								ans = choices.GetProperChoice(inQuestion.getTopics().get(i), -1);
								if (ans > -1) {
									counted = true;
									totalScore += (inQuestion.getTopics().get(i).getWeight() * ans);
								}
								if (counted) {
									totalCount += inQuestion.getTopics().get(i).getWeight();
								}

							}
						}
						if (totalCount != 0) {
							retVal = totalScore / totalCount;

						}
					} catch (Exception e) {
					}

					break;

				case eqtMultiTopics:
					try {
						SubjectAnswer.Choices<Integer> choices = inSubjectAnswer.getChoicesIDs();
						double totalScore = 0;
						totalCount = 0;
						// Each active topic has one chosen answer ID; the found answer's score is
						// weighted by the topic's weight. A topic counts toward the divisor only
						// when its answer has a score other than -1.
						for (int i = 0; i < inQuestion.getTopics().size(); i++) {
							boolean counted = countNotAnswered;
							if (inQuestion.getTopics().get(i).getIsActive()) {
								ans = choices.GetProperChoice(inQuestion.getTopics().get(i), -1);
								if (ans != -1) {
									try {
										RefObject<Answer> refAnswer = new RefObject<Answer>(answer);
										boolean found = inQuestion.getAnswers().FindByID(ans, inSubjectAnswer.getScaleID(), refAnswer) != -1;
										answer = refAnswer.argvalue;
										if (found) {

											double currScore = answer.getScore();
											if (currScore != -1) {
												counted = true;
												totalScore += (inQuestion.getTopics().get(i).getWeight() * currScore);
											} else {
												counted = false;
											}

											switch (answer.getScoreBonus()) {
											case SubjectBonus:
												outSubjectBonus.argvalue += answer.getWeight();
												break;
											case ScoreBonus:
												outScoreBonus.argvalue += answer.getWeight();
												break;
											case QuestionWeight:
												outQuestionWeight.argvalue += answer.getWeight();
												break;
											case ScoreWeight:
												outScoreWeight.argvalue += answer.getWeight();
												break;
											}
										}
									} catch (java.lang.Exception e1) {
									}
								}
							}
							if (counted) {
								totalCount += inQuestion.getTopics().get(i).getWeight();
							}
						}
						if (totalCount != 0) {
							retVal = totalScore / totalCount;
						}
					} catch (Exception e) {
					}

					break;

				case eqtMultiTopicsSelect:

					try {
						SubjectAnswer.Choices<Integer[]> topics = inSubjectAnswer.getChoicesMultiIDs();
						double totalScore = 0;
						totalCount = 0;
						RefObject<Answer> outAnswer = new RefObject<Answer>(null);
						// Each active topic may hold several answers; their scores are summed and
						// then weighted by the topic's weight. Example: a topic of weight 2 with
						// answers scored 1 and 3 adds 8 to the total and 2 to the divisor.
						for (int i = 0; i < inQuestion.getTopics().getCount(); i++) {
							boolean counted = countNotAnswered;
							Topic topic = inQuestion.getTopics().get(i);
							if (topic.getIsActive()) {
								Integer[] choices = topics.GetProperChoice(topic, null, new RefObject<Integer>(null));
								double scoresSum = 0;
								if (choices != null) {
									for (int currAns: choices) {
										try {
											// outAnswer is reused across lookups and is read only
											// when FindByID reports a match.
											if (inQuestion.getAnswers().FindByID(currAns, inSubjectAnswer.getScaleID(), outAnswer) != -1) {
												double currScore = outAnswer.argvalue.getScore();
												if (currScore != -1) {
													counted = true;
													scoresSum += currScore;
												}
												switch (outAnswer.argvalue.getScoreBonus()) {
												case SubjectBonus:
													outSubjectBonus.argvalue += outAnswer.argvalue.getWeight();
													break;
												case ScoreBonus:
													outScoreBonus.argvalue += outAnswer.argvalue.getWeight();
													break;
												case QuestionWeight:
													outQuestionWeight.argvalue += outAnswer.argvalue.getWeight();
													break;
												case ScoreWeight:
													outScoreWeight.argvalue += outAnswer.argvalue.getWeight();
													break;
												}

											}
										} catch (java.lang.Exception e1) {
										}
									}

									if (counted) {
										totalScore += (topic.getWeight() * scoresSum);
									}
								}
							}

							if (counted) {
								totalCount += topic.getWeight();
							}
						}
						if (totalCount != 0) {
							retVal = totalScore / totalCount;
						}
					} catch (Exception e1) {
					}

					break;
				}
			}
		}
		return retVal;
	}
}
