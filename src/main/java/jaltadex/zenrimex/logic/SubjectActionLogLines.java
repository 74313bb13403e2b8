/*
 * Extends a list of log lines with a method that turns them into a JSON array string. Each JSON
 * object has the same fields as SubjectActionLogLine.GetContentValues, plus ID.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.XMLConvert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActionLogLines extends ArrayList<SubjectActionLogLine> {
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * An empty list gives "[]". A JSONException is printed and makes the method return null. Each
     * line needs a non-null SurveyID, because its toString is called.
     */
    public String ToJson() {
        String result = null;
        try {
            JSONArray arr = new JSONArray();
            for (SubjectActionLogLine l : this){
                JSONObject jLine = new JSONObject();
                jLine.put("Date", XMLConvert.DateToString(l.Date));
                jLine.put("UserID", l.UserID);
                jLine.put("Action", l.Action);
                jLine.put("SurveyID", l.SurveyID.toString());
                jLine.put("DeviceIndex", l.DeviceIndex);
                jLine.put("Comment", l.Comment);
                jLine.put("ID", l.ID);
                arr.put(jLine);
            }
            result = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
