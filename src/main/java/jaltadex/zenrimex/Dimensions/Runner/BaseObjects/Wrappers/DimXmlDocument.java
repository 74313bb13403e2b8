/*
 * Wraps an XML attachment so that script code run by DimScriptRunner can query it. loadXML finds
 * the named survey attachment, parses its file and keeps the document node in mDoc. After that,
 * selectnodes runs XPath against mDoc and the accessors wrap its attributes and children. The
 * inner classes wrap DOM attributes, attribute maps, nodes and node lists, and each navigation
 * step builds a new wrapper around the DOM object it reaches.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import android.support.annotation.NonNull;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Attachment;
import jaltadex.zenrimex.logic.Utils;

import java.io.FileReader;
import java.util.Iterator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DimXmlDocument extends DimWrapper {
	/**
	 * Document node from the last successful loadXML. It is null until then, so every method that
	 * reads it needs loadXML to have returned true first.
	 */
	private Node mDoc;

	public DimXmlDocument(DimScriptRunner inRunner) {
		super(inRunner);
	}

	public boolean loadXML(String inAttachmentName) {
		boolean retVal = false;
		try {
			XPathFactory factory = XPathFactory.newInstance();
			XPath xPath = factory.newXPath();

			// FindAttachment yields -1 when no attachment has that name, and the method then
			// returns false without touching mDoc.
			int idx = getRunner().getEngine().getSurvey().getAttachments().FindAttachment(inAttachmentName);
			if (idx != -1) {
				Attachment attach = getRunner().getEngine().getSurvey().getAttachments().get(idx);
				String path = getRunner().getEngine().InnerGetAttachmentFileName(attach.getAttachID());
				// Evaluating "/" as a NODE parses the whole file and returns its document node.
				// Any exception from the lookup, file opening or parsing is caught below, so the
				// method returns false and mDoc keeps its earlier value.
				mDoc = (Node) xPath.evaluate("/", new InputSource(new FileReader(path)), XPathConstants.NODE);
				retVal = true;
			}
		} catch (Exception e) {

		}
		return retVal;
	}

	public DimXmlNodesList selectnodes(String inPath) throws Exception {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath = factory.newXPath();

		// inPath is evaluated with mDoc as the context node, and XPath errors propagate to the
		// caller. For example "//item" returns every item element in the document.
		NodeList nodes = (NodeList) xPath.evaluate(inPath, mDoc, XPathConstants.NODESET);
		return new DimXmlNodesList(getRunner(), nodes);
	}

	public DimXmlNodeAttributes getAttributes() {
		return new DimXmlNodeAttributes(getRunner(), mDoc.getAttributes());
	}

	public DimXmlNodesList getChildren() {
		return new DimXmlNodesList(getRunner(), mDoc.getChildNodes());
	}

	public boolean getHasChildren() {
		return mDoc.hasChildNodes();
	}

	/**
	 * Wraps one DOM attribute node: getName uses the qualified node name, while getAttributeValue
	 * and getText both yield the attribute's value.
	 */
	public class DimXmlAttribute extends DimBaseObject {
		private final Node mAttribute;

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			return "Name";
		}

		public DimXmlAttribute(DimScriptRunner inRunner, Node inAttribute) {
			super(inRunner);
			mAttribute = inAttribute;
		}

		public String getName() {
			return mAttribute.getNodeName();
		}

		public String getAttributeValue() {
			return mAttribute.getNodeValue();
		}

		public String getText() {
			return mAttribute.getTextContent();
		}

	}

	public class DimXmlNodeAttributes extends DimWrapper implements Iterable<DimXmlAttribute> {
		private final NamedNodeMap mAttributes;

		public DimXmlNodeAttributes(DimScriptRunner inRunner, NamedNodeMap inAttributes) {
			super(inRunner);
			mAttributes = inAttributes;
		}

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			// An argument list means indexed access, so "Item" is the default member then; with no
			// arguments it is "Value".
			return (null != inArgs && inArgs.length > 0) ? "Item" : "Value";
		}

		@Override
		protected Object CallGetIndexer(RunnerOperand[] args) {
			return getItem(HandleArg(args[0]));
		}

		public DimXmlAttribute getItem(Object inIndex) {
			RefObject<Integer> index = new RefObject<>(null);
			// An Integer is taken as a position. Other values are tried as integers through
			// TryParseInt, which fills index, and are otherwise looked up by name. For example "2"
			// gives item(2) and "id" gives getNamedItem("id"). DOM returns null for an absent
			// position or name, and the wrapper then holds null.
			return (inIndex instanceof Integer) ? new DimXmlAttribute(getRunner(), mAttributes.item((Integer)inIndex))
					: (Utils.TryParseInt(inIndex.toString(), index)) ? new DimXmlAttribute(getRunner(), mAttributes
							.item(index.argvalue)) : new DimXmlAttribute(getRunner(), mAttributes.getNamedItem(inIndex
							.toString()));
		}

		public int getCount() {
			return mAttributes.getLength();
		}

		public int getlength() {
			return mAttributes.getLength();
		}

		@Override
		public boolean getSupportsIndexer() {
			return true;
		}

		public DimXmlAttribute getNamedItem(String inName) {
			return new DimXmlAttribute(getRunner(), mAttributes.getNamedItem(inName));
		}

		@NonNull
		@Override
		public Iterator<DimXmlAttribute> iterator() {
			return new Iterator<DimXmlAttribute>() {
				private int mIndex = 0;
				@Override
				public boolean hasNext() {
					return mIndex < mAttributes.getLength();
				}

				@Override
				public DimXmlAttribute next() {
					return new DimXmlAttribute(DimXmlNodeAttributes.this.getRunner(), mAttributes.item(mIndex++));
				}

				@Override
				public void remove() {

				}
			};
		}
	}

	public class DimXmlNode extends DimWrapper {
		private final Node mNode;

		public DimXmlNode(DimScriptRunner inRunner, Node inNode) {
			super(inRunner);
			mNode = inNode;
		}

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			return "Name";
		}

		public String getName() {
			// Uses the local name without any namespace prefix, unlike DimXmlAttribute.getName,
			// which uses getNodeName.
			return mNode.getLocalName();
		}

		public String getType() {
			String s;
			// The case numbers are the DOM Node type constants. For example a text node (3) gives
			// "Text", and any code outside 1 to 12 gives "N/A".
			switch (mNode.getNodeType()) {
			case 1:
				s = "Element";
				break;
			case 2:
				s = "Attribute";
				break;
			case 3:
				s = "Text";
				break;
			case 4:
				s = "CData";
				break;
			case 5:
				s = "EntityReference";
				break;
			case 6:
				s = "Entity";
				break;
			case 7:
				s = "ProcessingInstruction";
				break;
			case 8:
				s = "Commnent";
				break;
			case 9:
				s = "Document";
				break;
			case 10:
				s = "DocumentType";
				break;
			case 11:
				s = "DocumentFragment";
				break;
			case 12:
				s = "Notation";
				break;
			default:
				s = "N/A";
			}
			return s;
		}

		public String getXml() {
			// Returns the DOM node value, which DOM defines as the content for text, comment and
			// attribute nodes and as null for element and document nodes.
			return mNode.getNodeValue();
		}

		public String getText() {
			return mNode.getTextContent();
		}

		public DimXmlNodeAttributes getAttributes() {
			return new DimXmlNodeAttributes(getRunner(), mNode.getAttributes());
		}

		public DimXmlNodesList getChildren() {
			return new DimXmlNodesList(getRunner(), mNode.getChildNodes());
		}

		public DimXmlNode getParent() {
			return new DimXmlNode(getRunner(), mNode.getParentNode());
		}

		public boolean getHasChildren() {
			return mNode.hasChildNodes();
		}
	}

	public class DimXmlNodesList extends DimBaseObject implements Iterable<DimXmlNode> {
		private final NodeList mNodes;

		public DimXmlNodesList(DimScriptRunner inRunner, NodeList inNodes) {
			super(inRunner);
			mNodes = inNodes;
		}

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			return (null != inArgs && inArgs.length > 0) ? "Item" : "Value";
		}

		@Override
		protected Object CallGetIndexer(RunnerOperand[] args) {
			return getItem(HandleArg(args[0]));
		}

		public DimXmlNode getItem(Object inIndex) {
			// An Integer is used as a position directly. Anything else must parse as an integer,
			// or Integer.parseInt throws NumberFormatException. Unlike the attribute map there is
			// no lookup by name, so "1" gives item(1) and "abc" throws.
			return inIndex instanceof Integer?new DimXmlNode(getRunner(), mNodes.item((Integer)inIndex)):new DimXmlNode(getRunner(), mNodes.item(Integer.parseInt(inIndex.toString())));
		}

		public int getlength() {
			return mNodes.getLength();
		}

		public int getCount() {
			return mNodes.getLength();
		}

		@Override
		public boolean getSupportsIndexer() {
			return true;
		}

		@NonNull
		@Override
		public Iterator<DimXmlNode> iterator() {
			return new Iterator<DimXmlNode>() {
				private int mIndex = 0;

				@Override
				public boolean hasNext() {
					return (mIndex < mNodes.getLength());
				}

				@Override
				public DimXmlNode next() {
					return new DimXmlNode(DimXmlNodesList.this.getRunner(), mNodes.item(mIndex++));
				}

				@Override
				public void remove() {
				}
			};

		}
	}
}
