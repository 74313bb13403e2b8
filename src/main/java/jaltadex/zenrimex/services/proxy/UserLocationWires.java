/*
 * Keeps an ordered list of UserLocationWire entries under the XML name ArrayOfUserLocationWire,
 * with CreateNewObject giving the base each new element. It can only be built from an existing
 * list, which is passed to the base constructor.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

import java.util.List;

public class UserLocationWires extends XMLSerializableCollection<UserLocationWire> {

	public final static String CollectionName = "ArrayOfUserLocationWire";

	public UserLocationWires(List<UserLocationWire> inData) {
		super(inData);
	}

	@Override
	public String GetCollectionName() {
		return CollectionName;
	}

	@Override
	protected UserLocationWire CreateNewObject() {
		return new UserLocationWire();
	}

	public UserLocationWire[] GetArray() {
		return this.toArray(new UserLocationWire[this.size()]);
	}

}
