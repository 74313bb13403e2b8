package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.XmlWriter;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimersInfo implements IExecuteDataSerializable
{
	private HashMap<String, TimerInfo> mTimers = new HashMap<String, TimerInfo>();
	/**
	 * Must be non-null, because SetTimer calls it every time.
	 */
	private IDirty mDirty = null;

	public TimersInfo(IDirty inDirty)
	{
		mDirty = inDirty;
	}

	public final TimerInfo[] GetAllTimers()
	{
		TimerInfo[] retVal = new TimerInfo[mTimers.size()];
		mTimers.values().toArray(retVal);
		return retVal;
	}

	public final boolean HasTimer(String name)
	{
		// Upper-casing makes "timer1" and "Timer1" the same key; a null name throws
		// NullPointerException.
		name = name.toUpperCase();
		return mTimers.containsKey(name);
	}
	public final TimerInfo GetTimer(String name)
	{
		name = name.toUpperCase();
		return mTimers.containsKey(name) ? mTimers.get(name) : null;
	}

	public final void SetTimer(String name, TimerInfo value)
	{
		name = name.toUpperCase();
		// A null value removes the timer, and the object is marked dirty even when nothing was
		// stored.
		if (value != null)
		{
			mTimers.put(name, value);
		}
		else
		{
			if (mTimers.containsKey(name))
			{
				mTimers.remove(name);
			}
		}
		mDirty.SetDirty();
	}

	// returns true if any timers exist
	public final boolean getHasData()
	{
		return ((mTimers != null) && (mTimers.size() > 0));
	}

	@Override
	public final void FromXmlElement(Element element)
	{
		// Loading replaces all timers and does not mark the object dirty.
		mTimers = new HashMap<String, TimerInfo>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getParentNode() == element && children.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				Element eventElement = (Element) (children.item(i) instanceof Element ? children.item(i) : null);
				if (eventElement.getNodeName().equals("UT") || eventElement.getNodeName().equals("UserTimer"))
				{
					NodeList eventChildren = eventElement.getChildNodes();
					TimerInfo value = new TimerInfo();
					String key = null;
					String data;
					for (int j = 0; j < eventChildren.getLength(); j++)
					{
						Node child = eventChildren.item(j);
						if (child.getNodeType() == Node.ELEMENT_NODE && child.getParentNode() == children.item(i))
						{
							if (child.getNodeName().equals("K") || child.getNodeName().equals("Key"))
							{
								key = child.getChildNodes().item(0).getNodeValue();
								// TimerInfo.Key keeps the original case, while the map key is
								// upper-cased below.
								value.Key = key;
							}
							else if (child.getNodeName().equals("I") || child.getNodeName().equals("Interval"))
							{
								data = child.getChildNodes().item(0).getNodeValue();
								value.Interval = Integer.parseInt(data);
							}
							else if (child.getNodeName().equals("E") || child.getNodeName().equals("Enabled"))
							{
								data = child.getChildNodes().item(0).getNodeValue();
								value.Enabled = Boolean.parseBoolean(data);
							}
						}
					}
					// assuming every val has a valid key
					if (key.equals(""))
					{
					}
					else
					{
						// A later UT whose key differs only in case overwrites the earlier one.
						mTimers.put(key.toUpperCase(), value);
					}
				}
			}
		}
	}

	@Override
	public final void ToXmlElement(XmlWriter inWriter) throws Exception
	{
		for (Map.Entry<String, TimerInfo> kvp : mTimers.entrySet())
		{
			inWriter.startTag("UT");
			// Writes the timer's own Key rather than the map key, so the original casing survives
			// a round trip.
			inWriter.Add("K", kvp.getValue().Key);
			inWriter.Add("I", kvp.getValue().Interval);
			inWriter.Add("E", kvp.getValue().Enabled);
			inWriter.endTag("UT");
		}
	}

	/**
	 * Plain holder for one timer's key, interval and enabled flag.
	 */
	public static class TimerInfo
	{
		public String Key;
		public int Interval;
		public boolean Enabled;

	}
}
