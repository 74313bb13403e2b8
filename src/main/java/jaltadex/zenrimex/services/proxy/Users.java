/*
 * Keeps an ordered list of User objects under the collection name Users, with CreateNewObject
 * giving the base a fresh User for each element.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

public class Users extends XMLSerializableCollection<User> {
	@Override
	public String GetCollectionName() {
		return CollectionName;
	}

	public final static String CollectionName = "Users";

	@Override
	protected User CreateNewObject() {
		return new User();
	}

	public User[] GetArray() {
		return this.toArray(new User[this.size()]);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (User p : this) {
			// Each user is followed by a newline, so a non-empty list ends with a line break
			// before the closing bracket.
			s.append(p.toString() + "\n");
		}
		return String.format("%s: Size[%s], \nParts[%s]", CollectionName, this.size(), s.toString());
	}

}
