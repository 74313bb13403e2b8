/*
 * Gives each data object an XML round trip. Saving wraps the subclass's SaveFieldsToXML output in
 * one element named by GetObjectName. Loading finds that element, walks its subtree, and passes
 * each child element's name and text to SetFieldData, or to LoadNestedXml when
 * GetNestedCollections lists the name.
 */
package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Utils;

public abstract class XMLSerializable
{
	public final boolean SaveToXML(RefObject<String> outXML)
	{
		boolean retVal;
		outXML.argvalue = "";
		try
		{
			XmlWriter Serializer = new XmlWriter();
			SaveToXML(Serializer); 
			Serializer.endDocument();
			outXML.argvalue = Serializer.toString();
			retVal = true;
		}
		catch (Exception ex)
		{
			// On any failure the result is false and the output is the empty string; the error is
			// logged, not thrown.
			retVal = false;
			Logger.LogError(R.string.ERROR_XMLS002E, Utils.GetException(ex));
			outXML.argvalue = "";
		}
		return retVal;

	}
	
	public final String SaveToXML() throws Exception
	{
		XmlWriter Serializer = new XmlWriter();
		SaveToXML(Serializer); 
		Serializer.endDocument();
		return Serializer.toString();
	}

	/**
	 * Writes no document end, so a collection can call this once per item into one shared writer.
	 */
	public final void SaveToXML(XmlWriter inSerializer) throws Exception
	{
		inSerializer.startTag("", GetObjectName());
        SaveFieldsToXML(inSerializer);
        inSerializer.endTag("", GetObjectName());
	}

	public abstract void SaveFieldsToXML(XmlWriter inSerializer) throws Exception;
	
	public final void LoadFromXML(String inXML) throws Exception
	{
		XmlReader reader = new XmlReader(inXML);
		try
		{
			// If the element is absent, nothing loads and no error is raised.
			if (reader.ReadToFollowing(GetObjectName()))
			{
				XmlReader innerReader = reader.ReadSubtree();
				LoadFromXML(innerReader);
			}
		}
		catch (Exception ex)
		{
			// A failure while logging is swallowed so that the original exception is the one
			// rethrown.
			try
			{
				Logger.LogError("Error in LoadFromXml: xml = [%s] Error = [%s]", inXML, ex == null ? "" : ex.toString());
			}
			catch (Exception exx)
			{
			}
			throw ex;
		}
	}
	
	public abstract String GetObjectName();
	public abstract void SetFieldData(String inFieldName, String inFieldValue) throws Exception;
	public abstract String[] GetNestedCollections();
	public void LoadNestedXml(XmlReader inReader, String inElementName) throws Exception
	{
		inReader.next();
	}

	
	/** loads the fields of this object */
	public final void LoadFromXML(XmlReader inReader) throws Exception
	{
		// Steps past the event the reader starts on before scanning the children.
		inReader.next();
		// 1 = end of document
		while (inReader.getEventType() != 1)
		{
			// 2 = start tag
			if (inReader.getEventType() == 2)
			{
				String elemName = inReader.getName();
				if (GetNestedCollections() != null && Utils.ArrayContains(GetNestedCollections(), elemName))
				{
					LoadNestedXml(inReader, elemName);
				}
				else
				{
						String elemValue = inReader.ReadElementContentAsString();
						try
						{
							SetFieldData(elemName, elemValue);
						}
						catch (Exception ex)
						{
						    // A bad value for one field is logged, and the loop goes on with the
						    // next element.
						    Logger.LogError(R.string.ERROR_XMLS001E, Utils.GetException(ex));
						}

				}
			}
			inReader.next();
		}
	}


}
