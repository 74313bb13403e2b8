/*
 * Parses a script body. Children of an Operations element become DimScriptOp entries in order,
 * children of an LP element become label positions, and any other tag goes to HandleOtherTag.
 * DimFunction overrides that hook to pick up the function name, parameters and variables. The hook
 * runs inside this constructor, before the subclass constructor body.
 */
package jaltadex.zenrimex.Dimensions.Script;

import jaltadex.zenrimex.compatability.XmlReader;

import java.util.ArrayList;

public class DimScript
    {
        /**
         * Both lists are created before the constructor body runs, so parsing can append to them,
         * and a script with no operations ends with an empty list rather than null.
         */
        public ArrayList<DimScriptOp> Operations = new ArrayList<DimScriptOp>();
        public ArrayList<DimLabelPosition> LabelPositions = new ArrayList<DimLabelPosition>();


        public DimScript(XmlReader inReader) throws Exception
        {
            while (true)
            {
                inReader.next();

                if (inReader.getEventType() == XmlReader.START_TAG)
                {
                    String Name = inReader.getName();

                    if (Name.equalsIgnoreCase("Operations"))
                    {
                        XmlReader inner = inReader.ReadSubtree();

                        while (true)
                        {
                            inner.next();

                            if (inner.getEventType() == XmlReader.START_TAG)
                            {
                                    // Each operation is parsed from its own subtree, and
                                    // CloseSubtree moves the inner reader past it before the next
                                    // sibling is read.
                                    DimScriptOp dso = new DimScriptOp(inner.ReadSubtree());
                                    this.Operations.add(dso);
                                inner.CloseSubtree();
                            }
                            if (inner.getEventType() == XmlReader.END_DOCUMENT)
                            {
                                break;
                            }
                        }
                        inner.CloseSubtree();
                    }
                    else if (Name.equalsIgnoreCase("LP"))
                    {
                        XmlReader inner = inReader.ReadSubtree();
                        while (true)
                        {
                            inner.next();

                            if (inner.getEventType() == XmlReader.START_TAG)
                            {
                                    // Label positions are read from the inner reader directly,
                                    // because DimLabelPosition only reads attributes and does not
                                    // move the reader.
                                    DimLabelPosition position = new DimLabelPosition(inner);
                                    this.LabelPositions.add(position);
                            }
                            if (inner.getEventType() == XmlReader.END_DOCUMENT)
                            {
                                break;
                            }
                        }
                        inner.CloseSubtree();
                    }
                    else
                    {
                        // Because this is called from the constructor, an override runs before its
                        // own class's field initializers and constructor body.
                        HandleOtherTag(inReader,Name);
                    }
                }
                if (inReader.getEventType() == XmlReader.END_DOCUMENT)
                {
                    break;
                }
            }
        }

        protected void HandleOtherTag(XmlReader inReader, String inName) throws Exception
        {
        }
    }
