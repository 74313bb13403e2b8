/*
 * Remembers the random order chosen for a scale: its ID, an int array and a group flag. The nested
 * ScaleRandoms keeps one entry per scale in a map keyed "S_<id>", and writes them as SR elements
 * with SI, RA and GR children. GetScaleRandom and SetScaleRandom log exceptions instead of
 * throwing them.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScaleRandom
{
	public int ScaleID;
	/**
	 * Written as a string by Utils.IntArrayToString and read back by Utils.StringToIntArray.
	 */
	public int[] RandomArray;
	public boolean GroupRandom;

	public ScaleRandom()
	{
	}

	String GetKey()
	{
		return CreateScaleKey(ScaleID);
	}

	/**
	 * For example, 12 gives "S_12"; the key is used for scale IDs.
	 */
	static String CreateScaleKey(int inChapterID)
	{
		return "S_" + Integer.toString(inChapterID);
	}

	public static class ScaleRandoms implements IExecuteDataSerializable
	{

		private HashMap<String, ScaleRandom> mScaleRandoms = new HashMap<String, ScaleRandom>();

		@Override
		public void FromXmlElement(Element element)
		{
			// Loading replaces every stored entry.
			mScaleRandoms = new HashMap<String, ScaleRandom>();
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				if (children.item(i).getParentNode() == element && children.item(i).getNodeType() == Node.ELEMENT_NODE)
				{
					Element eventElement = (Element) (children.item(i) instanceof Element ? children.item(i) : null);
					// Only SR elements are read; other element children are ignored.
					if (eventElement.getNodeName().equals("SR"))
					{
						NodeList eventChildren = eventElement.getChildNodes();
						ScaleRandom value = new ScaleRandom();
						for (int j = 0; j < eventChildren.getLength(); j++)
						{
							Node child = eventChildren.item(j);
							if (child.getNodeType() == Node.ELEMENT_NODE && child.getParentNode() == children.item(i))
							{
								if (child.getNodeName().equals("SI"))
								{
									value.ScaleID = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
								}
								else if (child.getNodeName().equals("RA"))
								{
									String data = child.getChildNodes().item(0).getNodeValue();
									value.RandomArray = Utils.StringToIntArray(data);
								}
								else if (child.getNodeName().equals("GR"))
								{
									value.GroupRandom = Boolean.parseBoolean(child.getChildNodes().item(0)
											.getNodeValue());
								}
							}
						}
						// The key comes from the parsed SI, so a later SR with the same SI
						// overwrites an earlier one, and an SR without SI is stored under "S_0".
						mScaleRandoms.put(value.GetKey(), value);
					}
				}
			}
		}



		@Override
		public final void ToXmlElement(XmlWriter inWriter) throws Exception
		{
			// HashMap iteration order is not defined, so SR elements may come out in a different
			// order than they were set.
			for (Map.Entry<String, ScaleRandom> kvp : mScaleRandoms.entrySet())
			{
				inWriter.startTag("SR");
				// The finally block closes the SR tag even when writing a child fails; the
				// exception is still thrown to the caller.
				try
				{
					inWriter.Add("SI", kvp.getValue().ScaleID);
					inWriter.Add("RA", Utils.IntArrayToString(kvp.getValue().RandomArray));
					inWriter.Add("GR", kvp.getValue().GroupRandom);
				}
				catch (Exception ex)
				{
					throw ex;				
				}
				finally
				{
					inWriter.endTag("SR");
				}
			}
		}

		public int size()
		{
			return mScaleRandoms.size();
		}

		/**
		 * Returns the stored array itself, or null when the scale has none; outGroupRandom is
		 * written only when an entry exists.
		 */
		public int[] GetScaleRandom(int inScaleID, RefObject<Boolean> outGroupRandom)
		{
			int[] retVal = null;
			try
			{
				String key = CreateScaleKey(inScaleID);
				if (mScaleRandoms.containsKey(key))
				{
					ScaleRandom scaleRand = mScaleRandoms.get(key);
					outGroupRandom.argvalue = scaleRand.GroupRandom;
					retVal = scaleRand.RandomArray;
				}
			}
			catch (Exception ex)
			{
				Logger.LogError(R.string.ERROR_ED003E, new Object[] { Utils.GetException(ex) });
			}
			return retVal;
		}

		public void SetScaleRandom(int inScaleID, int[] inRandom, boolean inGroupRandom)
		{
			try
			{
				// A null array clears the scale's entry; removing a missing key does nothing.
				if (inRandom == null)
				{
					// remove the random from the scale 
					mScaleRandoms.remove(CreateScaleKey(inScaleID));
				}
				else
				{
					ScaleRandom scaleRand = new ScaleRandom();
					scaleRand.ScaleID = inScaleID;
					scaleRand.RandomArray = inRandom;
					scaleRand.GroupRandom = inGroupRandom;
					// Replaces any earlier entry for the scale and keeps the caller's array
					// reference.
					mScaleRandoms.put(CreateScaleKey(inScaleID), scaleRand);
				}
			}
			catch (Exception ex)
			{
				Logger.LogError(R.string.ERROR_ED004E, new Object[] { Utils.GetException(ex) });
			}
		}
	}
}
