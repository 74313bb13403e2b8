/*
 * Records survey timing events, each with a timestamp, an action and a running duration. The
 * nested SurveyDurationLogs keeps them in insertion order and writes them as SD elements. In each
 * SD, TS holds the timestamp as a .NET file time from Utils, A holds the action's ordinal, and CD
 * holds the duration.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SurveyDurationLog
{
	public Date Timestamp;
	public eSurveyDurationAction Action;   
	/**
	 * Stays -1 when no CD child is read.
	 */
	public int CurrentDuration = -1;

	public enum eSurveyDurationAction
	{
		ShowSurvey,
		HideSurvey,
		LeaveSurvey,
		StartChildSurvey,
		EnterSurvey;
		/**
		 * Stored values are ordinals, so reordering the constants changes how saved logs read
		 * back; forValue throws ArrayIndexOutOfBoundsException for a value outside 0 to 4.
		 */
		public int getValue() { return this.ordinal(); }
		public static eSurveyDurationAction forValue(int value) { return values()[value]; }
	}

	public static class SurveyDurationLogs implements IExecuteDataSerializable
	{
		private ArrayList<SurveyDurationLog> mSurveyDurationLog = new ArrayList<SurveyDurationLog>();

		@Override
		public final void FromXmlElement(Element element)
		{
			// Loading replaces the whole log.
			mSurveyDurationLog = new ArrayList<SurveyDurationLog>();
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				if (children.item(i).getParentNode() == element && children.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					Element eventElement = (Element) (children.item(i) instanceof Element ? children.item(i) : null);
					// Only SD elements are read; others are ignored.
					if (eventElement.getNodeName().equals("SD"))
					{
						NodeList eventChildren = eventElement.getChildNodes();
						SurveyDurationLog value = new SurveyDurationLog();
						for (int j = 0; j < eventChildren.getLength(); j++)
						{
							Node child = eventChildren.item(j);
							if (child.getNodeType() == Node.ELEMENT_NODE && child.getParentNode() == children.item(i)
									)
							{
								if (child.getNodeName().equals("TS"))
								{
									// Uses the same true flag that ToXmlElement passes to
									// Utils.ToNETFileTime, so the conversion matches in both
									// directions.
									value.Timestamp = Utils.FromNETFileTime(Long.parseLong(child.getChildNodes().item(0).getNodeValue()), true);
								}
								else if (child.getNodeName().equals("A"))
								{
									value.Action = SurveyDurationLog.eSurveyDurationAction
											.forValue(Integer.parseInt(child.getChildNodes().item(0).getNodeValue()));
								}
								else if (child.getNodeName().equals("CD"))
								{
									value.CurrentDuration = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
								}

							}
						}
						// Entries are appended in document order, which matches the order
						// ToXmlElement writes them.
						mSurveyDurationLog.add(value);
					}
				}
			}
		}

		@Override
		public final void ToXmlElement(XmlWriter inWriter) throws Exception
		{
			for (SurveyDurationLog item : mSurveyDurationLog)
			{
				inWriter.startTag("SD");
				inWriter.Add("TS", Utils.ToNETFileTime(item.Timestamp, true));
				inWriter.Add("A", item.Action.getValue());
				inWriter.Add("CD", item.CurrentDuration);
				inWriter.endTag("SD");
			}
		}

		public int size()
		{
			return mSurveyDurationLog.size();
		}

		/**
		 * Synchronized on the log object, so concurrent adds don't interleave inside the list; the
		 * other methods take no lock.
		 */
		public synchronized void AddSurveyDuration(eSurveyDurationAction inAction, int inCurrentDuration)
		{
			SurveyDurationLog sdl = new SurveyDurationLog();
			sdl.Action = inAction;
			// The timestamp is the time of the call, not of the event.
			sdl.Timestamp = new Date();
			sdl.CurrentDuration = inCurrentDuration;
			mSurveyDurationLog.add(sdl);
		}

		public SurveyDurationLog get(int inIndex)
		{
			// Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
			return mSurveyDurationLog.get(inIndex);
		}

	}

}
