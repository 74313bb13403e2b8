package jaltadex.zenrimex.execute_engine;

import android.location.Location;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Interview execution state (navigation, custom variables, timers, the interview log, randomized
 * orders, entered iterations, durations and the location log) saved as XML in the subject's
 * SerBag; Serialize writes only after something has marked it dirty.
 */
public final class ExecuteData implements IExecuteData, IDirty {
	private boolean mIsDirty = false;

	/**
	 * The engine the data belongs to. It is null when a SerBag is read outside an interview
	 * (AdminOptions), which only ExecuteProperties looks at.
	 */
	private ExecuteEngine mEngine;

	@Override
	public void SetDirty()
	{
		mIsDirty = true;
	}

	public IVariables getVariables() {
		return getVarInfo();
	}

	private VariableInfo mCustomVars;

	public VariableInfo getVarInfo()
	{
		// Created on first use; Serialize skips it while it is still null or holds no data.
		if (mCustomVars == null)
		{
			mCustomVars = new VariableInfo(this);
		}

		return mCustomVars;
	}

	private TimersInfo mTimers;

	public boolean getHasTimerInfo()
	{
		// Checks for timers without creating them, unlike getTimerInfo.
		return mTimers != null;
	}

	public TimersInfo getTimerInfo()
	{
		if (mTimers == null)
		{
			mTimers = new TimersInfo(this);
		}

		return mTimers;
	}

	private NavigationData mNavigationData;

	// the parts below are created with the object and always written
	private LocalChangeLog.LocalChangeLogs mLocalChanges = new LocalChangeLog.LocalChangeLogs();
	private EnteredIterations mEnteredIterations = new EnteredIterations();
	private IterRandom.IterRandoms mIterRandoms = new IterRandom.IterRandoms();
	private ScaleRandom.ScaleRandoms mScaleRandoms = new ScaleRandom.ScaleRandoms();
	private SurveyDurationLog.SurveyDurationLogs mSurveyDurationLogs = new SurveyDurationLog.SurveyDurationLogs();
	private LocationLogEntry.LocationLogEntries mLocationLog = new LocationLogEntry.LocationLogEntries();

	/**
	 * Null until location logging first runs; only then is it written.
	 */
	private AppSettings mAppSettings;

	/**
	 * Created on first use, like the custom variables.
	 */
	private ExecuteProperties mExecuteProperties;

	/**
	 * The parameters the interview was started with (command line or parent survey). Null when
	 * none were given.
	 */
	private IVariablesRO mInputParams;

	private int mNavigationNextCount = 0;
	private int mNavigationBackCount = 0;

	/**
	 * Net-duration measurements of the user logic, by key: index 0 holds the start mark (-1 while
	 * paused), index 1 the accumulated total. Keys keep their insertion order.
	 */
	private LinkedHashMap<String, int[]> mUserLogicDurations = new LinkedHashMap<String, int[]>();

	/**
	 * One line of the interview (engine) log.
	 */
	private static class EELogLine
	{
		public Date Timestamp;
		public String Line;
	}

	/**
	 * The interview log: every emulator message of the interview, in the order it was added.
	 */
	private ArrayList<EELogLine> mEELog = new ArrayList<EELogLine>();

	public ExecuteData(ExecuteEngine inEngine)
	{
		mEngine = inEngine;
		mNavigationData = new NavigationData();
	}

	public NavigationData getNavigationData()
	{
		return mNavigationData;
	}

	public void setNavigationData(NavigationData value)
	{
		mNavigationData = value;
		mIsDirty = true;
	}

	// +==========================================================+
	// | Interview log                                            |
	// +==========================================================+

	/**
	 * Adds a line to the interview log, stamped with the current time. Synchronized because
	 * emulator messages come from timers and listeners too.
	 */
	public synchronized void AddLogLine(String inLine)
	{
		EELogLine line = new EELogLine();
		line.Timestamp = new Date();
		line.Line = RemoveInvalidXmlChars(inLine);
		mEELog.add(line);
		mIsDirty = true;
	}

