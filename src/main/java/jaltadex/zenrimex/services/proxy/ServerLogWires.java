/*
 * Typed list of ServerLogWire under the collection element ArrayOfServerLogWire. Its only
 * constructor takes an existing list and passes it to the base class. CreateNewObject supplies new
 * elements during loading, and GetArray returns an exactly sized array copy.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

import java.util.List;

public class ServerLogWires extends XMLSerializableCollection<ServerLogWire> {

	public static final String CollectionName = "ArrayOfServerLogWire";

	public ServerLogWires(List<ServerLogWire> inData) {
		super(inData);
	}

	@Override
	public String GetCollectionName() {

		return CollectionName;
	}

	@Override
	protected ServerLogWire CreateNewObject() {
		return new ServerLogWire();
	}

	@Override
	public ServerLogWire[] GetArray() {

		return this.toArray(new ServerLogWire[this.size()]);
	}

}
