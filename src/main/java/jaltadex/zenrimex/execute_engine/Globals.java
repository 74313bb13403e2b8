/*
 * Exposes global variables scoped to a survey ID and a user ID and stored in the database. Every
 * read and write goes straight to the database singleton, and values are stored as serialized DVar
 * strings. Only the two IDs are held in memory, and both XML methods do nothing, so globals are
 * not written into serialized execute data.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.android.DAL.Database;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Globals implements IVariables {
	Guid mSurveyID;
	String mUserID;

	public Globals(Guid inSurveyID, String inUserID) {
		mSurveyID = inSurveyID;
		mUserID = inUserID;
	}

	@Override
	public int getCount() {
		return Database.GetInstance().GetGlobalsCount(mSurveyID, mUserID);
	}

	@Override
	public String[] getNames() {
		ArrayList<String> keys = Database.GetInstance().GetGlobalKeys(mSurveyID, mUserID);
		return keys.toArray(new String[keys.size()]);
	}

	/** Get named item */
	public String GetValue(String inName) {
		// Returns the text form of ginItem, so an undefined name gives the string of an empty
		// DVar.
		return ginItem(inName).toString();
	}

	@Override
	public void SetValue(String inName, String inValue) {
		sinItem(inName, DVar.Create(inValue));
	}

	@Override
	public void ToXmlElement(XmlWriter inWriter) throws Exception {
		return;
	}

	@Override
	public void FromXmlElement(Element item) {
		return;
	}

	@Override
	public DVar ginItem(String inVariableName) {
		String value = Database.GetInstance().GetGlobal(mSurveyID, mUserID, inVariableName);
		// When Deserialize returns null, an empty DVar is returned instead, so callers never
		// receive null from here.
		DVar result = DVar.Deserialize(value);
		if (result == null)
			result = DVar.Create();
		return result;
	}

	@Override
	public void sinItem(String inVariableName, DVar inValue) {
		String value = DVar.Serialize(inValue);
		Database.GetInstance().SetGlobal(mSurveyID, mUserID, inVariableName, value);
	}

	@Override
	public void Clear(String inVariableName) {
		Database.GetInstance().RemoveGlobal(mSurveyID, mUserID, inVariableName);
	}

	public boolean IsDefined(String inVariableName) {
		return Database.GetInstance().IsGlobalDefined(mSurveyID, mUserID, inVariableName);
	}
}
