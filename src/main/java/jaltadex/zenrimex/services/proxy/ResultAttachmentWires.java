/*
 * Typed list of ResultAttachmentWire, written and read under the collection element
 * ArrayOfResultAttachmentWire. CreateNewObject hands the base class a fresh element for each item
 * it loads, and GetArray copies the contents into an array sized to the list.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

public class ResultAttachmentWires extends XMLSerializableCollection<ResultAttachmentWire> {

	public static final String CollectionName = "ArrayOfResultAttachmentWire";

	@Override
	public String GetCollectionName() {
		return CollectionName;
	}

	@Override
	protected ResultAttachmentWire CreateNewObject() {
		return new ResultAttachmentWire();
	}

	@Override
	public ResultAttachmentWire[] GetArray() {
		return this.toArray(new ResultAttachmentWire[this.size()]);
	}
}
