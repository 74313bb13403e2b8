/*
 * Typed list of SubjectReturnWire under the collection element ArrayOfSubjectReturnWire, created
 * either empty or around an existing list. Its three methods fill the same collection hooks as the
 * other list classes, so loading creates a SubjectReturnWire(-1) for each element before its
 * fields are read.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.services.helpers.XMLSerializableCollection;

import java.util.List;

public class SubjectReturnWires extends XMLSerializableCollection<SubjectReturnWire> {

	public static final String CollectionName = "ArrayOfSubjectReturnWire";

	public SubjectReturnWires(){}
	
	public SubjectReturnWires(List<SubjectReturnWire> inData){
		super(inData);
	}
	
	public String GetCollectionName() {
		return CollectionName;
	}

	protected SubjectReturnWire CreateNewObject() {
		return new SubjectReturnWire();
	}

	public SubjectReturnWire[] GetArray() {
		return this.toArray(new SubjectReturnWire[this.size()]);
	}

}
