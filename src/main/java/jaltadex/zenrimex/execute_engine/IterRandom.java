/*
 * Keeps one int array per iteration chapter and saves the collection to and from XML. IterRandoms
 * holds a HashMap from "C_<id>" string keys to IterRandom records. SetIterationRandom and
 * GetIterationRandom both build keys with CreateChapterKey, and FromXmlElement uses GetKey, which
 * calls the same method, so all three meet on one key per chapter. ToXmlElement writes an IR
 * element with ICI and RA children for each entry, and FromXmlElement reads that same shape back.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.XmlWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.HashMap;

/// <summary>
    /// Class for the iteration random object used in iteration based chapters
    /// </summary>
    public class IterRandom 
    {
        /**
         * Public fields: the id defaults to 0 and RandomArray to null until assigned.
         */
        public int IterationChapterID;
        public int[] RandomArray;


        /**
         * Chapter 12 gives the key "C_12".
         */
        String GetKey()
        {
            return CreateChapterKey(IterationChapterID);
        }

        static String CreateChapterKey(int inChapterID)
        {
            return "C_" + Integer.toString(inChapterID);
        }

        /// <summary>
        /// Implements the machinery to save an IterRandoms to/from XML
        /// </summary>
        public static class IterRandoms implements IExecuteDataSerializable
        {
            /**
             * HashMap iteration order is unspecified, so ToXmlElement may write entries in a
             * different order than they were added.
             */
            private HashMap<String, IterRandom> mIterRandoms = new HashMap<String, IterRandom>(); 
            public final void FromXmlElement(Element element) {

                // A new map replaces the old one, so earlier entries are dropped even if the
                // element holds no IR children.
                mIterRandoms = new HashMap<String, IterRandom>();
                NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    if (children.item(i).getParentNode() == element)
                    {
                        if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element eventElement = (Element)children.item(i) instanceof Element ? (Element)children.item(i) : null;
                            // Child elements with any name other than IR are skipped.
                            if (eventElement.getNodeName().equals("IR"))
                            {
                                NodeList eventChildren = eventElement.getChildNodes();
                                IterRandom value = new IterRandom();
                                for (int j=0; j< eventChildren.getLength(); j++)
                                {
                                    Node child = eventChildren.item(j);
                                    if (child.getNodeType() == Node.ELEMENT_NODE)
                                        if (child.getParentNode() == children.item(i))   //if it's an immediate child of the <IR> node
                                            if (child.getNodeName().equals("ICI"))
                                            {
                                                // Reads the text of the first child node. An empty
                                                // ICI makes item(0) null and throws
                                                // NullPointerException, and non-numeric text throws
                                                // NumberFormatException. Nothing here catches
                                                // either, so loading stops with only the entries
                                                // read so far in the new map.
                                                value.IterationChapterID = Integer.parseInt(child.getChildNodes().item(0).getNodeValue());

                                            }
                                            else if (child.getNodeName().equals("RA"))
                                            {
                                                String  data = child.getChildNodes().item(0).getNodeValue();
                                                // The text is parsed by Utils.StringToIntArray, in
                                                // the comma-separated form shown in ToXmlElement's
                                                // sample.
                                                value.RandomArray = jaltadex.zenrimex.logic.Utils.StringToIntArray(data);
                                            }
                                }
                                // An IR without ICI keeps id 0 and lands under "C_0". If two IR
                                // elements share an id, the later one overwrites the earlier.
                                mIterRandoms.put(value.GetKey(), value);
                            }
                        }
                    }
                }
            
                // End: FromXmlElement()
            }
            


            public final void ToXmlElement(XmlWriter inWriter) throws Exception
            {
                // <IR><ICI>12</ICI><RA>1,2,3,4</RA></IR>
                for (java.util.Map.Entry<String, IterRandom> kvp : mIterRandoms.entrySet())
                {
                    // An empty map writes nothing.
                    inWriter.startTag("IR");
                    inWriter.Add("ICI", kvp.getValue().IterationChapterID);
                    String IntArrayToString = jaltadex.zenrimex.logic.Utils.IntArrayToString(kvp.getValue().RandomArray);
                    inWriter.Add("RA", IntArrayToString);
                    inWriter.endTag("IR");
                }
            
                // End: ToXmlElement()
            }
            
            public int size()
            {
		            return mIterRandoms.size();
            }
            
            public void clear()
            {
		            mIterRandoms.clear();
            }
            
            /// <summary>
            /// Sets (add or overrides) a random for the specified chapter iteration
            /// </summary>
            public boolean SetIterationRandom(int inChapterID, int[] inRandom)
            {
                // Becomes true once the map update completes; it stays false only if something
                // throws inside the try.
                boolean retVal = false;
                try
                {
                    // Passing null removes the chapter's entry, and removing a key that is not
                    // there changes nothing.
                    if (inRandom == null)
                        // no random was provided - remove
                        mIterRandoms.remove(IterRandom.CreateChapterKey(inChapterID));
                    else
                    {
                        IterRandom iterRand = new IterRandom();
                        iterRand.IterationChapterID = inChapterID;
                        // The array is stored by reference, not copied, so later changes by the
                        // caller show up in what GetIterationRandom returns.
                        iterRand.RandomArray = inRandom;
                        mIterRandoms.put(IterRandom.CreateChapterKey(inChapterID), iterRand);
                    }
                    
                    retVal = true;
                
                }
                catch (Exception e)
                {
                    
                }
                
                return retVal;
            }
            
            
            /// <summary>
            /// Returns the iteration random for the specified chapter
            /// </summary>
            public int[] GetIterationRandom(int inChapterID)
            {
                int[] retVal = null;
                try
                {
                    String key = IterRandom.CreateChapterKey(inChapterID);
                    // A chapter with no entry yields null. An entry loaded from XML without an RA
                    // child also yields null.
                    if (mIterRandoms.containsKey(key))
                        retVal = mIterRandoms.get(key).RandomArray;
                }
                catch (Exception e)
                {
                }
            
                return retVal;
            
            }
        }

    }
