/*
 * Carries one result attachment to and from XML. SetFieldData is called once for each incoming
 * element name and value, and fills the matching field. SaveFieldsToXML writes the fields back out
 * in a fixed order. The getters and setters let other code read or build an instance directly.
 * Element names are matched ignoring case, and names not listed here are skipped without error.
 * ResultAttachmentWires creates and holds lists of these objects.
 */
package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

public class ResultAttachmentWire extends XMLSerializable {
	private static final String ObjectName = "ResultAttachmentWire";

	@Override
	public String GetObjectName() {
		return ObjectName;
	}

	private int questionID;

	public int GetQuestionID() {
		return questionID;
	}

	public void SetQuestionID(int value) {
		questionID = value;
	}

	private byte[] data;

	public byte[] GetData() {
		return data;
	}

	public void SetData(byte[] value) {
		data = value;
	}

	private int attachID;

	public int GetAttachID() {
		return attachID;
	}

	public void SetAttachID(int value) {
		attachID = value;
	}

	private int subjectID;

	public int GetSubjectID() {
		return subjectID;
	}

	public void SetSubjectID(int value) {
		subjectID = value;
	}

	private int type;

	public int GetType() {
		return type;
	}

	public void SetType(int value) {
		type = value;
	}

	private Guid surveyID;

	public Guid GetSurveyID() {
		return surveyID;
	}

	public void SetSurveyID(Guid value) {
		surveyID = value;
	}

	private int idx;

	public int GetIdx() {
		return idx;
	}

	public void SetIdx(int value) {
		idx = value;
	}

	/**
	 * The text fields name, description and mimeType start as empty strings, but iterationValue
	 * starts null, so iterationValue is the only text field that is null when its element is never
	 * received.
	 */
	private String name = "";

	public String GetName() {
		return name;
	}

	public void SetName(String value) {
		name = value;
	}

	private int flags;

	public int GetFlags() {
		return flags;
	}

	public void SetFlags(int value) {
		flags = value;
	}

	private String description = "";

	public String GetDescription() {
		return description;
	}

	public void SetDescription(String value) {
		description = value;
	}

	private boolean isComplete;

	public boolean GetIsComplete() {
		return isComplete;
	}

	public void SetIsComplete(boolean value) {
		isComplete = value;
	}

	private int size;

	public int GetSize() {
		return size;
	}

	public void SetSize(int value) {
		size = value;
	}

	private boolean dataTooBig;

	public boolean isDataTooBig() {
		return dataTooBig;
	}

	public void SetDataTooBig(boolean value) {
		dataTooBig = value;
	}

	private String mimeType = "";

	public String GetMimeType() {
		return mimeType;
	}

	public void SetMimeType(String value) {
		mimeType = value;
	}

	private int iterationIdx;

	public int GetIterationIdx() {
		return iterationIdx;
	}

	public void SetIterationIdx(int value) {
		iterationIdx = value;
	}

	private String iterationValue;

	public String GetIterationValue() {
		return iterationValue;
	}

	public void SetIterationValue(String value) {
		iterationValue = value;
	}

	private Guid clientAssignedID;

	public Guid GetClientAssignedID() {
		return clientAssignedID;
	}

	public void setClientAssignedID(Guid inClientAssignedID) {
		clientAssignedID = inClientAssignedID;
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) {
		// The incoming element named ItemID is the one that fills attachID.
		if (inFieldName.equalsIgnoreCase("ItemID")) {
			attachID = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("SubjectID")) {
			subjectID = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Data")) {
			// Data keeps the bytes of the received text in the platform default charset; no
			// decoding is done here.
			data = inFieldValue.getBytes();
		} else if (inFieldName.equalsIgnoreCase("Type")) {
			type = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("SurveyID")) {
			// SurveyID, and ClientAssignedID below, are rebuilt from their text through the Guid
			// constructor.
			surveyID = new Guid(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Idx")) {
			idx = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Name")) {
			name = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("QuestionID")) {
			questionID = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Flags")) {
			flags = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Description")) {
			description = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("IsComplete")) {
			isComplete = Boolean.parseBoolean(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("Size")) {
			size = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("DataTooBig")) {
			dataTooBig = Boolean.parseBoolean(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("MimeType")) {
			mimeType = inFieldValue;
		} else if (inFieldName.equalsIgnoreCase("IterationIdx")) {
			iterationIdx = Integer.parseInt(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("ClientAssignedID")) {
			clientAssignedID = new Guid(inFieldValue);
		} else if (inFieldName.equalsIgnoreCase("IterationValue")) {
			iterationValue = inFieldValue;
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception {
		inSerializer.Add("AttachID", attachID);
		inSerializer.Add("SubjectID", subjectID);
		inSerializer.Add("Data", data);
		inSerializer.Add("Type", type);
		inSerializer.Add("SurveyID", surveyID);
		inSerializer.Add("Idx", idx);
		inSerializer.Add("Name", name);
		inSerializer.Add("QuestionID", questionID);
		inSerializer.Add("Flags", flags);
		inSerializer.Add("Description", description);
		inSerializer.Add("IsComplete", isComplete);
		inSerializer.Add("Size", size);
		inSerializer.Add("DataTooBig", dataTooBig);
		inSerializer.Add("MimeType", mimeType);
		inSerializer.Add("IterationIdx", iterationIdx);
		// A ClientAssignedID that was never set is written as Guid.Empty rather than null;
		// SurveyID gets no such substitution.
		inSerializer.Add("ClientAssignedID", clientAssignedID == null ? Guid.Empty : clientAssignedID);
		inSerializer.Add("IterationValue", iterationValue);
	}

	@Override
	public String[] GetNestedCollections() {
		return null;
	}

}
