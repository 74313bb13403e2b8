/*
 * Records pairs of old and new survey version numbers in the order they were added and saves them
 * as LC elements with OSV and NSV children. AddLocalChange appends to the in-memory list, and
 * ToXmlElement writes every pair in list order. FromXmlElement replaces the list with the pairs
 * read back, keeping their document order.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.XmlWriter;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/// <summary>
    /// Holds informations about a local change log
    /// </summary>
    public class LocalChangeLog 
    {
        // Gets/Sets the old survey version
        public int OldSurveyVersion;
        // Gets/Sets the new survey version
        public int NewSurveyVersion;

        /// <summary>
        /// Implements the machinery to save an LocalChangeLogs to/from XML
        /// </summary>
        public static class LocalChangeLogs implements IExecuteDataSerializable
        {
            /**
             * Duplicates are allowed. Only AddLocalChange is synchronized; FromXmlElement,
             * ToXmlElement and size are not.
             */
            private ArrayList<LocalChangeLog> mLocalChangeLog = new ArrayList<LocalChangeLog> ();
            public final void FromXmlElement( Element element) {
                // A new list replaces the old one, so earlier entries are dropped before reading.
                mLocalChangeLog = new ArrayList<LocalChangeLog>();
                NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    if (children.item(i).getParentNode() == element)
                    if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eventElement = (Element)children.item(i) instanceof Element ? (Element)children.item(i) : null;
                        // Child elements with any name other than LC are skipped. An LC with no
                        // OSV or NSV child leaves that version at 0.
                        if (eventElement.getNodeName().equals("LC"))
                        {
                            NodeList eventChildren = eventElement.getChildNodes();
                            LocalChangeLog value = new LocalChangeLog();
                            for (int j=0; j< eventChildren.getLength(); j++)
                            {
                                Node child = eventChildren.item(j);
                                if (child.getNodeType() == Node.ELEMENT_NODE)
                                if (child.getParentNode() == children.item(i))   //if it's an immediate child of the <LC> node
                                if (child.getNodeName().equals("OSV"))
                                    value.OldSurveyVersion = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());
                                else
                                if (child.getNodeName().equals("NSV"))
                                    value.NewSurveyVersion = Integer.parseInt((child.getChildNodes().item(0).getNodeValue()));
                            }
                            // Every LC element adds an entry, so one with no recognised children
                            // adds the pair 0, 0.
                            mLocalChangeLog.add(value);
                        }
                    }
                }
            
                // End: FromXmlElement()
            }
            
            

            public final void ToXmlElement(XmlWriter inWriter) throws Exception
            {
                // <LC><OSV>0</OSV><NSV>1</NSV></LC>
                for (LocalChangeLog item : mLocalChangeLog)
                {
                    // An empty list writes nothing.
                    inWriter.startTag("LC");
                    inWriter.Add("OSV", item.OldSurveyVersion);
                    inWriter.Add("NSV", item.NewSurveyVersion);
                    inWriter.endTag("LC");
                }
            
                // End: ToXmlElement()
            }
            
            public int size()
            {
		            return mLocalChangeLog.size();
            }
            
            /**
             * The arguments come as new then old, the reverse of the XML order. AddLocalChange(3,
             * 2) records OSV 2 and NSV 3.
             */
            public synchronized void AddLocalChange(int inNewVersion , int inOldVersion)
            {
                LocalChangeLog lcl = new LocalChangeLog();
                lcl.NewSurveyVersion = inNewVersion;
                lcl.OldSurveyVersion = inOldVersion;
                mLocalChangeLog.add(lcl);
            }
            
        }
    }
