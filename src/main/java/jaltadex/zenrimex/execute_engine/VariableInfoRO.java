/*
 * Holds named variables as DVar values in a sorted map and converts that map to and from XML. A
 * lookup of a missing name gets a fresh DVar instead of null. Case sensitivity is fixed by the
 * comparator chosen at construction, and a map of string parameters may seed the first values. The
 * map field is protected so the writable subclass can change it directly.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IVariablesRO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VariableInfoRO implements IVariablesRO
{
    /**
     * Sorted by key. With the case-insensitive comparator, "Age" and "AGE" name the same entry,
     * and a later put replaces the earlier one.
     */
    protected TreeMap<String, DVar> mCustomVariables;

    public VariableInfoRO(boolean inIsCaseSensitive)
    {
        if (inIsCaseSensitive)
            mCustomVariables = new TreeMap<String, DVar>();
        else
            mCustomVariables = new TreeMap<String, DVar>(String.CASE_INSENSITIVE_ORDER);
    }

    public VariableInfoRO(boolean inIsCaseSensitive, HashMap<String, String> inParams)
    {
        this(inIsCaseSensitive);
        if (inParams != null && inParams.size() > 0)
        {
            Iterator<java.util.Map.Entry<String, String>> iter = inParams.entrySet().iterator();
            while (iter.hasNext())
            {
                java.util.Map.Entry<String, String> entry = iter.next();
                // Each string parameter is wrapped with DVar.Create. When the map ignores case,
                // keys that differ only by case collapse to whichever one the iteration reaches
                // last.
                mCustomVariables.put(entry.getKey(), DVar.Create(entry.getValue()));
            }
        }        
    }

    public String GetValue(String inName)
    {
        // Goes through ginItem, so an undefined name yields the text of a new DVar.Create()
        // instead of a null.
        return ginItem(inName).toString();
    }

	public final boolean HasCustomVariable(String name) {
		return mCustomVariables.containsKey(name);
	}
    
	public DVar GetCustomVariable(String name) {
		// A missing name gets a new DVar from DVar.Create() on each call, and that DVar is not
		// added to the map.
		return mCustomVariables.containsKey(name) ? mCustomVariables.get(name):DVar.Create();
	}
    
    public int getCount()
    {
        return mCustomVariables != null ? mCustomVariables.size() : 0;
    }

    public String[] getNames()
    {
        String[] retVal;
        if (mCustomVariables != null)
        {
            retVal = new String[mCustomVariables.size()];
            // toArray fills the pre-sized array in key order, so the names come back sorted by the
            // map's comparator.
            mCustomVariables.keySet().toArray(retVal);
        }
        else
            retVal = new String[0];
        return retVal;
    }

    public DVar ginItem(String inPropName)
    {
        return GetCustomVariable(inPropName);
    }

    public boolean IsDefined(String inPropName)
    {
        return HasCustomVariable(inPropName);
    }

    public final boolean getHasData()
    {
        return mCustomVariables != null && mCustomVariables.size() > 0;
    }


    public void ToXmlElement(XmlWriter inWriter) throws Exception
    {

        // Writes one CDV element per entry in key order, with the key in K and the value in DV.
        // FromXmlElement reads this layout back.
        for (String key : mCustomVariables.keySet())
        {
            inWriter.startTag("CDV"); // CustomVariable
            inWriter.Add("K", key);
            DVar.ToXmlElement("DV", inWriter, mCustomVariables.get(key));
            inWriter.endTag("CDV"); // CustomVariable
        }

    }


    public void FromXmlElement(Element element)
    {
        // The map is replaced with a case-insensitive one whatever the constructor chose, and all
        // current entries are discarded.
        mCustomVariables = new TreeMap<String, DVar>(String.CASE_INSENSITIVE_ORDER);
        final NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            // Only direct children are read. Text and other non-element nodes are skipped.
            if (children.item(i).getParentNode() != element)
                continue;
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element childElement = (children.item(i) instanceof Element) ? ((Element) children.item(i))
                    : null;
            // Both the short tag names and the longer CustomDVar, Key and DVar forms are accepted.
            if (childElement.getNodeName().equals("CDV")
                    || childElement.getNodeName().equals("CustomDVar"))
            {
                final NodeList children2 = childElement.getChildNodes();
                DVar var = null;
                String name = null;

                @SuppressWarnings("unused")
                NavigationEvent nav = new NavigationEvent();
                for (int iChild = 0; iChild < children2.getLength(); iChild++)
                {
                    Node node = children2.item(iChild);
                    if (node.getNodeType() == Node.ELEMENT_NODE
                            && node.getParentNode() == children.item(i))
                    {
                        // The key is taken from the value of the first child node, so a K element
                        // is expected to hold plain text.
                        if (node.getNodeName().equals("K") || node.getNodeName().equals("Key"))
                            name = node.getChildNodes().item(0).getNodeValue();
                        else if (node.getNodeName().equals("DV")
                                || node.getNodeName().equals("DVar"))
                        {
                            var = DVar.FromXmlElement((Element) node);
                        }
                    }
                }
                // If a CDV element has no DV child, the name is stored with a null value.
                mCustomVariables.put(name, var);
            }

        }

    }


}