	/**
	 * Log lines come from anywhere (scripts, devices); characters XML cannot hold are dropped so
	 * that they never make the whole SerBag fail to serialize.
	 */
	private static String RemoveInvalidXmlChars(String inText)
	{
		if (inText == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(inText.length());
		for (int i = 0; i < inText.length(); i++)
		{
			char c = inText.charAt(i);
			if (Character.isHighSurrogate(c) && i + 1 < inText.length() && Character.isLowSurrogate(inText.charAt(i + 1)))
			{
				sb.append(c).append(inText.charAt(++i));
			}
			else if ((c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || c == '\t' || c == '\n' || c == '\r')
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the interview log as a document of its own (root "EELog", one "L" per line with its
	 * timestamp TS and text T), the form AdminOptions saves as an attachment.
	 */
	public synchronized void getEELog(XmlWriter inWriter) throws Exception
	{
		inWriter.startTag("EELog");
		WriteLogLines(inWriter);
		inWriter.endTag("EELog");
		inWriter.endDocument();
	}

	/**
	 * Empties the interview log, leaving one line that tells where its lines went (inFileName) and
	 * the size of the SerBag they came from.
	 */
	public synchronized void ClearLog(String inFileName, int inSerBagSize)
	{
		int count = mEELog.size();
		mEELog.clear();
		AddLogLine(String.format("Interview log of %1$s lines moved to attachment [%2$s], SerBag size was %3$s", count, inFileName, inSerBagSize));
	}

	private void WriteLogLines(XmlWriter inWriter) throws Exception
	{
		for (EELogLine line : mEELog)
		{
			inWriter.startTag("L");
			inWriter.Add("TS", Utils.ToNETFileTime(line.Timestamp, true));
			inWriter.Add("T", line.Line);
			inWriter.endTag("L");
		}
	}

	private void ReadLogLines(Element inElement)
	{
		mEELog = new ArrayList<EELogLine>();
		NodeList children = inElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE && children.item(i).getNodeName().equals("L"))
			{
				EELogLine line = new EELogLine();
				line.Line = "";
				NodeList parts = children.item(i).getChildNodes();
				for (int j = 0; j < parts.getLength(); j++)
				{
					Node part = parts.item(j);
					if (part.getNodeType() == Node.ELEMENT_NODE)
					{
						if (part.getNodeName().equals("TS"))
						{
							line.Timestamp = Utils.FromNETFileTime(Long.parseLong(GetText(part)), true);
						}
						else if (part.getNodeName().equals("T"))
						{
							line.Line = GetText(part);
						}
					}
				}
				// a line without a timestamp keeps the time it was read
				if (line.Timestamp == null)
				{
					line.Timestamp = new Date();
				}
				mEELog.add(line);
			}
		}
	}

	// +==========================================================+
	// | Navigation counters (QC back/next ratio)                 |
	// +==========================================================+

	public void NavigationNextClicked()
	{
		mNavigationNextCount++;
		mIsDirty = true;
	}

	public void NavigationBackClicked()
	{
		mNavigationBackCount++;
		mIsDirty = true;
	}

	public int getNavigationNextCount()
	{
		return mNavigationNextCount;
	}

	public int getNavigationBackCount()
	{
		return mNavigationBackCount;
	}

	// +==========================================================+
	// | Survey version changes                                   |
	// +==========================================================+

	/**
	 * Records that the interview continued on another survey version. The new version comes
	 * first, as in LocalChangeLogs.AddLocalChange.
	 */
	public void AddLocalChange(int inNewVersion, int inOldVersion)
	{
		mLocalChanges.AddLocalChange(inNewVersion, inOldVersion);
		mIsDirty = true;
	}

	// +==========================================================+
	// | Location log                                             |
	// +==========================================================+

	public void AddLocationLogLine(LocationLogEntry.eLocationLogAction inAction, String inComment, Location inLocation)
	{
		mLocationLog.AddLocationAction(inAction, inComment, inLocation);
		mIsDirty = true;
	}

	/**
	 * Takes a snapshot of the GPS settings the location log was made with.
	 */
	public void SetLocationLogAppSettings(String inOrgID, Guid inSurveyID, String inUserID)
	{
		if (mAppSettings == null)
		{
			mAppSettings = new AppSettings();
		}
		mAppSettings.SetAppSettings(inOrgID, inSurveyID, inUserID);
		mIsDirty = true;
	}

	// +==========================================================+
	// | Survey durations and sessions                            |
	// +==========================================================+

	public void AddSurveyDuration(SurveyDurationLog.eSurveyDurationAction inAction, int inCurrentDuration)
	{
		mSurveyDurationLogs.AddSurveyDuration(inAction, inCurrentDuration);
		mIsDirty = true;
	}

	public SurveyDurationLog.SurveyDurationLogs getSurveyDurationLogs()
	{
		return mSurveyDurationLogs;
	}

	/**
	 * The number of times the interview was entered, i.e. the EnterSurvey lines of the duration
	 * log.
	 */
	public int GetSurveySessionsCount()
	{
		int retVal = 0;
		for (int i = 0; i < mSurveyDurationLogs.size(); i++)
		{
			if (mSurveyDurationLogs.get(i).Action == SurveyDurationLog.eSurveyDurationAction.EnterSurvey)
			{
				retVal++;
			}
		}
		return retVal;
	}

	// +==========================================================+
	// | Iterations                                               |
	// +==========================================================+

	/**
	 * The saved iteration order of a chapter, null when none was saved.
	 */
	public int[] GetIterationRandom(int inChapterID)
	{
		return mIterRandoms.GetIterationRandom(inChapterID);
	}

	/**
	 * Saves (or, with null, removes) the iteration order of a chapter.
	 */
	public boolean SetIterationRandom(int inChapterID, int[] inRandom)
	{
		mIsDirty = true;
		return mIterRandoms.SetIterationRandom(inChapterID, inRandom);
	}

	public void ClearIterRandom()
	{
		mIterRandoms.clear();
		mIsDirty = true;
	}

	/**
	 * The iteration values entered in a chapter. The set is stored, so what callers add to it is
	 * saved with the next Serialize.
	 */
	public LinkedHashSet<String> GetEnteredIterations(int inChapterID)
	{
		mIsDirty = true;
		return mEnteredIterations.GetEnteredIterations(inChapterID);
	}

	public void ClearEnteredIterations()
	{
		mEnteredIterations.clear();
		mIsDirty = true;
	}

	// +==========================================================+
	// | Properties and parameters                                |
	// +==========================================================+

	public ExecuteProperties getExecuteProperties()
	{
		if (mExecuteProperties == null)
		{
			mExecuteProperties = new ExecuteProperties(this, mEngine);
		}
		return mExecuteProperties;
	}

	public IVariablesRO getInputParams()
	{
		return mInputParams;
	}

	public void setInputParams(IVariablesRO inValue)
	{
		mInputParams = inValue;
		mIsDirty = true;
	}

	// +==========================================================+
	// | User logic net durations                                 |
	// +==========================================================+

	public boolean HasUserLogicDuration(String inKey)
	{
		return mUserLogicDurations.containsKey(inKey);
	}

	/**
	 * -1 while the measurement is paused or when the key is unknown.
	 */
	public int getUserlogicDurationStart(String inKey)
	{
		return mUserLogicDurations.containsKey(inKey) ? mUserLogicDurations.get(inKey)[0] : -1;
	}

	public void setUserlogicDurationStart(String inKey, int inValue)
	{
		GetUserLogicDuration(inKey)[0] = inValue;
		mIsDirty = true;
	}

	/**
	 * 0 when the key is unknown.
	 */
	public int getUserlogicDurationTotal(String inKey)
	{
		return mUserLogicDurations.containsKey(inKey) ? mUserLogicDurations.get(inKey)[1] : 0;
	}

	public void setUserlogicDurationTotal(String inKey, int inValue)
	{
		GetUserLogicDuration(inKey)[1] = inValue;
		mIsDirty = true;
	}

	public void ClearUserlogicDuration(String inKey)
	{
		mUserLogicDurations.remove(inKey);
		mIsDirty = true;
	}

	/**
	 * A new key starts paused with a total of 0.
	 */
	private int[] GetUserLogicDuration(String inKey)
	{
		int[] retVal = mUserLogicDurations.get(inKey);
		if (retVal == null)
		{
			retVal = new int[] { -1, 0 };
			mUserLogicDurations.put(inKey, retVal);
		}
		return retVal;
	}

	/**
	 * Never returns null: on a parse error the error is logged, reported in outError and the parts
	 * read so far, or a fresh empty object, are returned. outError is null when the data was read
	 * without error. inEngine may be null when the data is read outside an interview.
	 */
	public static ExecuteData Deserialize(String inData, ExecuteEngine inEngine, RefObject<String> outError)
	{
		ExecuteData retVal = new ExecuteData(inEngine);
		outError.argvalue = null;

		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try{
				final  DocumentBuilder builder = factory.newDocumentBuilder();
				final  ByteArrayInputStream  byteArrayInputStream = new ByteArrayInputStream(inData.getBytes("UTF-8"));
				final Document dom = builder.parse(byteArrayInputStream);

				final Element root = dom.getDocumentElement();

				if (root != null)
				{
					// setNavigationData sets the dirty flag, so any object read from a document
					// with a root is written out again by the next Serialize.
					retVal.setNavigationData(new NavigationData());

					NodeList children = root.getChildNodes();

					// Each part is recognized by its short or its long element name
					for (int i = 0 ; i< children.getLength(); i++)
					{
						if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
						{
							continue;
						}
						Element child = (Element)children.item(i);
						String name = child.getNodeName();
						// Both short and long element names are accepted, though Serialize writes
						// only the short ones; an SBV element falls through every branch and is
						// ignored. A part that fails to load is reported and the others are still
						// read.
						try
						{
							if (IsPart(name, eExecuteDataPartsShortName.NES, eExecuteDataParts.NavigationEvents))
							{
								retVal.getNavigationData().FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.ACVS, eExecuteDataParts.AllCustomDVars))
							{
								retVal.getVarInfo().FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.UTS, eExecuteDataParts.UserTimers))
							{
								// getTimerInfo creates the timers, so getHasTimerInfo turns true once
								// a UTS element is seen, even if it is empty.
								retVal.getTimerInfo().FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.FMS, eExecuteDataParts.FileMonitors))
							{
								// file monitors are not restored
							}
							else if (IsPart(name, eExecuteDataPartsShortName.EEL, eExecuteDataParts.EELog))
							{
								retVal.ReadLogLines(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.NNC, eExecuteDataParts.NavigationNextCount))
							{
								retVal.mNavigationNextCount = Integer.parseInt(GetText(child));
							}
							else if (IsPart(name, eExecuteDataPartsShortName.NBC, eExecuteDataParts.NavigationBackCount))
							{
								retVal.mNavigationBackCount = Integer.parseInt(GetText(child));
							}
							else if (IsPart(name, eExecuteDataPartsShortName.LCS, eExecuteDataParts.LocalChanges))
							{
								retVal.mLocalChanges.FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.EIS, eExecuteDataParts.EnteredIterations))
							{
								retVal.mEnteredIterations.FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.IRS, eExecuteDataParts.IterationRandoms))
							{
								retVal.mIterRandoms.FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.SRS, eExecuteDataParts.ScaleRandoms))
							{
								retVal.mScaleRandoms.FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.EPR, eExecuteDataParts.ExecuteProperties))
							{
								retVal.getExecuteProperties().FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.IPS, eExecuteDataParts.InputParams))
							{
								VariableInfoRO params = new VariableInfoRO(false);
								params.FromXmlElement(child);
								retVal.mInputParams = params;
							}
							else if (IsPart(name, eExecuteDataPartsShortName.SDS, eExecuteDataParts.SurveyDurations))
							{
								retVal.mSurveyDurationLogs.FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.LLS, eExecuteDataParts.LocationLog))
							{
								retVal.mLocationLog.FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.APS, eExecuteDataParts.AppSettings))
							{
								retVal.mAppSettings = new AppSettings();
								retVal.mAppSettings.FromXmlElement(child);
							}
							else if (IsPart(name, eExecuteDataPartsShortName.ULDS, eExecuteDataParts.UserLogicDurations))
							{
								retVal.ReadUserLogicDurations(child);
							}
						}
						catch (Exception ex)
						{
							outError.argvalue = AddError(outError.argvalue, String.format("Part[%1$s]: %2$s", name, Utils.GetException(ex)));
							Logger.LogError(R.string.ERROR_ED005E, Utils.GetException(ex));
						}
					}
				}
			}catch(Exception ex){
				outError.argvalue = AddError(outError.argvalue, Utils.GetException(ex));
				Logger.LogError(R.string.ERROR_ED005E, Utils.GetException(ex));
			}
		}catch(RuntimeException ex){
			outError.argvalue = AddError(outError.argvalue, Utils.GetException(ex));
			Logger.LogError(R.string.ERROR_ED006E, Utils.GetException(ex));
		}

		return retVal;
	}

	private static boolean IsPart(String inName, eExecuteDataPartsShortName inShortName, eExecuteDataParts inLongName)
	{
		return DotNetToJavaStringHelper.stringsEqual(inName, inShortName.toString()) || DotNetToJavaStringHelper.stringsEqual(inName, inLongName.toString());
	}

	private static String AddError(String inErrors, String inError)
	{
		return inErrors == null ? inError : inErrors + "\n" + inError;
	}

	/**
	 * The text of an element, "" when it has none (an empty string is written as an empty
	 * element).
	 */
	private static String GetText(Node inNode)
	{
		String retVal = inNode.getTextContent();
		return retVal == null ? "" : retVal;
	}

	/**
	 * The constant names are the XML element names written to storage; renaming one changes the
	 * stored format. getValue is the ordinal, so reordering changes values too: add new parts at
	 * the end only.
	 */
	private enum eExecuteDataPartsShortName
	{
		SBV,
		NES,
		ACVS,
		UTS,
		FMS,
		EEL,
		NNC,
		NBC,
		LCS,
		EIS,
		IRS,
		SRS,
		EPR,
		IPS,
		SDS,
		LLS,
		APS,
		ULDS;

		public int getValue() {
			return ordinal();
		}

		public static eExecuteDataPartsShortName forValue(int value) {
			// An out-of-range value throws ArrayIndexOutOfBoundsException.
			return values()[value];
		}
	}

	private enum eExecuteDataParts
	{
		SerBagVersion,
		NavigationEvents,
		AllCustomDVars,
		UserTimers,
		FileMonitors,
		EELog,
		NavigationNextCount,
		NavigationBackCount,
		LocalChanges,
		EnteredIterations,
		IterationRandoms,
		ScaleRandoms,
		ExecuteProperties,
		InputParams,
		SurveyDurations,
		LocationLog,
		AppSettings,
		UserLogicDurations;

		public int getValue() {
			return this.ordinal();
		}

		public static eExecuteDataParts forValue(int value) {
			return values()[value];
		}
	}

	/**
	 * One ULD per key: K the key, S the start mark, T the total.
	 */
	private void WriteUserLogicDurations(XmlWriter inWriter) throws Exception
	{
		for (Map.Entry<String, int[]> item : mUserLogicDurations.entrySet())
		{
			inWriter.startTag("ULD");
			inWriter.Add("K", item.getKey());
			inWriter.Add("S", item.getValue()[0]);
			inWriter.Add("T", item.getValue()[1]);
			inWriter.endTag("ULD");
		}
	}

	private void ReadUserLogicDurations(Element inElement)
	{
		mUserLogicDurations = new LinkedHashMap<String, int[]>();
		NodeList children = inElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE && children.item(i).getNodeName().equals("ULD"))
			{
				String key = null;
				int[] value = new int[] { -1, 0 };
				NodeList parts = children.item(i).getChildNodes();
				for (int j = 0; j < parts.getLength(); j++)
				{
					Node part = parts.item(j);
					if (part.getNodeType() == Node.ELEMENT_NODE)
					{
						if (part.getNodeName().equals("K"))
						{
							key = GetText(part);
						}
						else if (part.getNodeName().equals("S"))
						{
							value[0] = Integer.parseInt(GetText(part));
						}
						else if (part.getNodeName().equals("T"))
						{
							value[1] = Integer.parseInt(GetText(part));
						}
					}
				}
				// a ULD without a key is dropped
				if (key != null)
				{
					mUserLogicDurations.put(key, value);
				}
			}
		}
	}

	private void AfterDeserialize()
	{}

	private static int mSerBagSerializationVersion = 1;

	private void BeforeSerialize()
	{}

	/**
	 * Writes one part under its short element name.
	 */
	private static void WritePart(XmlWriter inWriter, eExecuteDataPartsShortName inPart, IExecuteDataSerializable inData) throws Exception
	{
		inWriter.startTag(inPart.toString());
		inData.ToXmlElement(inWriter);
		inWriter.endTag(inPart.toString());
	}

	/**
	 * Returns null when nothing was marked dirty; outHasError is then false. The flag is not
	 * cleared here, so every later call serializes again. On an error outHasError is true, outError
	 * holds the reason and null is returned.
	 */
	public synchronized String Serialize(RefObject<Boolean> outHasError, RefObject<String> outError)
	{
		String retVal = null;
		outHasError.argvalue = false;
		outError.argvalue = "";

		if (mIsDirty)
		{
			this.BeforeSerialize();

			try{
				XmlWriter writer = new XmlWriter();
				writer.startTag("Root"); //$NON-NLS-1$
				writer.Add(eExecuteDataPartsShortName.SBV.toString(), mSerBagSerializationVersion);

				if (getNavigationData() != null)
				{
					writer.startTag(eExecuteDataPartsShortName.NES.toString());
					getNavigationData().ToXmlElement(writer);
					writer.endTag(eExecuteDataPartsShortName.NES.toString());
				}

				// Variables and timers are written only if already created and holding data;
				// navigation is written whenever it is non-null.
				if (mCustomVars != null && mCustomVars.getHasData())
				{
					writer.startTag(eExecuteDataPartsShortName.ACVS.toString());
					getVarInfo().ToXmlElement(writer);
					writer.endTag(eExecuteDataPartsShortName.ACVS.toString());
				}

				if (mTimers != null && mTimers.getHasData())
				{
					writer.startTag(eExecuteDataPartsShortName.UTS.toString());
					getTimerInfo().ToXmlElement(writer);
					writer.endTag(eExecuteDataPartsShortName.UTS.toString());
				}

				if (mEELog.size() > 0)
				{
					writer.startTag(eExecuteDataPartsShortName.EEL.toString());
					WriteLogLines(writer);
					writer.endTag(eExecuteDataPartsShortName.EEL.toString());
				}

				writer.Add(eExecuteDataPartsShortName.NNC.toString(), mNavigationNextCount);
				writer.Add(eExecuteDataPartsShortName.NBC.toString(), mNavigationBackCount);

				if (mLocalChanges.size() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.LCS, mLocalChanges);
				}
				if (mEnteredIterations.size() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.EIS, mEnteredIterations);
				}
				if (mIterRandoms.size() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.IRS, mIterRandoms);
				}
				if (mScaleRandoms.size() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.SRS, mScaleRandoms);
				}
				if (mExecuteProperties != null && mExecuteProperties.getCount() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.EPR, mExecuteProperties);
				}
				if (mInputParams != null && mInputParams.getCount() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.IPS, mInputParams);
				}
				if (mSurveyDurationLogs.size() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.SDS, mSurveyDurationLogs);
				}
				if (mLocationLog.size() > 0)
				{
					WritePart(writer, eExecuteDataPartsShortName.LLS, mLocationLog);
				}
				if (mAppSettings != null)
				{
					WritePart(writer, eExecuteDataPartsShortName.APS, mAppSettings);
				}
				if (mUserLogicDurations.size() > 0)
				{
					writer.startTag(eExecuteDataPartsShortName.ULDS.toString());
					WriteUserLogicDurations(writer);
					writer.endTag(eExecuteDataPartsShortName.ULDS.toString());
				}

				writer.endTag("Root"); //$NON-NLS-1$
				writer.endDocument();
				retVal = writer.toString();
			}catch(Exception ex){
				outHasError.argvalue = true;
				outError.argvalue = Utils.GetException(ex);
				Logger.LogError(R.string.ERROR_ED001E, Utils.GetException(ex));
				retVal = null;
			}
		}
		return retVal;
	}

	@Override
	public int[] GetScaleRandom(int inScaleID,RefObject<Boolean> outGroupRandom)
	{
		return mScaleRandoms.GetScaleRandom(inScaleID, outGroupRandom);
	}

	@Override
	public void SetScaleRandom(int inScaleID,int[] inRandom, boolean inGroupRandom)
	{
		try
		{
			mScaleRandoms.SetScaleRandom(inScaleID, inRandom, inGroupRandom);
			mIsDirty = true;
		}
		catch (Exception ex)
		{
			Logger.LogError(R.string.ERROR_ED004E, Utils.GetException(ex));
		}
	}


}
