/*
 * Finds, names and loads survey definition files under the data files directory, shared by the
 * singleton subclass through the protected static sInstance. Files are named "<id>.survey" when
 * there is no version, or "<id>_<version>.survey". Version -1 means "latest", which
 * GetLatestSurveyFileName resolves by scanning the directory. GetSurveyByIDStream runs the
 * overridable ValidateSurvey before loading, while GetSurveyByID loads without validation.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;

import java.io.File;
import java.io.FilenameFilter;

public abstract class SurveyManagerBase {
    protected static final String kSurveyFileName = "%1$s.survey";
	protected static final String kSurveyFileNameVersion = "%1$s_%2$s.survey";
	protected Context mContext;
	/**
	 * Set only by a subclass CreateInstance; it is null until then.
	 */
	protected static  SurveyManagerBase sInstance;
	

    protected SurveyManagerBase(Context inContext) {
        mContext = inContext;
    }
	
	public static SurveyManagerBase GetInstance() {
		return sInstance;
	}
	
	// ------------------------------------------------------------------
	public File GetSurveyFileByID(Guid inSurveyID) {
		return(GetSurveyFileByID(inSurveyID, -1));
	}

	// ------------------------------------------------------------------
	public File GetSurveyFileByID(Guid inSurveyID, int inVersion) {
		// Any failure, such as a missing file, gives null rather than an exception.
		File surveyStream = null;
		try {
			surveyStream = FileManagerBase.GetInstance().GetDataFile(GetLatestSurveyFileName(inSurveyID, inVersion));
		} catch (Exception e) {
			;
		}
		return surveyStream;
	}

	public String GetLatestSurveyFileName(Guid inSurveyID, int inVersion) {
		// -1 is resolved to the highest version found on disk, which may itself be -1, and that
		// yields the unversioned name.
		if (inVersion == -1)
			return GetSurveyFileName(inSurveyID, GetLatestSurveyVersion(inSurveyID));
		else
			return GetSurveyFileName(inSurveyID, inVersion);
	}

	/**
	 * Only names starting with the ID and ending in ".survey" are scanned. The text between the
	 * first "_" and the 7-character ".survey" suffix is parsed as the version. For example,
	 * "<id>_3.survey" gives 3. Names without "_" are ignored, and any error leaves -1.
	 */
	public int GetLatestSurveyVersion(final Guid inSurveyID) {
		int retVal = -1;
		try {
			File dir = FileManagerBase.GetInstance().GetDataFilesDir();
			String[] surveys = dir.list(new FilenameFilter(){
				public boolean accept( File dir , String filename ) {
			        return( (filename.startsWith(inSurveyID.toString())) && (filename.endsWith(".survey")));
			    }
			});

			for (String survey : surveys) {
				int index = survey.indexOf("_");
				if (index != -1) {
					retVal = Math.max(retVal,
							Integer.parseInt(survey.substring(index + 1, survey.length() - 7)));
				}
			}
		} catch (Exception e) {
			;
		}
		return(retVal);
	}

	/**
	 * Overriden in STG
	 */
	protected boolean ValidateSurvey(Guid inSurveyID, File inSurveyStream, RefObject<String> outError) throws Exception {
		// outError must not be null here; the base always reports success.
		outError.argvalue = null;
		return true;
	}

	public Survey GetSurveyByIDStream(Guid inSurveyID) throws InterruptedException {
		// A throwaway ref is passed because ValidateSurvey may write to it.
		return GetSurveyByIDStream(inSurveyID, -1, new RefObject<String>(null));
	}

	// ------------------------------------------------------------------
	/// <summary>
	/// </summary>
	/// <param name="outError">Filled in by the called method with a user friendly error message (null for success)</param>
	public Survey GetSurveyByIDStream(Guid inSurveyID, int inVersion, RefObject<String> outError) throws InterruptedException {

		Survey retVal = null;
		// Reset first so that callers see null on success.
		outError.argvalue = null;
		try {
			File surveyStream = FileManagerBase.GetInstance().GetDataFile(GetLatestSurveyFileName(inSurveyID, inVersion));
			// The survey is loaded only when validation passes. Otherwise the result is null and
			// outError may carry the message.
			if (ValidateSurvey(inSurveyID, surveyStream, outError)) {
				retVal = new Survey();
				retVal.LoadFromXml(surveyStream);
			}
		} catch (InterruptedException e) {
			// Interruption is passed on so the calling thread can stop. Every other error is
			// logged and turns into a null result.
			throw e;
		} catch (Exception e) {
			if (e instanceof InterruptedException)
				throw (InterruptedException) e;
			Logger.LogError(R.string.ERROR_SM005E, new Object[]{Utils.GetException(e)});
			retVal = null;
		}

		return (retVal);
	}

	public Survey GetSurveyByID(Guid inSurveyID) throws InterruptedException {
		return GetSurveyByID(inSurveyID, -1);
	}

	public Survey GetSurveyByID(Guid inSurveyID, int inVersion) throws InterruptedException {

		Survey retVal;
		try {
			retVal = new Survey();
			// Reads the whole file into a string and parses that, skipping ValidateSurvey.
			String surveyXML = FileManagerBase.GetInstance().GetDataFileContents(GetLatestSurveyFileName(inSurveyID, inVersion));
			retVal.LoadFromXml(surveyXML);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			if (e instanceof InterruptedException)
				throw (InterruptedException) e;
			Logger.LogError(R.string.ERROR_SM005E, new Object[]{Utils.GetException(e)});
			retVal = null;
		}

		return (retVal);
	}

	protected String GetSurveyFileName(Guid inSurveyID, int inVersion) {
		if (inVersion != -1) {
			// For example, version 2 gives "<id>_2.survey", the form GetLatestSurveyVersion
			// parses.
			return String.format(kSurveyFileNameVersion, inSurveyID.toString(), inVersion);
		} else
			return String.format(kSurveyFileName, inSurveyID.toString());
	}

	public abstract boolean IsSameSurveyVersion(Guid inSurveyID, int inVersion);

	public abstract boolean HasSurvey(Guid inSurveyID, int inVersion);

}
