package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * generic class for serialization of Items
 *
 * @param <T>
 */
public abstract class XMLSerializableCollection<T extends XMLSerializable> extends ArrayList<T>
{
	/**
	 * An ArrayList that reads and writes its items as child elements of one element named by
	 * GetCollectionName. Each item element is named by the item's GetObjectName.
	 */
	public abstract T[] GetArray();
	
	public XMLSerializableCollection()
	{
	}
	
	public XMLSerializableCollection(Collection<T> inItems)
	{
		this.addAll(inItems);
	}
	
	public abstract String GetCollectionName();

	
	protected abstract T CreateNewObject();
	
	public final void LoadFromXML(String inXML) throws Exception
	{
		// create a new Reader from the string
		XmlReader reader = new XmlReader(inXML);
		LoadFromXML(reader);
	}

	public final void LoadFromXMLNoCollection(String inXML) throws Exception
	{
		// create a new Reader from the string
		XmlReader reader = new XmlReader(inXML);
		LoadFromXMLNoCollection(reader);
	}
	/**
	 * Reads every item element from the current position on, with no wrapping collection element.
	 * Items are appended and existing entries are kept.
	 */
	public final void LoadFromXMLNoCollection(XmlReader inReader) throws Exception
	{
		// Used only to get the item element name. It is replaced before anything is loaded, so it
		// is never added.
		T obj = CreateNewObject();
		// loop through all the objects in the collection
		while (inReader.ReadToFollowing(obj.GetObjectName()))
		{
			obj = CreateNewObject();
			// move the reader to the object
			XmlReader innerReader = inReader.ReadSubtree();
			
			// load each object
			obj.LoadFromXML(innerReader);
			this.add(obj);
		}

	}


	public final void LoadFromXML(XmlReader inReader) throws Exception
	{
		// Used only for its element name and never added to the list.
		T obj = CreateNewObject();
		// With no collection element found, the list is left unchanged.
		if (inReader.ReadToFollowing(GetCollectionName()))
		{
			XmlReader collRdr = inReader.ReadSubtree();
			
			boolean hasColl = false;
			while (collRdr.ReadToFollowing(obj.GetObjectName()))
			{
				hasColl = true;
				obj = CreateNewObject();
				// move the reader to the object
				XmlReader innerReader = collRdr.ReadSubtree();
				// load each object
				obj.LoadFromXML(innerReader);
				this.add(obj);
			}
			// When the collection element held no items, the outer reader is advanced one event.
			if (hasColl == false)
				inReader.next();
		}
	}
 
	/**
	 * Builds a complete document wrapped in the collection element, the shape LoadFromXML(String)
	 * reads.
	 */
	public final String SaveToXML() throws Exception
	{
		XmlWriter Serializer = new XmlWriter();
		Serializer.startTag("", GetCollectionName());
		
		for (T item : this) {
			item.SaveToXML(Serializer);
		}
		Serializer.endTag("", GetCollectionName());
		// Finish the document
		Serializer.endDocument();
		return Serializer.toString();
	}

	
	/**
	 * Passing true writes only the item elements, which is the shape LoadFromXMLNoCollection
	 * reads.
	 */
	public final void SaveToXML(XmlWriter inSerializer, boolean inIgnoreCollectionName) throws Exception
	{
        if (inIgnoreCollectionName == false)
            inSerializer.startTag("", GetCollectionName());
            
    	for (T item : this) {
			item.SaveToXML(inSerializer);
		}
		if (inIgnoreCollectionName == false)
            inSerializer.endTag("", GetCollectionName());
	}

}
