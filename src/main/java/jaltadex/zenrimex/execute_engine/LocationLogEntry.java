package jaltadex.zenrimex.execute_engine;

import android.location.Location;

import jaltadex.zenrimex.UILogic;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// <summary>
    // A geo log entry
    // </summary>
    public class LocationLogEntry implements Comparable<LocationLogEntry>
    {

        /**
         * Sequence number from mCurrPos. It is not serialized; a load reassigns it in document
         * order.
         */
        private int mOrder;
        public Date Timestamp; // The entry's timestamp
        public eLocationLogAction Action; // Gets/Sets entry's intent
        public String Comment = ""; // Gets/Sets entry's optional comment
        /**
         * Longitude and Latitude stay -1 when no Location is supplied.
         */
        public double Longitude = -1; // Gets/Sets entry's longitude
        public double Latitude = -1; // Gets/Sets entry's latitude
        public String Provider = ""; // Get/Sets the location's provider , if exist
        public String GPSStatus = ""; // The GPS Status of the location (if exist)
        // entries are ordered by the sequence in which they were added
        @Override
        public int compareTo(LocationLogEntry e)
        {
            // Orders come from a counter starting at 0, so both are non-negative and the
            // subtraction cannot overflow.
            return this.mOrder - e.mOrder;
        }

        /// <summary>
        /// Implements the machinery to save an LocationLogEntries to/from XML
        /// </summary>
        public static class LocationLogEntries implements IExecuteDataSerializable
        {
            private LocationLogEntry mSubjectStartedEntry; // The subject started recording location log entry
            /**
             * Keeps one started entry (the latest replaces it) plus at most 3 set and 3 not-set
             * lines when added through AddLocationAction.
             */
            private final int kListSize = 3;
            private int mCurrPos = 0;
            private Queue<LocationLogEntry> mLocationSetLines = new LinkedList<LocationLogEntry>(); // Holds the list or location set entries
            private Queue<LocationLogEntry> mLocationNotSetLines = new LinkedList<LocationLogEntry>(); // Holds the list or location not set entries

            /**
             * Does not clear existing entries, does not trim the queues to kListSize, and
             * continues numbering from mCurrPos. Any exception ends the load, keeping the entries
             * read so far.
             */
            public final void FromXmlElement( Element element) {
               try
               {
                NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++)
                {
                    if (children.item(i).getParentNode() == element)
                        if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element eventElement = (Element)children.item(i) instanceof Element ? (Element)children.item(i) : null;
                            if (eventElement.getNodeName().equals("LLE"))
                            {
                                NodeList eventChildren = eventElement.getChildNodes();
                                LocationLogEntry value = new LocationLogEntry();
                                for (int j=0; j< eventChildren.getLength(); j++)
                                {
                                    // P, C and S are written as empty strings when unset, so their
                                    // elements may have no text node. Only those three check
                                    // item(0) for null.
                                    Node child = eventChildren.item(j);
                                    if (child.getNodeType() == Node.ELEMENT_NODE)
                                        if (child.getParentNode() == children.item(i))   //if it's an immediate child of the <LLE> node
                                            if (child.getNodeName().equals("TS"))
                                                value.Timestamp = jaltadex.zenrimex.logic.Utils.FromNETFileTime(Long.parseLong(child.getChildNodes().item(0).getNodeValue()), true);
                                            else
                                                if (child.getNodeName().equals("A"))
                                                    value.Action = eLocationLogAction.forValue(Integer.parseInt(child.getChildNodes().item(0).getNodeValue()));
                                                else
                                                    if (child.getNodeName().equals("LO"))
                                                        value.Longitude = Double.parseDouble(child.getChildNodes().item(0).getNodeValue());
                                                    else
                                                        if (child.getNodeName().equals("LA"))
                                                            value.Latitude = Double.parseDouble(child.getChildNodes().item(0).getNodeValue());
                                                        else
                                                            if (child.getNodeName().equals("P") && child.getChildNodes().item(0) != null)
                                                                value.Provider = child.getChildNodes().item(0).getNodeValue();
                                                            else
                                                                if (child.getNodeName().equals("C") && child.getChildNodes().item(0) != null)
                                                                    value.Comment = child.getChildNodes().item(0).getNodeValue();
                                                                else
                                                                    if (child.getNodeName().equals("S") && child.getChildNodes().item(0) != null)
                                                                        value.GPSStatus = child.getChildNodes().item(0).getNodeValue();
                                }
                                // An LLE without an A element leaves Action null, and this switch
                                // then throws, ending the load at that entry.
                                switch (value.Action)
                                {
                                    case SubjectStartedWithLocation:
                                        // fall through next case
                                    case SubjectStartedWithoutLocation:
                                        // init sequential number
                                        value.mOrder = mCurrPos++;
                                        // add entry
                                        
                                        mSubjectStartedEntry = value;
                                        break;
                                    case SubjectLocationWasNotSet:
                                    {
                                        // init sequential number
                                        value.mOrder = mCurrPos++;
                                        // add entry
                                        mLocationNotSetLines.add(value);
                                        break;
                                    }
                                    case SubjectLocationWasSet:
                                    {	
                                        // init sequential number
                                        value.mOrder = mCurrPos++;
                                        // add entry
                                        mLocationSetLines.add(value);

                                        break;
                                    }
                                }
                            }
                        }
                }
               }
               catch ( Exception e)
               {
                e.getMessage();
               }
            
                // End: FromXmlElement()
            }
            
            
            /// <summary>
            /// Serialize the entry list to XmlElement
            /// </summary>
            public final void ToXmlElement(XmlWriter inWriter) throws Exception
            {
                try
                {
                    // Only GetLogLines output is written, so at most 5 entries are saved even if
                    // more are queued.
                    ArrayList<LocationLogEntry> lst = GetLogLines();
                    for (LocationLogEntry item : lst)
                    {
                        inWriter.startTag("LLE");
                        // Written with ToNETFileTime(..., true) to match the FromNETFileTime(...,
                        // true) used when reading TS.
                        inWriter.Add("TS", Utils.ToNETFileTime(item.Timestamp, true));
                        inWriter.Add("A", item.Action.getValue());
                        inWriter.Add("LO", item.Longitude);
                        inWriter.Add("LA", item.Latitude);
                        inWriter.Add("P", DotNetToJavaStringHelper.isNullOrEmpty( item.Provider) ? "" : item.Provider);
                        inWriter.Add("C", DotNetToJavaStringHelper.isNullOrEmpty(item.Comment) ? "" : item.Comment);
                        inWriter.Add("S", DotNetToJavaStringHelper.isNullOrEmpty(item.GPSStatus) ? "" : item.GPSStatus);
                        inWriter.endTag("LLE");
                    }
            
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            
            
                // End: ToXmlElement()
            }
            
            /// <summary>
            /// Add a new location to the log, optional you can add a comment
            /// </summary>
            /// <param name="inAction">
            /// <b>There are a few ways to specify action:</b>
            /// <b>Subject Started with location</b>
            /// <b>Subject Started without location</b>
            /// <b>Subject Location Was Set</b>
            /// <b>Subject Location Was Not Set</b>
            /// </param>
            /// <param name="inComment">Can be string or null</param>
            /// <param name="inLocation">Can be a location or null, in which case the coordinates keep their defaults</param>
            public synchronized void AddLocationAction( eLocationLogAction inAction, String inComment, Location inLocation)
            {
               try
               {
                    LocationLogEntry ll = new LocationLogEntry();
                    ll.Timestamp = new Date(); 
                    ll.Action = inAction;
                    if( (inLocation ) != null)
                    {
                        ll.Longitude = inLocation.getLongitude();
                        ll.Latitude = inLocation.getLatitude();
                        ll.Provider = inLocation.getProvider();

                    }
                   
                    ll.Comment = inComment;
                    ll.GPSStatus = UILogic.GetGPSStatusString(inLocation);
                    // init sequential number
                    ll.mOrder = mCurrPos++;
                    switch (inAction)
                    {
                        case SubjectStartedWithLocation:
                            // fall through next case
                        case SubjectStartedWithoutLocation:
                            // add entry
                            mSubjectStartedEntry = ll;
                            break;
                        case SubjectLocationWasNotSet:
                            // only last x entries are retrieved
                            if (mLocationNotSetLines.size() >= kListSize)
                                mLocationNotSetLines.remove();
                            //add entry
                            mLocationNotSetLines.add(ll);
                            break;
                        case SubjectLocationWasSet:
                            // only last x entries are retrieved
                            if (mLocationSetLines.size() >= kListSize)
                                mLocationSetLines.remove();
                            // add entry
                            mLocationSetLines.add(ll);
                            break;
                    }
                }
                catch ( Exception ex)
                {
                // ignore
                }
            
                // End: AddLocationAction()
            }
            

            /// <summary>
            /// Returns the log lines to keep, ordered by sequence
            /// </summary>
            public ArrayList<LocationLogEntry> GetLogLines()
            {
		        ArrayList<LocationLogEntry> retVal = new ArrayList<LocationLogEntry>();
            
                // add subject started entry first
                if (mSubjectStartedEntry != null)
                    retVal.add(mSubjectStartedEntry);
                ArrayList<LocationLogEntry> lst = new ArrayList<LocationLogEntry>(mLocationSetLines);
            
                if (lst.size() > 0)
                {
                    // add last position first if exists
                    retVal.add(lst.get(lst.size() -1));
                    lst.remove(lst.size() -1);
                }
                // add other entries
                lst.addAll(mLocationNotSetLines);
            
                Collections.sort(lst);

                for(LocationLogEntry e : lst )
                {
                    // kListSize + 2 = 5: the started entry, the latest set line and 3 others.
                    if (retVal.size() >= (kListSize + 2))
                        break;
                    retVal.add(e);
                }
                // Re-sorting puts the latest set line back in sequence instead of second.
                Collections.sort(retVal);
                return retVal;
            
                // End: GetLogLines()
            }

            public int size()
            {
                // Counts every queued line, up to 7, which can be more than GetLogLines returns.
                return ((mSubjectStartedEntry != null) ? 1 : 0) + mLocationNotSetLines.size() + mLocationSetLines.size();
            }

        }

        /// <summary>
        /// Specifies the action behind a specific location line
        /// </summary>
        public enum eLocationLogAction
        {
            /// <summary>
            /// The subject started with location on.
            /// </summary>
            SubjectStartedWithLocation, // = 0
            /// <summary>
            /// The subject started with location off.
            /// </summary>
            SubjectStartedWithoutLocation, 
            /// <summary>
            /// The subject location was set.
            /// </summary>
            SubjectLocationWasSet, 
            /// <summary>
            /// The subject location was not set (location off/not available).
            /// </summary>
            SubjectLocationWasNotSet;
            /**
             * Stored values are declaration positions, so reordering or inserting constants
             * changes what saved A values mean. forValue throws for a value outside 0..3.
             */
            public int getValue()
            {
                return this.ordinal();
            }
            public static eLocationLogAction forValue(int value)
            {
                return values()[value];
            }

        }

    }
