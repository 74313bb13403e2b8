/*
 * Keeps, for each chapter ID, the ordered set of iteration values that were entered, and saves it
 * to and loads it from XML. On disk each chapter is an EI element holding one CI chapter-ID
 * element and one IT element per iteration value.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;

import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnteredIterations implements IExecuteDataSerializable {
	/**
	 * Maps a chapter ID to its iteration values in insertion order. The sets returned by
	 * GetEnteredIterations are these live sets.
	 */
	private Hashtable<Integer, LinkedHashSet<String>> mEnteredIterations = new Hashtable<Integer, LinkedHashSet<String>>();

	/**
	 * Entries are added to what is already stored and nothing is cleared first. A later EI with
	 * the same chapter ID replaces the earlier set, and an EI without a CI element is stored under
	 * -1.
	 */
	public final void FromXmlElement(Element inElement) {
		NodeList Nodes = inElement.getChildNodes();
		Node EventNode = null;
		for (int i = 0; i < Nodes.getLength(); i++) {
			// Only direct element children of inElement are looked at. Text and other node types
			// are skipped.
			if (Nodes.item(i).getParentNode() == inElement
					&& Nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				EventNode = (Element) (Nodes.item(i) instanceof Element ? Nodes
						.item(i) : null);
				if (EventNode.getNodeName().equals("EI")) {
					NodeList EventNodes = EventNode
							.getChildNodes();
					EnteredIterations ei = new EnteredIterations();
					Node nd;
					int ChapterID =  -1;
					LinkedHashSet<String> Iterations = new LinkedHashSet<String>();
					for (int j = 0; j < EventNodes.getLength(); j++) {
						nd = EventNodes.item(j);
						if (nd.getNodeType() == Node.ELEMENT_NODE
								&& nd.getParentNode() == Nodes.item(i)) {
							if (nd.getNodeName().equals("IT")) {
								// Each IT and CI element needs a text node as its first child. A
								// repeated IT value is stored once, because the set drops
								// duplicates.
								Iterations.add(nd.getChildNodes().item(0).getNodeValue());
							}
							else if (nd.getNodeName().equals("CI")) {
								ChapterID = XMLConvert.ToInt(nd.getChildNodes().item(0).getNodeValue());
							}
						}
					}
					mEnteredIterations.put(ChapterID, Iterations);
				}
			}
		}
	}

	public final void ToXmlElement(XmlWriter inWriter) throws Exception {
		for (Map.Entry<Integer, LinkedHashSet<String>> item : mEnteredIterations
				.entrySet()) {
			// Chapters with empty sets are not written, including those that GetEnteredIterations
			// created but nobody filled. On the next load such chapters are missing, not empty.
			if (item.getValue() != null && item.getValue().size() > 0) {
				inWriter.startTag("EI");
				inWriter.Add("CI", XMLConvert.ToString(item.getKey()));
				for (String iterationValue : item.getValue()) {
					inWriter.Add("IT", iterationValue);
				}
				inWriter.endTag("EI");
			}
		}
	}

	public int size() {
		return mEnteredIterations.size();
	}

	public void clear() {
		// Each set is emptied before the map is cleared, so callers still holding a set from
		// GetEnteredIterations see it become empty too.
		for (LinkedHashSet<String> enteredIter : mEnteredIterations
				.values()) {
			enteredIter.clear();
		}
		mEnteredIterations.clear();
	}

	/**
	 * Never returns null. On a miss, an empty set is created and stored, so later additions by the
	 * caller are kept and size() counts that chapter.
	 */
	public LinkedHashSet<String> GetEnteredIterations(int inChapterID) {
		LinkedHashSet<String> retVal;
		if (mEnteredIterations.containsKey(inChapterID)) {
			retVal = mEnteredIterations.get(inChapterID);
		} else {
			retVal = new LinkedHashSet<String>();
			mEnteredIterations.put(inChapterID, retVal);
		}

		return retVal;
	}
}
