/*
 * Carries a subject ID and version pair to and from XML. Both values start at -1 and change only
 * through the constructors or SetFieldData, since there are no setters.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class SubjectReturnWire extends XMLSerializable{
	private static final String ObjectName = "SubjectReturnWire";
	private int mSubjectID;
	private int mVersion;
	
	/**
	 * The no-argument form, used by SubjectReturnWires.CreateNewObject, gives -1 for both values.
	 */
	public SubjectReturnWire(){
		this(-1);
	}
	public SubjectReturnWire(int inSubjectID){
		mSubjectID = inSubjectID;
		mVersion = -1;
	}
	
	public int getSubjectID(){
		return mSubjectID;
	}
	public int getVersion(){
		return mVersion;
	}
	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) throws Exception {
		if(inFieldName.equalsIgnoreCase("SubjectID")){
			mSubjectID = Integer.parseInt(inFieldValue);
		}
		else if(inFieldName.equalsIgnoreCase("Version")){
			mVersion = Integer.parseInt(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("SubjectID",mSubjectID);
		inSerializer.Add("Version",mVersion);
	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}
	@Override
	public String toString() {
		return String.format("%1$s: SubjectID[%2$s], Version[%3$s]",ObjectName,mSubjectID,mVersion);
	}
	
}
