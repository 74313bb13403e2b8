/*
 * Holds the parsed collections of one XML data exchange in a string-keyed map, with each value
 * cast back to its own collection type when read. LoadFromXML checks the raw XML for each
 * collection's enclosed header and parses and stores only the sections that are present. Each
 * section is parsed in its own try block, so a failing section is logged and the others still
 * load. Subjects also get their answers and scores attached by subject ID. The save methods write
 * a DataSet element from whatever entries the map holds at that time, drawing answers and scores
 * from the by-ID keys, which LoadFromXML does not set.
 */
package jaltadex.zenrimex.compatability;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.Assignings;
import jaltadex.zenrimex.logic.BucketSubjects;
import jaltadex.zenrimex.logic.InstanceBuckets;
import jaltadex.zenrimex.logic.LocationProps;
import jaltadex.zenrimex.logic.ProfileSettings;
import jaltadex.zenrimex.logic.SrvAttachHeaders;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.SubjectScore;
import jaltadex.zenrimex.logic.SubjectScores;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.Surveyors;
import jaltadex.zenrimex.logic.TaskBatches;
import jaltadex.zenrimex.logic.Tasks;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.WebInstancePropsLight;
import jaltadex.zenrimex.services.proxy.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Values are stored as plain Object, so each reader casts to the type it expects for a key; a
 * value of another type under a known key makes that cast throw ClassCastException.
 */
public class STGObjectsHashmap extends HashMap<String, Object> {
	/**
	 * Keys under which the collections are stored; the two ByID keys hold HashMap<Integer,
	 * SubjectAnswers> and HashMap<Integer, SubjectScores> rather than a single collection.
	 */
	public static final String KEY_ASSIGNINGS = "Assingings";
	public static final String KEY_INSTANCEBUCKETS = "InstanceBuckets";
	public static final String KEY_SURVEYORS = "Surveyors";
	public static final String KEY_TASKBATCHES = "TaskBatches";
	public static final String KEY_SUBJECTS = "Subjects";
	public static final String KEY_SRVATTACHHEADERS = "SrvAttachHeaders";
	public static final String KEY_TASKS = "Tasks";
	public static final String KEY_USERTASKS = "UserTasks";
	public static final String KEY_USERS = "Users";
	public static final String KEY_BUCKETSUBJECTS = "BucketSubjects";
	public static final String KEY_WEBINSTANCEPROPS = "WebInstanceProps";
	public static final String KEY_ProfileSettings = "ProfileSettings";
	public static final String KEY_SUBJECTSCORESBYID = "SubjectScoresByID";
	public static final String KEY_SUBJECTANSWERSBYID = "SubjectAnswersByID";
	public static final String KEY_LOCATIONPROPS = "LocationProps";
	/**
	 * The last string passed to LoadFromXML; every section check and parse runs against it.
	 */
	public String RawXML;

	/**
	 * Builds a standalone UTF-8 document containing only the DataSet element, with no outer
	 * dataset wrapper, and returns the writer's text.
	 */
	public String AddResultsDataPDA_SaveToXML_Legacy() throws Exception {
		XmlWriter serializer = new XmlWriter();
		serializer.startDocument("UTF-8", true);
		InnerAddResultsDataPDA_SaveToXML(serializer);
		serializer.endDocument();
		String retVal = serializer.toString();
		return retVal;
	}

	/**
	 * Writes into the caller's writer, wrapping DataSet in a lowercase dataset element; tag
	 * escaping is switched on only for the inner content and is then set back to the caller's
	 * value.
	 */
	public void AddResultsDataPDA_SaveToXML(XmlWriter serializer) throws Exception {
		boolean shouldEscape = serializer.GetShouldEscapeTags();
		serializer.startTag("", "dataset");
		serializer.SetShouldEscapeTags(true);
		InnerAddResultsDataPDA_SaveToXML(serializer);
		serializer.SetShouldEscapeTags(shouldEscape);
		serializer.endTag("", "dataset");
		serializer.SetShouldEscapeTags(shouldEscape);
	}

	/**
	 * Returns 0 when no Subjects entry is stored; otherwise returns the count that Subjects
	 * reports.
	 */
	public int GetSubjectCount() {
		int retVal = 0;
		if (containsKey(KEY_SUBJECTS)) {
			retVal = ((Subjects) get(KEY_SUBJECTS)).getCount();
		}
		return retVal;
	}

