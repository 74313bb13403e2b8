/*
 * Carries one subject's progress report as flat XML fields. SaveFieldsToXML writes identity and
 * state flags, and the rest only when Partial is false. SetFieldData reads them back by
 * case-insensitive name, so a partial report leaves the other fields at their initial values.
 * Nullable counts and NaN coordinates are written as empty elements and skipped when empty on
 * load, so they stay unset after a round trip.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

import java.util.Date;

/**
 * holds a transfer object
 */
public class CAPISubjectProgressReportWire extends XMLSerializable
{
	public int SubjectID;
	public int Deleted;
	public Guid UniqueNum = Guid.Empty;
	public int Version;
	/**
	 * -1 is the initial value and is kept when the element is absent, as in a partial report.
	 */
	public int LastVisitedQuesID = -1;
	public int Flags = 0;
	public boolean Completed;
	public boolean Partial;
	public boolean ByUser;
	public String Name = "";
	public String UserID = "";
	public Date VisitStart;
	public Date SubmitTime;
	public String SubjectData = "";
	/**
	 * Same -1 initial value as LastVisitedQuesID; it is kept whenever the element is not read.
	 */
	public int CanceledOut = -1;
	public int FilteredOut = -1;
	public int ExceededQuota = -1;
	/** CAPI status code*/
	public int Status;
	/** total time the subject was open on client*/
	public int ClientDuration;
	/** SurveyVersion held on device*/
	public int SurveyVersion;
	public boolean Test;
	/** time in seconds passed from previous interview*/
	public Integer SecondsFromLastInterview;
	/** distance in meters from previous interview*/
	public Integer MetersFromLastInterview;
	public Guid SurveyID = Guid.Empty;
	public long Flags2 = 0;
	/**
	 * NaN marks an unknown position. It is saved as an empty element, and empty text is skipped on
	 * load, so NaN survives the round trip.
	 */
	public double Latitude = Double.NaN;
	public double Longitude = Double.NaN;
	public long QualityControlFlag = 0;
	
