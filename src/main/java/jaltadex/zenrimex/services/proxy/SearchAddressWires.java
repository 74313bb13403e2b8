/*
 * Typed list of SearchAddressWire under the collection element ArrayOfSearchAddressWire. It can
 * start empty and be filled by loading, or wrap an existing list passed to the base constructor.
 * GetArray returns the contents as an exactly sized array.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

import java.util.List;

public class SearchAddressWires extends XMLSerializableCollection<SearchAddressWire> {
	public static final String CollectionName = "ArrayOfSearchAddressWire";

	public SearchAddressWires() {
	}

	public SearchAddressWires(List<SearchAddressWire> inData) {
		super(inData);
	}

	@Override
	public String GetCollectionName() {
		return CollectionName;
	}

	@Override
	protected SearchAddressWire CreateNewObject() {
		return new SearchAddressWire();
	}

	@Override
	public SearchAddressWire[] GetArray() {
		return this.toArray(new SearchAddressWire[this.size()]);
	}
}