	/**
	 * Sections are written in this order: Subject, Surveyor, Score, Task, BucketSubject, Answer.
	 * Each one is written only when its key is present, except Answer, which is always written,
	 * even when its list is empty. Other failures are logged as DS004E and rethrown wrapped in a
	 * RuntimeException.
	 */
	private void InnerAddResultsDataPDA_SaveToXML(XmlWriter serializer) throws Exception {
		try {
			serializer.startTag("", "DataSet");
			if (containsKey(KEY_SUBJECTS)) {
				((Subjects) get(KEY_SUBJECTS)).SaveToXmlWriter(serializer, "Subject");
			}
			if (containsKey(KEY_SURVEYORS)) {
				((Surveyors) get(KEY_SURVEYORS)).SaveToXmlWriter(serializer, "Surveyor");
			}
			// All answer lists from the by-ID map are flattened into one list here, but that list
			// is written last, after the bucket subjects; the order across IDs follows HashMap
			// iteration, not ID order.
			SubjectAnswers newList = new SubjectAnswers(-1);
			if (containsKey(KEY_SUBJECTANSWERSBYID)) {
				@SuppressWarnings("unchecked")
				HashMap<Integer, SubjectAnswers> subjectAnswers = (HashMap<Integer, SubjectAnswers>) get(KEY_SUBJECTANSWERSBYID);
				for (Map.Entry<Integer, SubjectAnswers> entry : subjectAnswers.entrySet()) {
					for (SubjectAnswer subjectAnswer : entry.getValue()) {
						newList.add(subjectAnswer);
					}
				}
			}
			// Any exception while gathering or writing scores is swallowed here, so the sections
			// after it are still written.
			try {
				SubjectScores newListScores = new SubjectScores(-1);
				if (containsKey(KEY_SUBJECTSCORESBYID)) {
					@SuppressWarnings("unchecked")
					HashMap<Integer, SubjectScores> subjectScores = (HashMap<Integer, SubjectScores>) get(KEY_SUBJECTSCORESBYID);
					for (Map.Entry<Integer, SubjectScores> entry : subjectScores.entrySet()) {
						for (SubjectScore subjectScore : entry.getValue()) {
							newListScores.add(subjectScore);
						}
					}
					newListScores.SaveToXmlWriter(serializer, "Score");
				}
			} catch (Exception e) {
				// Ignored; the scores are simply not written on failure
			}
			// Reads KEY_USERTASKS, not KEY_TASKS, so tasks stored by LoadFromXML are not written
			// by this method.
			if (containsKey(KEY_USERTASKS)) {
				((Tasks) get(KEY_USERTASKS)).SaveToXmlWriter(serializer, "Task");
			}
			if (containsKey(KEY_BUCKETSUBJECTS)) {
				((BucketSubjects) get(KEY_BUCKETSUBJECTS)).SaveToXmlWriter(serializer, "BucketSubject");
			}
			newList.SaveToXmlWriter(serializer, "Answer");
			serializer.endTag("", "DataSet");
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS004E, Utils.GetException(ex));
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Same as a load with inOfflineLoad set to false.
	 */
	public void LoadFromXML(String inRawXML) {
		LoadFromXML(inRawXML, false);
	}

	/**
	 * Existing entries are never cleared, so a section missing from the new XML leaves any earlier
	 * value under its key. With null input, each contains call throws NullPointerException inside
	 * its own try, so every section logs an error and the map is left unchanged.
	 */
	public void LoadFromXML(String inRawXML, boolean inOfflineLoad) {
		Logger.DebugLogMessage("STGObjectsHashmap raw XML Size: " + (inRawXML != null ? Integer.toString(inRawXML.length()) : "<NULL>"));
		RawXML = inRawXML;
		try {
			Users users = new Users();
			// Users checks for its header using GetCollectionName, while the other sections use
			// GetTableName or GetXMLTableName.
			if (RawXML.contains(Utils.EncloseHeader(users.GetCollectionName()))) {
				users.LoadFromXML(RawXML);
				put(KEY_USERS, users);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS001E, Utils.GetException(ex));
		}

		try {
			Subjects subjects = new Subjects();
			if (RawXML.contains(Utils.EncloseHeader(subjects.GetTableName()))) {
				subjects.LoadFromXML(RawXML, inOfflineLoad);
				put(KEY_SUBJECTS, subjects);
				// Answers and scores are parsed only when at least one subject was loaded. Each is
				// grouped by subject ID and attached to the matching subject; for example, the
				// list under ID 5 goes to the subject whose getID() is 5. Entries whose ID matches
				// no loaded subject are not stored anywhere.
				if (subjects.size() > 0) {
					SubjectAnswers subjectAnswers = new SubjectAnswers(-1);
					if (RawXML.contains(Utils.EncloseHeader(subjectAnswers.GetTableName()))) {
						subjectAnswers.LoadFromXML(RawXML, inOfflineLoad);
					}
					// Grouping runs even when the Answer section was absent, giving an empty map,
					// so no subject gets answers.
					HashMap<Integer, ArrayList<SubjectAnswer>> subjectAnswersBySubjectId = subjectAnswers.GetSubjectAnswersBySubjectID();
					SubjectScores subjectScores = new SubjectScores(-1);
					if (RawXML.contains(Utils.EncloseHeader(subjectScores.GetTableName()))) {
						subjectScores.LoadFromXML(RawXML, inOfflineLoad);
					}
					HashMap<Integer, ArrayList<SubjectScore>> subjectScoresBySubjectId = subjectScores.GetSubjectScoresBySubjectID();
					for (Subject s : subjects) {
						if (subjectAnswersBySubjectId.containsKey(s.getID())) {
							s.LoadAnswersFromList(subjectAnswersBySubjectId.get(s.getID()));
						}
						if (subjectScoresBySubjectId.containsKey(s.getID())) {
							s.LoadScoresFromList(subjectScoresBySubjectId.get(s.getID()));
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS002E, Utils.GetException(ex));
		}

		try {
			SrvAttachHeaders headers = new SrvAttachHeaders();
			if (RawXML.contains(Utils.EncloseHeader(headers.GetXMLTableName()))) {
				headers.LoadFromXML(RawXML);
				put(KEY_SRVATTACHHEADERS, headers);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS003E, Utils.GetException(ex));
		}
		try {
			Tasks tasks = new Tasks();
			if (RawXML.contains(Utils.EncloseHeader(tasks.GetTableName()))) {
				tasks.LoadFromXML(RawXML);
				put(KEY_TASKS, tasks);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS005E, Utils.GetException(ex));
		}
		try {
			TaskBatches taskBatches = new TaskBatches();
			if (RawXML.contains(Utils.EncloseHeader(taskBatches.GetXMLTableName()))) {
				taskBatches.LoadFromXML(RawXML);
				put(KEY_TASKBATCHES, taskBatches);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS006E, Utils.GetException(ex));
		}
		try {
			InstanceBuckets instanceBuckets = new InstanceBuckets();
			if (RawXML.contains(Utils.EncloseHeader(instanceBuckets.GetTableName()))) {
				instanceBuckets.LoadFromXML(RawXML);
				put(KEY_INSTANCEBUCKETS, instanceBuckets);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS007E, Utils.GetException(ex));
		}
		try {
			Assignings assignings = new Assignings();
			if (RawXML.contains(Utils.EncloseHeader(assignings.GetTableName()))) {
				assignings.LoadFromXML(RawXML);
				put(KEY_ASSIGNINGS, assignings);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS008E, Utils.GetException(ex));
		}
		try {
			WebInstancePropsLight webInstanceProps = new WebInstancePropsLight();
			if (RawXML.contains(Utils.EncloseHeader(webInstanceProps.GetTableName()))) {
				webInstanceProps.LoadFromXML(RawXML);
				put(KEY_WEBINSTANCEPROPS, webInstanceProps);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS008E, Utils.GetException(ex));
		}
		try {
			ProfileSettings profileSettings = new ProfileSettings();
			if (RawXML.contains(Utils.EncloseHeader(profileSettings.GetTableName()))) {
				profileSettings.LoadFromXML(RawXML);
				put(KEY_ProfileSettings, profileSettings);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS008E, Utils.GetException(ex));
		}

		try {
			BucketSubjects bucketSubjects = new BucketSubjects();
			if (RawXML.contains(Utils.EncloseHeader(bucketSubjects.GetTableName()))) {
				bucketSubjects.LoadFromXML(RawXML);
				put(KEY_BUCKETSUBJECTS, bucketSubjects);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS009E, Utils.GetException(ex));
		}
		try {
			Surveyors surveyors = new Surveyors();
			if (RawXML.contains(Utils.EncloseHeader(surveyors.GetTableName()))) {
				surveyors.LoadFromXML(RawXML);
				put(KEY_SURVEYORS, surveyors);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS010E, Utils.GetException(ex));
		}
		try {
			LocationProps props = new LocationProps();
			if (RawXML.contains(Utils.EncloseHeader(props.GetTableName()))) {
				props.LoadFromXML(RawXML);
				put(KEY_LOCATIONPROPS, props);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DS011E, Utils.GetException(ex));
		}
	}
}
