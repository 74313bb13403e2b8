package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.BucketDependency;
import jaltadex.zenrimex.logic.BucketName;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.MetaBucket;
import jaltadex.zenrimex.logic.MetaBucketsHelper;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyLanguage;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectFinishedBy;
import jaltadex.zenrimex.managers.SubjectLogManager;
import jaltadex.zenrimex.userlogic.interfaces.IDependencies;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedActionType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaExceedType;
import jaltadex.zenrimex.userlogic.interfaces.eQuotaFilledResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract public class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {

	protected HashMap<Integer, InstanceBucket> mBucketIDtoBucket;
	protected StringBuilder mSurveyLoadIssues = null;
	protected Subject mCurrSubject = null;
	protected Survey mSurvey = null;
	private IRequestRenderPage mRequestRenderPage;
	protected ArrayList mQuestions = new ArrayList();
	protected ArrayList mSelectedQuestions = new ArrayList();
	private IUserLogic mUserLogic = null;
	protected List<InstanceBucket> mBuckets = null;
	protected HashMap<Integer, ArrayList<BucketName>> mBucketQuestions = null;
	protected HashMap<Integer, Boolean> mBucketResults = null;
	protected HashMap<Integer, ArrayList<BucketDependency>> mBucketIDtoBucketDependencies = null;

	/**
	 * Maps each question index to the buckets that depend on it. The maps stay null unless both
	 * buckets and user logic are set.
	 */
	private void BuildBucketQuestions() {
		if (mBuckets != null && mUserLogic != null) {
			mBucketResults = new HashMap<Integer, Boolean>(mBuckets.size());
			mBucketQuestions = new HashMap<Integer, ArrayList<BucketName>>();
			mBucketIDtoBucketDependencies = new HashMap<Integer, ArrayList<BucketDependency>>();
			// Iterate over buckets
			MetaBucketsHelper metaBucketsHelper = new MetaBucketsHelper(mSurvey);

			for (BucketName bucketName : mSurvey.getBucketNames()) {
				// Advanced quotas need a hash. Without one, dependencies come from user logic.
				if (mSurvey.getEffectiveUseAdvancedQuotas()
						&& !DotNetToJavaStringHelper.isNullOrEmpty(bucketName.getHash())) {
					try {
						// Advanced quotas
						ArrayList<Integer> indicesList = new ArrayList<Integer>();
						mBucketIDtoBucketDependencies.put(bucketName.getBucketID(), MetaBucket.GetBucketDependencies(mSurvey, bucketName.getHash(),
								metaBucketsHelper, indicesList));
						HandeBucketIndices(bucketName, Utils.ToIntArray(indicesList));
					} catch (Exception ex) {
						mSurveyLoadIssues.append(String.format("Error loading quota, ID[%1$s], Name[%2$s], Exception[%3$s]\n", bucketName
								.getBucketID(), bucketName.getName(), Utils.GetExceptionMessage(ex)));
					}

				} else {
					IDependencies qdepends = mUserLogic.GetBucketDependencies(bucketName.getBucketID());
					if (qdepends != null) {
						HandeBucketIndices(bucketName, qdepends.getQuestionIndices());
					}
				}
			}
		}
	}

	private void HandeBucketIndices(BucketName bucketName, int[] indices) {
		// A repeated index adds the bucket to that question's list once for each time it appears.
		if (indices != null && indices.length > 0) {
			for (int qidx : indices) {
				ArrayList<BucketName> bucketNameList = mBucketQuestions.get(qidx);
				if (bucketNameList == null) {
					bucketNameList = new ArrayList<BucketName>();
					mBucketQuestions.put(qidx, bucketNameList);
				}
				bucketNameList.add(bucketName);
			}

		}
	}

	// Methods

	public final String[] GetSelectedQuestionsTexts() {

		// Texts are in selection order, and every element must be an ExecuteQuestion.
		String[] texts = new String[mSelectedQuestions.size()];
		int i = 0;
		for (ExecuteQuestion ques : (ArrayList<ExecuteQuestion>) mSelectedQuestions) {
			texts[i++] = ques.getLogicQuestion().getTranslatedText();
		}

		return texts;
	}

	/**
	 * Returns null for a null bucket, and "" when no name is registered for its ID.
	 */
	public final String GetBucketName(InstanceBucket inBucket) {
		String retVal = null;
		if (inBucket != null) {
			retVal = inBucket.getName();
			if (DotNetToJavaStringHelper.isNullOrEmpty(retVal)) {
				// Fall back to the name registered for the bucket ID
				retVal = GetBucketNameByID(inBucket.getBucketID());
			}
		}
		return retVal;
	}

	public final String GetBucketNameByID(int inID) {
		String retVal = "";
		BucketName bn = mSurvey.getBucketNames().GetBucketNameByID(inID);
		if (bn != null) {
			retVal = bn.getName();
		}
		return retVal;
	}

	// Returns true if we have triggered a cancel or a filter
	public boolean HandleBucketQuestion(ExecuteQuestion inQuestion, RefObject<Integer> ioJumpInfo, IdxChangeEventArgs ioEventArgs,
			StringBuilder inSbLog, RefObject<Integer> outFilteredOut) {
		boolean retVal = false;
		outFilteredOut.argvalue = -1;
		// A question that is not a bucket question returns false without any checks. A null
		// question checks every bucket.
		if (inQuestion == null || inQuestion.getIsBucketQuestion()) {

			// On a question only the buckets depending on it are checked,
			// otherwise all buckets are checked
			ArrayList<BucketName> listOfBucketsToCheck;
			if (inQuestion != null) {
				listOfBucketsToCheck = mBucketQuestions.get(inQuestion.getActualIdx());
			} else {
				listOfBucketsToCheck = null;
			}

			List<InstanceBucket> exBuckets = CalcBuckets(listOfBucketsToCheck, inSbLog);

			// Handle Exceeds
			InstanceBucket.ExceedActionType handledExceed = InstanceBucket.ExceedActionType.None;
			if (exBuckets != null) {
				for (int i = 0; i < exBuckets.size(); i++) {
					InstanceBucket exBucket = exBuckets.get(i);
					String bucketName = GetBucketName(exBucket);
					InstanceBucket.ExceedActionType action = exBucket.getExceedAction();

					// Activate quota filled callback
					boolean goOn = true;
					try {
						eQuotaFilledResult qAction = CallOnQuotaFilled(inQuestion, exBucket, bucketName);
						// A non-Default result from the callback replaces the configured action
						// and skips the default exceed handling below. Any result other than
						// Filter or Cancel becomes None.
						if (qAction != eQuotaFilledResult.Default) {
							// The action has changed
							goOn = false;
							try {
								String msg = String.format(
										"Quota Action Changed: BucketName[%1$s], BucketID[%2$s], Former Action[%3$s], New Action[%4$s]",
										bucketName, exBucket.getBucketID(), exBucket.getExceedAction(), qAction);
								DoEmulatorMessage(msg);
								// Add log
								SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.QuotaActionChanged, this,
										getCurrentSubject(), msg);
							} catch (Exception e) {

							}

							action = InstanceBucket.ExceedActionType.None;
							switch (qAction) {
							case Filter:
								action = InstanceBucket.ExceedActionType.Filter;
								break;
							case Cancel:
								action = InstanceBucket.ExceedActionType.Cancel;
								break;
							}

							retVal |= HandleExceedAction(action, inQuestion, ioJumpInfo, ioEventArgs, exBucket, true, inSbLog,
									outFilteredOut);
						}
					} catch (Exception ex) {
						Logger.LogError(R.string.ERROR_EE037E, Utils.GetException(ex));
					}

					if (ioEventArgs != null) {
						// Only the most important action across all exceeded buckets fills the
						// event args.
						if (action.IsMoreImportant(handledExceed)) {
							handledExceed = action;
							ioEventArgs.setQuotaName(bucketName);
							// Positional indices are not in argument order. %1 is the action, %2
							// the target, %3 the ID, %4 the current count, and %5 the target minus
							// the current count.
							ioEventArgs.setQuotaDetails(String
									.format(
											"BucketID[%3$s], ServerCount[%4$s], LocalCount[%5$s], Target[%2$s], ExceedAction[%1$s]",
											eQuotaExceedActionType.forValue(action.getValue()), exBucket.getCountTarget(), exBucket
													.getBucketID(), exBucket.getCountCurr(),
											exBucket.getCountTarget() - exBucket.getCountCurr()));
						}
					}

					if (goOn) {
						// Only ExceedExceed shows a message or takes an action.
						switch (exBucket.getExceed()) {
						case ExceedTarget:
							// We don't do anything as yet
							break;
						case ExceedExceed:
							// Display the bucket's own message if one is specified,
							// otherwise the default quota string with the quota name
							if (inQuestion != null || mSurvey.getRunAsDimensions()) {
								if (exBucket.getExceedAction().IsMoreImportant(handledExceed)) {

									String error = null;
									try {
										error = mSurvey.GetTranslatedBucketMessage(exBucket.getBucketID(), null);
									} catch (Exception e2) {
										Logger.LogError(R.string.ERROR_EE036E, Utils.GetException(e2));
									}
									boolean nonDefaultMessage = false;
									// A blank or whitespace-only bucket message falls back to the
									// default string formatted with the bucket name.
									if (!DotNetToJavaStringHelper.isNullOrEmpty(error)
											&& !DotNetToJavaStringHelper.stringsEqual(error.trim(), "")) {
										nonDefaultMessage = true;
									} else {
										error = GetEEString(eExecuteEngineStrings.EEQuotaExceeded);
										try {
											error = String.format(error, new Object[] { bucketName });
										} catch (Exception e3) {
											Logger.LogError(R.string.ERROR_EE035E, Utils.GetException(e3));
											inQuestion.UpdateErrorMsg(error);
										}
									}

									// Event args take the message before the question does.
									if (ioEventArgs != null) {
										ioEventArgs.setMessage(error);
										ioEventArgs.setNonDefaultMessage(nonDefaultMessage);
									} else if (inQuestion != null) {
										inQuestion.UpdateErrorMsg(error);
									}
								}
							}

							retVal |= HandleExceedAction(exBucket.getExceedAction(), inQuestion, ioJumpInfo, ioEventArgs, exBucket, false,
									inSbLog, outFilteredOut);
							break;
						}
					}
				}
			}
		}
		return retVal;

	}

	private boolean HandleExceedAction(InstanceBucket.ExceedActionType inAction, ExecuteQuestion inQuestion,
			RefObject<Integer> ioJumpInfo, IdxChangeEventArgs ioEventArgs, InstanceBucket exBucket, boolean inChangeEventArgs,
			StringBuilder inSbLog, RefObject<Integer> outFilteredOut) {

		boolean retVal = false;
		// Stays -1 unless the action is Filter or Cancel.
		outFilteredOut.argvalue = -1;

		// A returned or stopped subject is filtered instead of canceled, but is still flagged as
		// canceled.
		if (inAction == InstanceBucket.ExceedActionType.Cancel && ShouldIgnoreCancelWhenReturned()) {
			if (inSbLog != null) {
				inSbLog.append("Quota Cancel changed to Filter due to subject being Returned to Surveyor or was Uploaded as Stopped");
			}
			mCurrSubject.setWasCanceled(true);
			inAction = InstanceBucket.ExceedActionType.Filter;
			ioJumpInfo.argvalue = -4;
		}

		switch (inAction) {
		case Filter:
		case Cancel:
			if (ioEventArgs != null) {
				ioEventArgs.setQuotaFullCancelOrFilter(true);
			}
			// A pending cancel (-3) is never overwritten
			if (ioJumpInfo.argvalue == -3) {
				if (inAction == InstanceBucket.ExceedActionType.Cancel) {
					if (inChangeEventArgs && ioEventArgs != null) {
						ioEventArgs.setDoNotShowAnyMessage(true);
					}
					retVal = true;
				}
				break;
			}

			if (inChangeEventArgs && ioEventArgs != null) {
				ioEventArgs.setDoNotShowAnyMessage(true);
			}

			retVal = true;
			if (inAction == InstanceBucket.ExceedActionType.Cancel) {
				ioJumpInfo.argvalue = -3;
			} else {
				ioJumpInfo.argvalue = -4;
				mCurrSubject.setFilteredByQuota(true);
			}
			mCurrSubject.setFinishBy(eSubjectFinishedBy.FinishByQuota);
			mCurrSubject.setExceededQuota(exBucket.getBucketID());
			// Filtered-out position: the question ID, else the first dependency of an advanced
			// quota, else the first question index from user logic, else the last question on the
			// page. 9999999 means none was found and 9999998 means the lookup failed.
			try {
				if (inQuestion != null) {
					outFilteredOut.argvalue = inQuestion.getID();
				} else {
					if (mSurvey.getEffectiveUseAdvancedQuotas()
							&& mBucketIDtoBucketDependencies.containsKey(exBucket.getBucketID())) {
						outFilteredOut.argvalue = mBucketIDtoBucketDependencies.get(exBucket.getBucketID()).get(0).Question.getID();
					} else {
						if (getLastQuesInCurrPage() == null && mUserLogic != null) {
							IDependencies qdepends = mUserLogic.GetBucketDependencies(exBucket.getBucketID());

							if (qdepends != null && qdepends.getQuestionIndices() != null && qdepends.getQuestionIndices().length > 0) {
								outFilteredOut.argvalue = qdepends.getQuestionIndices()[0];
							} else {
								outFilteredOut.argvalue = getLastQuesInCurrPage() != null ? getLastQuesInCurrPage().getID() : 9999999;
							}
						} else {
							outFilteredOut.argvalue = getLastQuesInCurrPage() != null ? getLastQuesInCurrPage().getID() : 9999999;
						}
					}
				}
			} catch (Exception ee) {
				DoEmulatorMessage("Error finding FilteredOut/CanceledOut " + ee.toString());
				outFilteredOut.argvalue = 9999998;
			}
			break;
		}
		return retVal;
	}

	protected eQuotaFilledResult CallOnQuotaFilled(ExecuteQuestion inQuestion, InstanceBucket exBucket, String bucketName) {
		return mUserLogic.OnQuotaFilled(bucketName, exBucket.getBucketID(),
				eQuotaExceedActionType.forValue(exBucket.getExceedAction().getValue()),
				eQuotaExceedType.forValue(exBucket.getExceed().getValue()),
				inQuestion == null ? -1 : inQuestion.getmIdx() + 1);
	}

	public void OnRequestRenderPage() {
		OnRequestRenderPage(-1);
	}

	public void OnRequestRenderPage(int inScrollToQID) {
		if (mRequestRenderPage != null)
			mRequestRenderPage.RequestRenderPage(inScrollToQID);
	}
	
	public void OnRequestAdvance() {
		if (mRequestRenderPage != null)
			mRequestRenderPage.RequestAdvance();
	}

	private int CalcBucket(Object inCX, int inBucketID) {
		int retVal;
		// A meta bucket counts only when every dependency has a valid answer that matches. The
		// first miss or any exception gives 0.
		if (mSurvey.getEffectiveUseAdvancedQuotas() && mBucketIDtoBucketDependencies.containsKey(inBucketID)) {
			// CalcBucket for meta bucket
			boolean bRes = true;
			try {
				ArrayList<BucketDependency> dependencies = mBucketIDtoBucketDependencies.get(inBucketID);
				for (int i = 0; i < dependencies.size() && bRes; i++) {
					ExecuteQuestion eq = GetQuestionByID(dependencies.get(i).Question.getID());
					if (eq != null && ValidateSubjectAnswer(eq.getCurrSubjectAnswer(), false)) {
						bRes = MetaBucket.CalcBucket(dependencies.get(i), eq.getCurrSubjectAnswer());
					} else {
						bRes = false;
					}
				}
			} catch (Exception e) {
				bRes = false;
			}
			retVal = bRes ? 1 : 0;
		} else {
			retVal = mUserLogic.CalcBucket(inCX, inBucketID);
		}

		return retVal;
	}


	protected final List<InstanceBucket> CalcBuckets(ArrayList<BucketName> inBuckets, StringBuilder inSbLog) {
		List<InstanceBucket> list = new ArrayList<InstanceBucket>();

		if (mBuckets != null) {
			Boolean bContain = false;
			if (inBuckets == null) {
				inBuckets = new ArrayList<BucketName>(mSurvey.getBucketNames());
			}

			mBuckets.size();

			// Every CalcBucket call in the loop must run between ContextEnter and ContextExit with
			// the same context.
			Object cx = mUserLogic.ContextEnter();
			final boolean ignoreQuota = (getCurrentSubject().getIsReturned() && mSurvey.getQuotasRemainWithOriginalSurveyor() && getCurrentSubject()
					.getNotOriginalSurveyor());
			for (BucketName bn : inBuckets) {
				boolean add = false;
				Boolean oldQuota = false;
				// The result from the previous pass is kept so that fill and release are logged
				// only when the state changes.
				Boolean temp = mBucketResults.get(bn.getBucketID());
				if (temp != null) {
					oldQuota = temp;
				}
				// A bucket without an instance is evaluated as a zero-target bucket.
				InstanceBucket currBucket = mBucketIDtoBucket.get(bn.getBucketID());
				if (currBucket == null) {
					// Generate a zero target bucket
					currBucket = GetBucketTargetZero(bn);
				}
				int calcResult = CalcBucket(cx, currBucket.getBucketID());
				mBucketResults.put(currBucket.getBucketID(), calcResult > 0);
				if (calcResult > 0) {
					if (inSbLog != null && !oldQuota) {
						inSbLog.append(String.format(
								"    Quota was filled: Bucket[%1$s], Name[%2$s], Exceed Action[%3$s], Ignored due to survey flag[%4$s]",
								currBucket.getBucketID(), GetBucketName(currBucket), currBucket.getExceedAction(), ignoreQuota));
					}
					// An ignored quota keeps its previous result and is never returned as
					// exceeded.
					if (ignoreQuota) {
						// The quota is ignored, so keep the previous result
						mBucketResults.put(currBucket.getBucketID(), oldQuota);
						continue;
					}
					int bucketCount = currBucket.getCountCurr()
							+ GetBucketCount(currBucket.getBucketID(), mCurrSubject.getID());

					// Counts this subject as the next one. With target 10, server count 7 and
					// local count 2, 9 + 1 = 10 is not over target; with local count 3, 11 > 10
					// sets ExceedTarget.
					if (bucketCount + 1 > currBucket.getCountTarget()) {
						currBucket.setExceed(InstanceBucket.ExceedType.ExceedTarget);
						add = true;
					}
					// Checked after ExceedTarget so it overrides it. With target 10 and exceed 2,
					// a total of 13 > 12 gives ExceedExceed. Only buckets over at least the target
					// are returned.
					if (bucketCount + 1 > (currBucket.getCountTarget() + currBucket.getCountExceed())) {
						currBucket.setExceed(InstanceBucket.ExceedType.ExceedExceed);
						add = true;
					}
					if (inSbLog != null && !oldQuota) {
						inSbLog.append(String.format(", Quota ServerCount[%1$s], LocalCount[%2$s], Total[%3$s/%4$s] \n", currBucket
								.getCountCurr(), bucketCount - currBucket.getCountCurr() + 1, bucketCount + 1, currBucket.getCountTarget()));
					}
					if (add) {
						list.add(currBucket);
					}
				} else {
					// We check if a bucket was filled, but is no longer filled
					if (oldQuota) {
						// No longer filled
						try {
							if (inSbLog != null) {
								inSbLog.append(String.format(
										"    Quota was released: Bucket[%1$s], Name[%2$s], Ignored due to survey flag[%3$s]", currBucket
												.getBucketID(), GetBucketName(currBucket), ignoreQuota));
								int bucketCount = currBucket.getCountCurr()
										+ GetBucketCount(currBucket.getBucketID(), mCurrSubject.getID());
								inSbLog.append(String.format(
										", New Quota ServerCount[%1$s], LocalCount[%2$s], Total[%3$s/%4$s] \n", currBucket.getCountCurr(),
										bucketCount - currBucket.getCountCurr(), bucketCount, currBucket.getCountTarget()));
							}
							// A returned subject keeps the quota it already held
							// when quotas remain with the original surveyor
							if (getCurrentSubject().getIsReturned() && mSurvey.getQuotasRemainWithOriginalSurveyor()) {
								mBucketResults.put(currBucket.getBucketID(), true);
							}

						} catch (Exception e) {
						}
					}
				}
			}
			mUserLogic.ContextExit(cx);
		}
		// Callers test for null, never for an empty list.
		if (list.isEmpty()) {
			list = null;
		}
		return list;
	}

	public final boolean IsQuestionInBuckets(ExecuteQuestion inQuestion) {
		boolean retVal = false;
		// Returns false until the bucket maps are built.
		if (mBuckets != null && mBucketQuestions != null) {
			retVal = mBucketQuestions.containsKey(inQuestion.getActualIdx());
		}
		return retVal;
	}

	public void SetCurrentLanguage(int inCurrLangID) {
		if (mSurvey.SetCurrentLanguageByID(inCurrLangID)) {
			// Set Last used language string
			getCurrentSubject().getCustomColumns().SetString(SubjectCustomColumns.eColumns.LastUsedLanguage, getLangInfo());
			DoEmulatorMessage(String.format("Setting Language to {%1$s}", getCurrentSubject().getCustomColumns().GetString(
					SubjectCustomColumns.eColumns.LastUsedLanguage)));
		}
		// Display texts are reset even when the language was not changed.
		for (ExecuteQuestion eq : (ArrayList<ExecuteQuestion>) mQuestions) {
			eq.ResetDisplayTexts();
		}
	}

	private String getLangInfo() {
		// Gives "Name[code]", or "Default" when no language is set.
		return (mSurvey.getCurrentLanguage() != null ? String.format("%1$s[%2$s]", mSurvey.getCurrentLanguage().getName(), mSurvey
				.getCurrentLanguage().getLangNetCode()) : "Default");
	}

	private int mExtendScreenCurrentLangugeID = -1;
	private boolean mExtendScreenLanguageChangedFromUL = false;
	SurveyLanguage mExtendScreenCurrLang = null;

	public SurveyLanguage getExtendScreenCurrentLanguge() {
		// The language is looked up lazily and cached until the ID changes.
		if (mExtendScreenCurrentLangugeID != -1 && mExtendScreenCurrLang == null) {
			mExtendScreenCurrLang = mSurvey.getSurveyLanguages().GetByID(mExtendScreenCurrentLangugeID);
		}
		return mExtendScreenCurrLang;
	}

	public void SetExtendScreenCurrentLanguage(int inCurrLangID, boolean inFromUL) {
		SurveyLanguage sl = mSurvey.getSurveyLanguages().GetByID(inCurrLangID);
		// An unknown or inactive language is ignored. After user logic has set a language, only
		// user logic can change it.
		if (sl != null && sl.getIsActive() && (!mExtendScreenLanguageChangedFromUL || inFromUL)) {
			mExtendScreenCurrentLangugeID = inCurrLangID;
			mExtendScreenCurrLang = null;
		}
		// Set even when the requested language was ignored.
		if (inFromUL) {
			mExtendScreenLanguageChangedFromUL = true;
		}
	}

	public int getExtendScreenCurrentLanguageID() {
		return mExtendScreenCurrentLangugeID;
	}

	@Override
	public final boolean IsDefaultLanguage() {
		// When no current language is set, it counts as the default.
		return (mSurvey.getCurrentLanguage() == null ? true : mSurvey.getCurrentLanguage().getIsDefault());
	}

}
