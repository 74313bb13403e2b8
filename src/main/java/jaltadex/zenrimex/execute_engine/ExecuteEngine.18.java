package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.BucketName;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.ChildSurvey;
import jaltadex.zenrimex.logic.GPSUtils;
import jaltadex.zenrimex.logic.GPSUtilsBase;
import jaltadex.zenrimex.logic.GPSUtilsBase.eValues;
import jaltadex.zenrimex.logic.IAnswer;
import jaltadex.zenrimex.logic.IAnswerExecutionProvider;
import jaltadex.zenrimex.logic.ISubjectAdditionalData;
import jaltadex.zenrimex.logic.InstanceBucket;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eMapEditorType;
import jaltadex.zenrimex.logic.eOtherSpecifyError;
import jaltadex.zenrimex.logic.eOtherSpecifyType;
import jaltadex.zenrimex.userlogic.interfaces.ICoordinates;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogic;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public abstract class ExecuteEngine implements IUserLogicSurveyInterface, ISubjectAdditionalData, IEngine {
	protected Survey mSurvey = null;
	private IUserLogic mUserLogic = null;
	protected Boolean mTreatIsNullAnswersAsNull = null;
	protected HashMap<String, InstanceBucket> mBucketNametoBucket;
	protected HashMap<Integer, InstanceBucket> mBucketIDtoBucket;
	protected boolean mLegacyFilteredCategoriesEnumeration = false;

	/**
	 * Logs depth first, indenting four spaces per nesting level.
	 */
	private void printAllChapters(ExecuteChapter inChapter, int tab) {
		String tabs = "";
		for (int i = 0; i < tab; i++) {
			tabs += "    ";
		}
		Logger.LogMessage(String.format("PrintAllChapters: HasIterations[%3$-5s]   Iteration[%4$-2s] %1$s [%5$s][%2$s] ", tabs, inChapter.getLogicChapter().getName(),
				inChapter.getLogicChapter().getHasIteration(), inChapter.getIteration(), inChapter.getID()));
		for (ExecuteChapter child : inChapter.getChildren()) {
			printAllChapters(child, tab + 1);
		}
	}

	@Override
	public final int GetFirstQuestionShowing() {
		// The attachment question takes priority over the page's first question; -1 means neither
		// exists.
		int retVal = -1;
		ExecuteQuestion qu = GetAttachmentQuestion();
		if (qu == null) {
			qu = getFirstQuesInCurrPage();
		}
		if (qu != null) {
			retVal = qu.getmIdx();
		}
		return retVal;
	}

	@Override
	public boolean getTreatIsNullAnswersAsNull() {
		// A value set through setTreatIsNullAnswersAsNull overrides the survey setting for this
		// engine; until then the survey decides.
		return mTreatIsNullAnswersAsNull != null ? mTreatIsNullAnswersAsNull.booleanValue() : mSurvey.getTreatIsNullAnswersAsNull();
	}

	@Override
	public void setTreatIsNullAnswersAsNull(boolean inValue) {
		mTreatIsNullAnswersAsNull = inValue;
		DoEmulatorMessage("Warning! setting TreatIsNullAnswersAsNull to: " + inValue);
	}

	public boolean getLegacyFilteredCategoriesEnumeration() {
		return mLegacyFilteredCategoriesEnumeration;
	}

	/**
	 * True only when the current page supports dynamic refresh and holds a question with this ID.
	 */
	boolean CurrPageTreatNullOverride(int inQuestionID) {
		if (getCurrPage() != null && getCurrPage().getSupportsDynamicRefresh()) {
			for (ExecuteQuestion ques : getCurrPage().Questions) {
				if (ques.getID() == inQuestionID)
					return true;
			}
		}
		return false;
	}

	/**
	 * An answer counts if it is non-null and either is not a null-answer, null treatment is off,
	 * the caller overrides it, or its question is on the current dynamically refreshed page.
	 */
	public boolean ValidateSubjectAnswer(SubjectAnswer inAnswer, boolean inTakeNullIntoAccountOverride){
   	    return inAnswer != null && 
   	    		( (inAnswer.getIsNullAnswer() == false) ||
   	    		  (getTreatIsNullAnswersAsNull() == false) || 
   	    		  (inTakeNullIntoAccountOverride == true) ||
   	    		  CurrPageTreatNullOverride(inAnswer.getQuestionID()));
   	}

   	public static boolean ValidateChoice(ExecuteQuestion inQuestion, IAnswer inAnswer, SubjectAnswer.MultiOtherSpecifyDataChoices inData, RefObject<eOtherSpecifyError> outError) {
		// A choice with no entry in inData is validated with a null other-specify value.
		return ValidateChoice(inQuestion, inAnswer, inData.containsKey(inAnswer.getID()) ? inData.get(inAnswer.getID()) : null, outError);
	}

	public static boolean ValidateChoice(ExecuteQuestion inQuestion, IAnswer inAnswer, String inOtherSpecValue, RefObject<eOtherSpecifyError> outError) {

		IAnswerExecutionProvider prov = inAnswer.getExecutionProvider();
		// The error is reset first, and the method returns true only if it is still None at the
		// end.
		outError.argvalue = eOtherSpecifyError.None;
		eOtherSpecifyType type = eOtherSpecifyType.NormalTextBox;
		try {
			type = inQuestion.getLogicQuestion().EffectiveOtherSpecifyType(inAnswer);
		} catch (Exception ex) {
		} // if the type is unsupported we simply treat it as string
		// An empty value with null allowed skips every check and is valid.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue) || !prov.getOtherSpecAllowNull()) {
			// This branch runs only when neither range bound is enabled and both precision and
			// scale are -1, so only the Numeric or Integer parse is checked.
			if (!prov.getOtherSpecRangeMinEnable() && !prov.getOtherSpecRangeMaxEnable() && prov.getOtherSpecNumericPrecision() == -1 && prov.getOtherSpecNumericScale() == -1) {
				if (DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue) && !prov.getOtherSpecAllowNull()) {
					outError.argvalue = eOtherSpecifyError.Empty;
				} else if (!DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue))
					switch (type) {
						case Numeric:
							Double d = 0.0;
							try {
								d = XMLConvert.ToDecimal(inOtherSpecValue);
								if (d == null) {
									outError.argvalue = eOtherSpecifyError.NotNumeric;
								}
							} catch (Exception ex) {
								outError.argvalue = eOtherSpecifyError.NotNumeric;
							}
							break;
						case Integer:
							Integer l = 0;
							try {
								l = XMLConvert.ToInt(inOtherSpecValue);
								if (l == null) {
									outError.argvalue = eOtherSpecifyError.NotInteger;
								}
							} catch (Exception ex) {
								outError.argvalue = eOtherSpecifyError.NotInteger;
							}

							break;
					}
			} else {
				// An empty numeric value becomes -Double.MAX_VALUE, so any enabled minimum reports
				// it below range; for text types val is the length, so ranges bound the character
				// count (for example, "abc" with a maximum of 2 gives AboveRange).
				double val = 0;
				switch (type) {
					case Numeric:
					case Integer:
						if (!DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue))
							try {
								val = XMLConvert.ToDecimal(inOtherSpecValue);

							} catch (Exception ex) {
							} else
							val = -Double.MAX_VALUE;
						break;
					default:
						if (inOtherSpecValue != null)
							val = inOtherSpecValue.length();
						else
							val = 0;
						break;
				}

				if (prov.getOtherSpecRangeMinEnable() && prov.getOtherSpecRangeMaxEnable()) {
					if (prov.getOtherSpecRangeMin() > val || val > prov.getOtherSpecRangeMax()) {
						outError.argvalue = eOtherSpecifyError.NotInRange;
					}
				} else if (prov.getOtherSpecRangeMinEnable()) {
					if (prov.getOtherSpecRangeMin() > val) {
						outError.argvalue = eOtherSpecifyError.BelowRange;
					}
				} else if (prov.getOtherSpecRangeMaxEnable() && val > prov.getOtherSpecRangeMax()) {
					outError.argvalue = eOtherSpecifyError.AboveRange;
				} else if (DotNetToJavaStringHelper.isNullOrEmpty(inOtherSpecValue)) {
					outError.argvalue = eOtherSpecifyError.Empty;
				}

				{// Validate Scale & Precision
					RefObject<Boolean> isPrecisionValid = new RefObject<Boolean>(true);
					RefObject<Boolean> isScaleValid = new RefObject<Boolean>(true);
					// Precision and scale are checked only after the range test passed, on the
					// same val; Precision is reported in preference to Scale.
					if (outError.argvalue == eOtherSpecifyError.None) {
						if (Utils.ValidateDecimal(val, prov.getOtherSpecNumericPrecision(), prov.getOtherSpecNumericScale(), isPrecisionValid, isScaleValid) == false) {
							if (isPrecisionValid.argvalue == false) {
								outError.argvalue = eOtherSpecifyError.Precision;
							} else {
								outError.argvalue = eOtherSpecifyError.Scale;
							}
						}
					}
				}
			}
		}
		return (outError.argvalue == eOtherSpecifyError.None);
	}

	/**
	 * Returns a new array with inOffset added to each element, or null for null input; for
	 * example, [0,1,2] with 1 gives [1,2,3].
	 */
	private static int[] OffsetCopyArray(int[] inArray, int inOffset) {
		int[] retVal = null;
		if (inArray != null)
			retVal = new int[inArray.length];
		if (retVal != null) {
			for (int i = 0; i < retVal.length; i++) {
				retVal[i] = inArray[i] + inOffset;
			}
		}
		return retVal;
	}

	/**
	 * Any exception from the child lookup or the user logic handler is swallowed here.
	 */
	public void ChildEnded(Guid inChildID, int inSubjectID, boolean inIsCompleted, IVariables inOutputParams) {
		try {
			ChildSurvey srv = GetChildSurveyByID(inChildID);
			mUserLogic.OnChildEnded(srv.getButtonText(), inSubjectID, inIsCompleted, inOutputParams);
		} catch (Exception ex) {
		}
	}

	/**
	 * Any exception from the child lookup or the user logic handler is swallowed here.
	 */
	public void ChildCanceled(Guid inChildID, IVariables inOutputParams) {
		try {
			ChildSurvey srv = GetChildSurveyByID(inChildID);
			mUserLogic.OnChildCanceled(srv.getButtonText(), inOutputParams);
		} catch (Exception ex) {
		}
	}

	@Override
	public ISimpleCoordinates LocateAddress(String inAddress) {
		return new SimpleCoordinatesImpl(); // empty by default
	}

	@Override
	public String[] GetAddressInfo(ISimpleCoordinates inCoords) {
		return new String[0]; // empty by default
	}

	@Override
	public ISimpleCoordinates GetGPSAnswer(int inQuesIdx, String iterID) {
		ISimpleCoordinates[] vals = GetGPSAnswers(inQuesIdx, iterID);
		ISimpleCoordinates coordinates;
		if (vals != null && vals.length > 0)
			coordinates = vals[0];
		else
			coordinates = null;
		// Never returns null; a missing or invalid answer gives coordinates with null latitude and
		// longitude and an empty address.
		return coordinates != null ? coordinates : new SimpleCoordinatesImpl(null, null, "");
	}

	@Override
	public ISimpleCoordinates[] GetGPSAnswers(int inQuesIdx, String iterID) {
		// Stays null when the question is not found or its answer fails ValidateSubjectAnswer.
		ISimpleCoordinates[] retVal = null;

		final ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			SubjectAnswer sa = ques.GetSubjectAnswer(iterID, false);
			if (ValidateSubjectAnswer(sa, ques.getTakeNullIntoAccountOverride())) {
				if (ques.getLogicQuestion().getAllowMultipleGpsLocations()) {
					Double[][] vals = (Double[][]) sa.getChoicesMultiDecimals().getUnsortedData();
					retVal = new ISimpleCoordinates[vals.length];
					for (int i = 0; i < vals.length; i++) {
						retVal[i] = GetCoordinates(sa, ques, vals[i]);
					}
				} else {
					Double[] vals = (Double[]) sa.getChoicesDec().getUnsortedData();
					retVal = new ISimpleCoordinates[] { GetCoordinates(sa, ques, vals) };
				}
			}
		}
		return retVal;
	}

	private ISimpleCoordinates GetCoordinates(SubjectAnswer sa, ExecuteQuestion ques, Double[] vals) {
		ISimpleCoordinates retVal;
		if (ques.getLogicQuestion().getMapEditorType() != eMapEditorType.NoMap) {
			// Without both latitude and longitude, the position is null but the stored address
			// text is kept.
			if (GPSUtils.GetValue(eValues.Latitude, vals) == null || GPSUtils.GetValue(eValues.Longitude, vals) == null) {
				retVal = new SimpleCoordinatesImpl(null, null, sa.getAdditionalTextRaw()); // show cleared map
			} else { // has coordinates
				retVal = new SimpleCoordinatesImpl(
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Longitude, vals)),
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Latitude, vals)),
						sa.getAdditionalTextRaw(), null, GPSUtils.CheckFakeGPS(vals));
			}

		} else { // no map: full coordinates with altitude, bearing, speed and time
			Date dt = null;
			if (GPSUtils.GetValue(eValues.DateTime, vals) != null) {
				// The time is stored as a .NET file time in a double and converted back here;
				// ConvertToDoubleArray writes it the same way.
				dt = Utils.FromNETFileTime((long) (double) GPSUtils.GetValue(eValues.DateTime, vals), true);
			}
			if (GPSUtils.GetValue(eValues.Latitude, vals) == null || GPSUtils.GetValue(eValues.Longitude, vals) == null) {
				retVal = new CoordinatesImpl(null, null, sa.getAdditionalTextRaw(), GPSUtils.GetValue(eValues.Altitude, vals),
						GPSUtils.GetValue(eValues.Bearing, vals), GPSUtils.GetValue(eValues.Speed, vals), dt, GPSUtils.CheckFakeGPS(vals));
			} else {
				retVal = new CoordinatesImpl(
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Latitude, vals)),
						new DegreesMinutesSeconds(GPSUtils.GetValue(eValues.Longitude, vals)),
						sa.getAdditionalTextRaw(),
						GPSUtils.GetValue(eValues.Altitude, vals),
						GPSUtils.GetValue(eValues.Bearing, vals),
						GPSUtils.GetValue(eValues.Speed, vals),
						dt, GPSUtils.CheckFakeGPS(vals));

			}
		}
		return retVal;
	}

	@Override
	public void GPSSetAnswer(int inQuesIdx, String iterID, ISimpleCoordinates... inCoords) {
		final ExecuteQuestion ques = GetQuestionByIdx(inQuesIdx);
		if (ques != null) {
			final SubjectAnswer sa = ques.GetSubjectAnswer(iterID, true);
			if (sa != null) {

				// check for at least one valid location
				boolean isThereAValidLocation = false;
				if (inCoords != null)
					for (ISimpleCoordinates cor : inCoords) {
						if (cor != null && cor.getIsValid()) {
							isThereAValidLocation = true;
							break;
						}
					}

				// A single valid location is enough to store every given location; otherwise the
				// answer is reset.
				if (inCoords == null || inCoords.length == 0 || !isThereAValidLocation) { // clear data
					sa.Reset();
					DoEmulatorMessage(ques, iterID, "GPSSetAnswer Data = Cleared ");
				} else {
					StringBuilder sb = new StringBuilder();
					sa.setHasCode(false);
					if (ques.getLogicQuestion().getAllowMultipleGpsLocations()) {
						ArrayList<double[]> answers = new ArrayList<double[]>();
						for (int i = 0; i < inCoords.length; i++) {
							answers.add(ConvertToDoubleArray(ques, inCoords[i]));
							sb.append(String.format("Location[%1$s]: Lat[%2$s], Long[%3$s], Addr[%4$s] \n", i, inCoords[i].getLatitude(),
									inCoords[i].getLongitude(), inCoords[i].getAddress()));
						}
						sa.setChoicesMultiDecimals(answers.toArray(new double[answers.size()][]));
					} else {
						double[] vals = ConvertToDoubleArray(ques, inCoords[0]);
						sa.setChoicesDec(vals);

						sb.append(String.format("Location: Lat[%1$s], Long[%2$s], Addr[%3$s] \n", inCoords[0].getLatitude(),
								inCoords[0].getLongitude(), inCoords[0].getAddress()));
					}
					DoEmulatorMessage(ques, iterID, "GPSSetAnswer Data = " + sb.toString());
					// The address of the first location is used as the answer text, even when
					// several locations are stored.
					sa.setAdditionalText(inCoords[0].getAddress(), false);
					// The answer is marked non-null only after its values and text are set.
					ques.SetAnswerNull(false, sa);
				}
			}
		}
	}

	private double[] ConvertToDoubleArray(final ExecuteQuestion ques, ISimpleCoordinates inCoords) {
		double[] vals = new double[6];
		// Latitude and longitude are written only for valid coordinates; speed, altitude, heading
		// and time only for ICoordinates on a question without a map, and NaN readings stay null.
		Double lat = null, lon = null, speed = null, bearing = null, alt = null, date = null;
		if (inCoords.getIsValid()) {
			lat = inCoords.getLatitude();
			lon = inCoords.getLongitude();
		}
		if (inCoords instanceof ICoordinates && ques.getLogicQuestion().getMapEditorType() == eMapEditorType.NoMap) {
			ICoordinates cor = (ICoordinates) inCoords;
			if (!Double.isNaN(cor.getSpeed())) {
				speed = cor.getSpeed();
			}
			if (!Double.isNaN(cor.getEllipsoidAltitude())) {
				alt = cor.getEllipsoidAltitude();
			}
			if (!Double.isNaN(cor.getHeading())) {
				bearing = cor.getHeading();
			}
			if (cor.getLastUpdate() != null) {
				date = (double) Utils.ToNETFileTime(cor.getLastUpdate(), true);
			}
		}
		GPSUtils.SetValue(GPSUtilsBase.eValues.Latitude, vals, lat);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Longitude, vals, lon);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Bearing, vals, bearing);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Speed, vals, speed);
		GPSUtils.SetValue(GPSUtilsBase.eValues.Altitude, vals, alt);
		GPSUtils.SetValue(GPSUtilsBase.eValues.DateTime, vals, date);
		GPSUtils.SetValue(GPSUtilsBase.eValues.IsFake, vals, inCoords.getIsFake() ? 1.0 : 0.0);
		return vals;
	}

	/**
	 * Returns null when the input is null, the user logic returns null, the order is rejected or a
	 * RuntimeException occurs; otherwise it returns codes in the same encoding as
	 * inIterationsToRun.
	 */
	public final int[] GetUserIterationOrder(int[] inIterationsToRun, Chapter inChapter) {
		int[] retVal = null;
		if (inIterationsToRun != null) {
			try {
				// need to translate the answer codes to their "order" in the list (1 based).
				int[] origOrder;
				if (inChapter.getIterationScale() != null) {
					if (inChapter.getIterationIDIsScaleCoding()) {
						origOrder = inIterationsToRun;
					} else
						origOrder = OffsetCopyArray(
								inChapter.getIterationScale().getAnswers().TranslateAnswerIDsToAnswerIndices(inChapter.getIterationScaleID(), inIterationsToRun), 1);
				} else {
					origOrder = OffsetCopyArray(inIterationsToRun, 1);
				}
				// The user logic receives a 1-based chapter number and 1-based orders; for
				// example, raw iteration IDs [0,1,2] without a scale are passed as [1,2,3].
				int[] newOrder = mUserLogic.OnCreateIterationOrder(inChapter.getIdx() + 1, origOrder);
				if (newOrder != null) {
					// make sure that they didn't make up iterations (need to be a subset of the input)
					DoEmulatorMessage(inChapter, String.format("Original Iteration Order: [%1$s] User Iteration order: [%2$s]", GetArrAsString(origOrder),
							GetArrAsString(newOrder)));
					ArrayList<Integer> list = Utils.ToArrayList(origOrder);
					boolean allGood = true;
					// The returned order must be a permutation of origOrder: each code removes one
					// matching entry, so for origOrder [1,2,3] the order [3,1,2] is accepted,
					// while [3,1] leaves 2 unused and [1,1,2] cannot find a second 1, and both are
					// rejected.
					for (int i : newOrder) {
						int idx = list.indexOf(i);
						if (idx == -1) {
							allGood = false;
							break;
						} else {
							list.remove(idx);
						}
					}
					if (allGood && list.isEmpty()) {
						// translate the new iteration order to answer codes, again...
						if (inChapter.getIterationScale() != null) {
							if (inChapter.getIterationIDIsScaleCoding()) {
								retVal = newOrder;
							} else
								// need to offset by 1 to bring 1 based to 0 based.
								retVal = inChapter.getIterationScale().getAnswers()
										.TranslateAnswerIndicesToAnswerIDs(inChapter.getIterationScaleID(), OffsetCopyArray(newOrder, -1));
						} else {
							// need to offset by 1 to bring 1 based to 0 based.
							retVal = OffsetCopyArray(newOrder, -1);
						}
					} else
						DoEmulatorMessage(inChapter, String.format("User Iteration order is NOT ACCEPTED: [%1$s]", GetArrAsString(newOrder)));
				}
			} catch (RuntimeException ex) {
				DoEmulatorMessage("Error in GetUserIterationOrder: " + ex.toString());
				Logger.LogError(R.string.ERROR_EE019E, new Object[] { Utils.GetException(ex) });

			}
		}
		return retVal;
	}

	/**
	 * One entry per survey bucket name, in the survey's order.
	 */
	public final QuotaInfoImpl[] GetQutoaInfos() {
		ArrayList<QuotaInfoImpl> retVal = new ArrayList<QuotaInfoImpl>();
		for (BucketName bucketName : mSurvey.getBucketNames()) {
			retVal.add(new QuotaInfoImpl(bucketName.getBucketID(), bucketName.getName()));
		}
		return retVal.toArray(new QuotaInfoImpl[0]);
	}

	/**
	 * Lookup order: the exact name in the map, then "#<id>" by bucket ID, then a case-insensitive
	 * scan of survey bucket names; returns null if none match.
	 */
	private InstanceBucket FindQuotaByName(String inName) {
		InstanceBucket retVal = null;
		retVal = mBucketNametoBucket.get(inName);
		if (retVal == null) {
			boolean found = false;
			if (inName != null && inName.startsWith("#")) {
				// Allowing for a bucket id given as "#<id>"
				try {
					// Every "#" is removed, so "#12" looks up ID 12; a non-numeric remainder falls
					// through to the name scan.
					String name = inName.replace("#", "");
					int bID = Integer.parseInt(name);
					retVal = mBucketIDtoBucket.get(bID);
					found = retVal != null;
				} catch (Exception err) {
					found = false;
				}
			}
			if (!found) {
				// look the name up in the survey's bucket names
				for (BucketName bucketName : mSurvey.getBucketNames()) {
					if (bucketName.getName().equalsIgnoreCase(inName)) {
						retVal = GetBucketTargetZero(bucketName);
						break;
					}
				}
			}
		}
		return retVal;
	}
}
