/*
 * Holds the survey run's owner identifiers (user, organisation, survey Guid) and a set of GPS
 * behaviour flags and intervals, and moves them to and from XML under short tag names.
 * SetAppSettings fills the fields from the current GenInfo configuration. ToXmlElement writes each
 * field under a fixed tag, and FromXmlElement reads those same tags back. A tag renamed in one
 * method must be renamed in the other, or that value is silently skipped on reload.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.android.GenInfo;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlWriter;

public class AppSettings implements IExecuteDataSerializable
{
	String UserID;

	String OrgID;

	Guid SurveyID;

	public AppSettings()
	{

	}

	boolean UseGPS;

	boolean AllowFake;

	boolean AlwaysAttemptToUpdate;

	boolean ConstanSampling;

	boolean DoNotUseStale;

	boolean UseOnlyGPSHardware;

	int StaleTimeOut;

	int SamplingFrequency;

	@Override
	public final void FromXmlElement(org.w3c.dom.Element element)
	{
		// Only direct element children are handled: the parent check excludes deeper descendants,
		// and the node-type check skips text and whitespace nodes between elements.
		org.w3c.dom.NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)

			if ((children.item(i).getParentNode() == element)	&& (children.item(i).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE))

			{
				org.w3c.dom.Element eventElement = (children.item(i) instanceof org.w3c.dom.Element	? (org.w3c.dom.Element) (children.item(i))
										: null);
				// Each tag's value is taken from the element's first child node, its text. Unknown
				// tags are ignored, and fields whose tag is absent keep their current values.
				// Boolean.parseBoolean yields true only for "true" in any case, so any other text
				// gives false. Integer.parseInt throws NumberFormatException on non-numeric text.
				if (eventElement.getNodeName().equals("UG"))
					UseGPS = Boolean.parseBoolean(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("AF"))
					AllowFake = Boolean.parseBoolean(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("AAU"))
					AlwaysAttemptToUpdate = Boolean.parseBoolean(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("CS"))
					ConstanSampling = Boolean.parseBoolean(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("DUS"))
					DoNotUseStale = Boolean.parseBoolean(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("UGH"))
					UseOnlyGPSHardware = Boolean.parseBoolean(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("STO"))
					StaleTimeOut = Integer.parseInt(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("SF"))
					SamplingFrequency = Integer.parseInt(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("OID"))
					OrgID = eventElement.getChildNodes().item(0).getNodeValue();
				else if (eventElement.getNodeName().equals("SID"))
					SurveyID = new Guid(eventElement.getChildNodes().item(0).getNodeValue());
				else if (eventElement.getNodeName().equals("UID"))
					UserID = eventElement.getChildNodes().item(0).getNodeValue();
	
			}

	}

	@Override
	public final void ToXmlElement(XmlWriter inWriter) throws Exception
	{
		// Fields are written in a fixed order under the same tags that FromXmlElement matches, so
		// the output reads back into an equal set of values.
		try
		{
		inWriter.Add("UG", UseGPS);
		inWriter.Add("AF", AllowFake);
		inWriter.Add("AAU", AlwaysAttemptToUpdate);
		inWriter.Add("CS", ConstanSampling);
		inWriter.Add("DUS", DoNotUseStale);
		inWriter.Add("UGH", UseOnlyGPSHardware);
		inWriter.Add("STO", StaleTimeOut);
		inWriter.Add("SF", SamplingFrequency);
		inWriter.Add("OID", OrgID);
		inWriter.Add("SID", SurveyID);
		inWriter.Add("UID", UserID);
		}
		catch (Exception e) {}


	}

	/**
	 * Synchronized on the instance so the three identifiers and the GPS snapshot are set together.
	 * The values copied from GenInfo are a snapshot, and later GenInfo changes appear only after
	 * another call.
	 */
	public synchronized void SetAppSettings(String inOrgID, Guid inSurveyID, String inUserID)
	{
		this.OrgID = inOrgID;
		this.SurveyID = inSurveyID;
		this.UserID = inUserID;
		this.UseGPS = GenInfo.GetUseGPS();
		this.DoNotUseStale = GenInfo.GetInstance().GetUseStaleTimeout();
		this.ConstanSampling = GenInfo.GetConstantGPSDataForPosition();
		// Intervals are kept in milliseconds, stored here in minutes
		this.SamplingFrequency = GenInfo.GetInstance().GetSampleGPSDataForPositionTimeInterval() / 60 / 1000;
		this.AlwaysAttemptToUpdate = GenInfo.GetInstance().AlwaysUpdateGPSonNewInterviews();
		this.UseOnlyGPSHardware = GenInfo.GetInstance().UseOnlyRealGPS();
		this.AllowFake = GenInfo.getAllowFakeGPS();
		// Same millisecond-to-minute conversion as the sampling interval. Integer division
		// truncates, so a raw 90000 ms gives 1 and anything under 60000 ms gives 0.
		this.StaleTimeOut = GenInfo.GetInstance().GetGPSStaleTimeOutRaw() / 60 / 1000;
   }
   
}
