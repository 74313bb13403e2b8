/*
 * Holds one subject's answer to a question where topics are placed on an image, and converts it to
 * and from the JSON string kept in the SubjectAnswer. LoadFromSubjectAnswer reads that string
 * through Parse, and Save writes the output of ToJson back. The key names in Parse and ToJson must
 * therefore stay identical.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionTopicsOnImageAnswer {
    public long TotalTimeOnQuestion;
    public ArrayList<Integer> DisplayedTopicOrder = new ArrayList<Integer>();
    public ArrayList<TopicOnImagePositioning> Topics = new ArrayList<TopicOnImagePositioning>();

    public static PositionTopicsOnImageAnswer LoadFromSubjectAnswer(SubjectAnswer inAnswer) {
        String json = inAnswer.getPositionTopicsOnImageAnswer();
        return Parse(json);
    }

    public static PositionTopicsOnImageAnswer Parse(String inJson) {
        PositionTopicsOnImageAnswer answer = new PositionTopicsOnImageAnswer();

        // A null or empty string yields an empty answer with time 0 and empty lists. On a
        // JSONException the error is printed and the partly filled answer is returned, so entries
        // parsed before the failure remain.
        if (inJson != null && inJson.length() > 0) {
            try {
                JSONObject jRoot = new JSONObject(inJson);

                answer.TotalTimeOnQuestion = jRoot.getLong("Time");

                JSONArray arr = null;
                arr = jRoot.getJSONArray("Order");
                for (int i = 0; i < arr.length(); i++) {
                    answer.DisplayedTopicOrder.add(arr.getInt(i));
                }

                arr = jRoot.getJSONArray("Topics");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    TopicOnImagePositioning topicInfo = new TopicOnImagePositioning();
                    // ID, X, Y, Time and Clr are required. RIdx and RTit are read only when
                    // present, and otherwise the object keeps its own values.
                    topicInfo.TopicID = o.getInt("ID");
                    topicInfo.X = o.getInt("X");
                    topicInfo.Y = o.getInt("Y");
                    topicInfo.TimeToAnswer = o.getLong("Time");
                    topicInfo.PositionColor = o.getInt("Clr");
                    if (o.has("RIdx")) {
                        topicInfo.RIdx = o.getInt("RIdx");
                    }
                    if (o.has("RTit")) {
                        topicInfo.RTit = o.getString("RTit");
                    }
                    answer.Topics.add(topicInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return answer;
    }

    /**
     * When ToJson fails it returns null, and that null is what gets stored.
     */
    public void Save(SubjectAnswer inAnswer) {
        String json = ToJson();
        inAnswer.setPositionTopicsOnImageAnswer(json);
    }

    public String ToJson() {
        String result = null;

        JSONObject jRoot = new JSONObject();

        try {
            jRoot.put("Time", TotalTimeOnQuestion);
            JSONArray arr = new JSONArray();
            for (Integer id : DisplayedTopicOrder) {
                arr.put(id.intValue());
            }
            jRoot.put("Order", arr);

            JSONArray arr1 = new JSONArray();
            for (TopicOnImagePositioning topicInfo : Topics) {
                JSONObject jTopic = new JSONObject();
                jTopic.put("ID", topicInfo.TopicID);
                jTopic.put("X", topicInfo.X);
                jTopic.put("Y", topicInfo.Y);
                jTopic.put("Time", topicInfo.TimeToAnswer);
                jTopic.put("Clr", topicInfo.PositionColor);
                // RIdx is written only when it is not -1, and RTit only when it is non-empty,
                // matching the optional reads in Parse.
                if (topicInfo.RIdx != -1) {
                    jTopic.put("RIdx", topicInfo.RIdx);
                }
                if (!DotNetToJavaStringHelper.isNullOrEmpty(topicInfo.RTit)) {
                    jTopic.put("RTit", topicInfo.RTit);
                }
                arr1.put(jTopic);
            }
            jRoot.put("Topics", arr1);
            // Set only after every put has succeeded, so on a JSONException the method returns
            // null.
            result = jRoot.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
