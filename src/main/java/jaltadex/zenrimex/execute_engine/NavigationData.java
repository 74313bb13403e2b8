/*
 * Keeps a stack of navigation events and saves it to XML and restores it from XML. Pop and peek
 * return null on an empty stack instead of throwing. ToXmlElement writes one NE element per event,
 * each with PI and IV children, from the bottom of the stack to the top. FromXmlElement pushes the
 * events back in document order, so the same event ends up on top after a round trip. Reading also
 * accepts the long names PageIndex and IterationValue, and an iteration index form, II or
 * IterationIndex, that is turned into an iteration value.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.XmlWriter;

import java.util.Stack;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationData implements IExecuteDataSerializable 
{
	private Stack<NavigationEvent> mNavigationEvents = new Stack<NavigationEvent>();

	public void ClearAll()
	{
		Logger.AddDebugTrace("!!!!!!!!!!!!Clearing all naviagtion data");

		mNavigationEvents.clear();
	}

	public void PushNavigationEvent(NavigationEvent navEvent)
	{
		mNavigationEvents.push(navEvent);
		Logger.AddDebugTrace("++++++++Pushing nav: %s", navEvent);
	}

	public boolean getIsEmpty()
	{
		return (mNavigationEvents == null || mNavigationEvents.empty());
	}

	public NavigationEvent PopNavigationEvent()
	{
		NavigationEvent retVal = null;
		// The size check avoids the EmptyStackException that Stack.pop throws when empty; callers
		// get null instead.
		if (mNavigationEvents.size() > 0)
		{
			retVal = mNavigationEvents.pop();
		}
		return retVal;
	}

	public NavigationEvent PeekNavigationEvent()
	{
		NavigationEvent retVal = null;
		if (mNavigationEvents.size() > 0)
		{
			retVal = mNavigationEvents.peek();
		}
		return retVal;
	}

	@Override
	public void ToXmlElement(XmlWriter inWriter) throws Exception
	{
		if (mNavigationEvents != null)
		{
			// Stack.toArray returns elements bottom first, so index 0 is the oldest event.
			NavigationEvent [] events = mNavigationEvents.toArray(new NavigationEvent[0]);
			for (int i = 0; i < events.length; i++)
			{
				NavigationEvent aEvent = events[i];
				inWriter.startTag("NE");
				{
					inWriter.Add("PI", aEvent.PageIndex);
					inWriter.Add("IV", aEvent.IterationValue);
				}
				inWriter.endTag("NE");
			}
		}
	}
	

	@Override
	public void FromXmlElement(
			Element element) 					

	{
		// Replaces any events already held rather than adding to them.
		mNavigationEvents = new Stack<NavigationEvent>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) 
		{
			// Checking the node type skips text and whitespace nodes between the event elements.
			if (children.item(i).getParentNode() == element && children.item(i).getNodeType() == Node.ELEMENT_NODE) 
			{
				
				Element eventElement =  (Element) (children.item(i) instanceof Element ? children.item(i) : null);
				NodeList eventChildren = eventElement.getChildNodes();
				int iterIdx;
				NavigationEvent navEvent = new NavigationEvent();
				for (int j = 0; j < eventChildren.getLength(); j++) 
				{
					Node child = eventChildren.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE && child.getParentNode() == children.item(i) )
					{
						// A value that is not an integer throws NumberFormatException out of this
						// method.
						if (child.getNodeName().equals("PI") || child.getNodeName().equals("PageIndex")) 
						{
							navEvent.PageIndex = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
						} 
						else
							if (child.getNodeName().equals("II")
									|| child.getNodeName().equals("IterationIndex")) 
							{
								// read the iteration index and set the iteration value from it
								iterIdx = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
								// An index of -1 maps to the empty string, the same as the
								// default; an index of 3 becomes "3".
								if (iterIdx != -1)
								{
									navEvent.IterationValue = Integer.toString(iterIdx);
								}
								else
								{
									navEvent.IterationValue = "";								}
							}
							else
								if (child.getNodeName().equals("IV")
									|| child.getNodeName().equals("IterationValue"))
								{
								// An empty IV element leaves IterationValue at its default "".
								if (child.hasChildNodes()) {
									navEvent.IterationValue = child.getChildNodes().item(0).getNodeValue();
								}
							}
					}
				}
				// Every element child is pushed whatever its name, so an element with no
				// recognised children becomes an event with PageIndex -1.
				mNavigationEvents.push(navEvent);
			}
		}
	}

}