	/**
	 * The same name is used to write the object and to find it on load, so changing it breaks
	 * reading of earlier output.
	 */
	private static final String ObjectName = "CAPISubjectProgressReportWire";
	@Override
	public String GetObjectName()
	{
		 return ObjectName;
	}
	@Override
	public String[] GetNestedCollections()
	{
		 // Null means there are no nested collections, so every child element goes to
		 // SetFieldData.
		 return null;
	}
	
	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		// Names are matched ignoring case, so the capitalized names written below match; names not
		// listed here fall through and are ignored. Parse failures throw to the base loader, which
		// logs them one field at a time.
		if (inFieldName.equalsIgnoreCase("SubjectID"))
		{
			SubjectID = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Deleted"))
		{
			Deleted = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Version"))
		{
			Version = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("LastVisitedQuesID"))
		{
			LastVisitedQuesID = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Flags"))
		{
			Flags = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("CanceledOut"))
		{
			CanceledOut = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("FilteredOut"))
		{
			FilteredOut = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("ExceededQuota"))
		{
			ExceededQuota = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Status"))
		{
			Status = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("ClientDuration"))
		{
			ClientDuration = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("SurveyVersion"))
		{
			SurveyVersion = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("SecondsFromLastInterview"))
		{
			// Empty text leaves the field null, mirroring the empty element written when it is
			// null.
			if (DotNetToJavaStringHelper.isNullOrEmpty(inFieldValue) == false)
			{
				SecondsFromLastInterview = Integer.parseInt(inFieldValue);
			}
		}
		else if (inFieldName.equalsIgnoreCase("MetersFromLastInterview"))
		{
			if (DotNetToJavaStringHelper.isNullOrEmpty(inFieldValue) == false)
			{
				MetersFromLastInterview = Integer.parseInt(inFieldValue);
			}
		}
		else if (inFieldName.equalsIgnoreCase("Completed"))
		{
			// Boolean.parseBoolean gives true only for "true" in any case; any other text,
			// including empty, gives false.
			Completed = Boolean.parseBoolean(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Test"))
		{
			Test = Boolean.parseBoolean(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Partial"))
		{
			Partial = Boolean.parseBoolean(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("ByUser"))
		{
			ByUser = Boolean.parseBoolean(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Flags2"))
		{
			// Parsed as long, so a value above Integer.MAX_VALUE such as 3000000000 fits here but
			// would throw for the int fields.
			Flags2 = Long.parseLong(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("QualityControlFlag"))
		{
			QualityControlFlag = Long.parseLong(inFieldValue);
		}

		else if (inFieldName.equalsIgnoreCase("Name"))
		{
			Name = inFieldValue;
		}
		else if (inFieldName.equalsIgnoreCase("UserID"))
		{
			UserID = inFieldValue;
		}
		else if (inFieldName.equalsIgnoreCase("SubjectData"))
		{
			SubjectData = inFieldValue;
		}
		else if (inFieldName.equalsIgnoreCase("SurveyID"))
		{
			// Replaces the Guid.Empty initial value with the parsed text.
			SurveyID = new Guid(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("UniqueNum"))
		{
			UniqueNum = new Guid(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("VisitStart"))
		{
			VisitStart = XMLConvert.StringToDate(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("SubmitTime"))
		{
			SubmitTime = XMLConvert.StringToDate(inFieldValue);
		}
		else if (inFieldName.equalsIgnoreCase("Latitude"))
		{
			if (DotNetToJavaStringHelper.isNullOrEmpty(inFieldValue) == false)
			{
				Latitude = Double.parseDouble(inFieldValue);
			}
		}
		else if (inFieldName.equalsIgnoreCase("Longitude"))
		{
			if (DotNetToJavaStringHelper.isNullOrEmpty(inFieldValue) == false)
			{
				Longitude = Double.parseDouble(inFieldValue);
			}
		}

	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception
	{
     // These five fields are always written, so even a partial report identifies its subject.
     inSerializer.Add("Deleted", XMLConvert.ToString(Deleted));
     inSerializer.Add("SubjectID", XMLConvert.ToString(SubjectID));
     inSerializer.Add("UniqueNum", UniqueNum.toString());
     inSerializer.Add("Partial", Boolean.toString(Partial));
     inSerializer.Add("ByUser", Boolean.toString(ByUser));

     // A partial report stops here. On load the remaining fields keep their initial values; for
     // example, CanceledOut stays -1.
     if (Partial == false)
     {
         inSerializer.Add("Version", XMLConvert.ToString(Version));
         inSerializer.Add("LastVisitedQuesID", XMLConvert.ToString(LastVisitedQuesID));
         inSerializer.Add("Flags", XMLConvert.ToString(Flags));
         inSerializer.Add("CanceledOut", XMLConvert.ToString(CanceledOut));
         inSerializer.Add("FilteredOut", XMLConvert.ToString(FilteredOut));
         inSerializer.Add("ExceededQuota", XMLConvert.ToString(ExceededQuota));
         inSerializer.Add("Status", XMLConvert.ToString(Status));
         inSerializer.Add("ClientDuration", XMLConvert.ToString(ClientDuration));
         inSerializer.Add("SurveyVersion", XMLConvert.ToString(SurveyVersion));
         // Null becomes empty text, which SetFieldData skips, so null is kept.
         inSerializer.Add("SecondsFromLastInterview", SecondsFromLastInterview != null ? XMLConvert.ToString(SecondsFromLastInterview) : "");
         inSerializer.Add("MetersFromLastInterview", MetersFromLastInterview != null ? XMLConvert.ToString(MetersFromLastInterview) : "");
         inSerializer.Add("Completed", Boolean.toString(Completed));
         inSerializer.Add("Test", Boolean.toString(Test));
         inSerializer.Add("Flags2", XMLConvert.ToString(Flags2));
         inSerializer.Add("QualityControlFlag", XMLConvert.ToString(QualityControlFlag));
         inSerializer.Add("Name", Name);
         inSerializer.Add("UserID", UserID);
         // Null SubjectData is written as empty text, so it loads back as "" and not as null.
         inSerializer.Add("SubjectData", SubjectData != null ? SubjectData : "");
         inSerializer.Add("SurveyID", SurveyID.toString());
         inSerializer.Add("VisitStart", XMLConvert.DateToString(VisitStart));
         inSerializer.Add("SubmitTime", XMLConvert.DateToString(SubmitTime));
         // NaN becomes empty text; any other value, such as 51.5, is written through XMLConvert.
         inSerializer.Add("Latitude", !Double.isNaN(Latitude) ? XMLConvert.ToString(Latitude) : "");
         inSerializer.Add("Longitude", !Double.isNaN(Longitude) ? XMLConvert.ToString(Longitude) : "");
     }

	}

}
