/*
 * Keeps an ordered list of UserPendingMessageWire entries under the XML name
 * ArrayOfUserPendingMessagesWire. It can start empty or from a given list, CreateNewObject gives
 * the base each new element, and GetArray copies the entries into a correctly sized array.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

import java.util.List;

public class UserPendingMessagesWire extends XMLSerializableCollection<UserPendingMessageWire> {

	public UserPendingMessagesWire() {

	}

	public UserPendingMessagesWire(List<UserPendingMessageWire> inData) {
		super(inData);
	}

	public final static String CollectionName = "ArrayOfUserPendingMessagesWire";

	@Override
	public String GetCollectionName() {
		return CollectionName;
	}

	@Override
	protected UserPendingMessageWire CreateNewObject() {
		return new UserPendingMessageWire();
	}

	public UserPendingMessageWire[] GetArray() {
		return this.toArray(new UserPendingMessageWire[this.size()]);
	}

}
