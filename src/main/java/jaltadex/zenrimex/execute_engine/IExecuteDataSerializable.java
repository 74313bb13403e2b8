/*
 * Contract for engine data that writes itself to XML and restores itself from an element.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.XmlWriter;

import org.w3c.dom.Element;

public interface IExecuteDataSerializable {
	void ToXmlElement(XmlWriter inWriter) throws Exception;

	void FromXmlElement(Element inElement);
}
