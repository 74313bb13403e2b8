/*
 * Keeps an ordered list of TransferItemPart objects for the XMLSerializableCollection base, which
 * gets a fresh element from CreateNewObject and uses "Parts" as the collection name.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

public class TransferItemParts extends XMLSerializableCollection<TransferItemPart> {

	@Override
	public String GetCollectionName() {
		return CollectionName;
	}

	public final static String CollectionName = "Parts";

	@Override
	protected TransferItemPart CreateNewObject() {
		return new TransferItemPart();
	}

	public TransferItemPart[] GetArray() {
		return this.toArray(new TransferItemPart[this.size()]);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (TransferItemPart p : this) {
			// Each part is put after a newline, so the text inside Parts[...] starts with a line
			// break; an empty list gives Parts[].
			s.append("\n" + p.toString());
		}
		return String.format("%s: Size[%s], Parts[%s]", CollectionName, this.size(), s.toString());
	}

}
