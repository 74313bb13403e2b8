/*
 * Keeps a case-insensitive map of variable sets for the survey, for questions, for answers and for
 * topics. Each set is keyed by a string built from a property type, a question index, an
 * answer-or-topic index and an iteration value. The Get methods build a key and return the cached
 * entry if there is one. Otherwise they create an entry, but for a question, answer or topic only
 * when the engine finds the question (and the answer or topic by index); if not, they return null
 * and cache nothing. An entry answers names it has not set itself from the properties that the
 * survey, question, topic or answer defines in the logic model. ToXmlElement writes each key with
 * its variables, and FromXmlElement replaces the whole map, rebuilding each key from its string
 * form.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlWriter;
import jaltadex.zenrimex.logic.Answer;
import jaltadex.zenrimex.logic.Topic;
import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.IVariables;

import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExecuteProperties implements IExecuteDataSerializable {
	private ExecuteEngine mEngine;
	private IDirty mDirtyProvider;
	private TreeMap<String, VariableInfoExt> mProperties;

	public ExecuteProperties(IDirty inDirtyProvider, ExecuteEngine inEngine) {
		mEngine = inEngine;
		mDirtyProvider = inDirtyProvider;
		// Case-insensitive ordering lets keys that differ only in letter case share one entry; the
		// other key parts are digits and underscores, so only iteration values are affected.
		mProperties = new TreeMap<String, VariableInfoExt>(String.CASE_INSENSITIVE_ORDER);
	}

	public int getCount() {
		return mProperties.size();
	}

	/**
	 * The out value is reset to null first, so a miss always leaves it null even if the caller
	 * passed something else in.
	 */
	private boolean CheckProperty(ExecutePropertiesKey inKey, RefObject<VariableInfoExt> outValue) {
		boolean retVal = false;
		outValue.argvalue = null;
		String key = inKey.toString();
		if (mProperties.containsKey(key)) {
			outValue.argvalue = mProperties.get(key);
			retVal = true;
		}
		return retVal;
	}

	public IVariables GetPropertySurvey() {
		RefObject<VariableInfoExt> retVal = new RefObject<ExecuteProperties.VariableInfoExt>(null);
		// The survey entry uses -1 for both indices and no iteration, so its key string is
		// "3_-1_-1_" (Survey has ordinal 3, and a null iteration is written as empty).
		ExecutePropertiesKey key = new ExecutePropertiesKey(ePropertyType.Survey, -1, -1, null);
		if (!CheckProperty(key, retVal)) {
			retVal.argvalue = new VariableInfoExt(this, mDirtyProvider, key);
			mProperties.put(key.toString(), retVal.argvalue);
		}
		return retVal.argvalue;
	}

	/**
	 * Entries are separate per iteration value, so the same question asked in two iterations gets
	 * two independent variable sets.
	 */
	public IVariables GetPropertyQuestion(int inQuesIdx, String inIterationValue) {
		RefObject<VariableInfoExt> retVal = new RefObject<ExecuteProperties.VariableInfoExt>(null);
		ExecutePropertiesKey key = new ExecutePropertiesKey(ePropertyType.Question, inQuesIdx, -1, inIterationValue);
		if (!CheckProperty(key, retVal)) {
			ExecuteQuestion ques = this.mEngine.GetQuestionByIdx(inQuesIdx);
			if (ques != null) {
				retVal.argvalue = new VariableInfoExt(this, mDirtyProvider, key);
				mProperties.put(key.toString(), retVal.argvalue);
			}
		}

		return retVal.argvalue;
	}

	public IVariables GetPropertyAnswer(int inQuesIdx, int inAnswerIdx, String inIterationValue) {
		RefObject<VariableInfoExt> retVal = new RefObject<ExecuteProperties.VariableInfoExt>(null);
		ExecutePropertiesKey key = new ExecutePropertiesKey(ePropertyType.Answer, inQuesIdx, inAnswerIdx, inIterationValue);
		if (!CheckProperty(key, retVal)) {
			ExecuteQuestion ques = this.mEngine.GetQuestionByIdx(inQuesIdx);
			if (ques != null) {
				RefObject<Answer> ans = new RefObject<Answer>(null);
				// FindByIndex returns -1 when no answer has that index; then nothing is cached and
				// null is returned.
				if (ques.getAnswers().FindByIndex(inAnswerIdx, ans) != -1) {
					retVal.argvalue = new VariableInfoExt(this, mDirtyProvider, key);
					mProperties.put(key.toString(), retVal.argvalue);
				}
			}
		}
		return retVal.argvalue;
	}

	public IVariables GetPropertyTopic(int inQuesIdx, int inTopicIndex, String inIterationValue) {
		RefObject<VariableInfoExt> retVal = new RefObject<ExecuteProperties.VariableInfoExt>(null);
		ExecutePropertiesKey key = new ExecutePropertiesKey(ePropertyType.Topic, inQuesIdx, inTopicIndex, inIterationValue);
		if (!CheckProperty(key, retVal)) {
			ExecuteQuestion ques = this.mEngine.GetQuestionByIdx(inQuesIdx);
			if (ques != null) {
				RefObject<Topic> topic = new RefObject<Topic>(null);
				if (ques.getTopics().FindByIndex(inTopicIndex, topic) != -1) {
					retVal.argvalue = new VariableInfoExt(this, mDirtyProvider, key);
					mProperties.put(key.toString(), retVal.argvalue);
				}
			}

		}
		return retVal.argvalue;
	}

	/**
	 * A variable set that remembers its key, so a name it has not set locally can be looked up in
	 * the logic model's properties for that survey, question, topic or answer.
	 */
	private class VariableInfoExt extends VariableInfo {
		private ExecuteProperties mProperties;
		private ExecutePropertiesKey mKey;

		public VariableInfoExt(ExecuteProperties inProperties, IDirty inDirty, ExecutePropertiesKey inKey) {
			super(inDirty);
			this.mKey = inKey;
			this.mProperties = inProperties;
		}

		public ExecutePropertiesKey getKey() {
			return mKey;
		}

		public void setKey(ExecutePropertiesKey inKey) {
			mKey = inKey;
		}

		/**
		 * The result starts as an empty DVar and is replaced only when a match is found. Values
		 * set on this entry win over logic-model properties, and a name found nowhere yields that
		 * empty value.
		 */
		@Override
		public DVar GetCustomVariable(String name) {
			DVar retVal = DVar.Create();
			if (super.HasCustomVariable(name)) {
				retVal = super.GetCustomVariable(name);
			} else {
				if (mKey.Type == ePropertyType.Survey) {
					if (mProperties.mEngine.getSurvey().getProperties().Contains(name)) {
						retVal = DVar.Create(mProperties.mEngine.getSurvey().getProperties().get(name));
					}
				} else {
					// For every non-survey key the question is found by QuesIndex; if the engine
					// has no such question, the empty value is returned.
					ExecuteQuestion ques = mProperties.mEngine.GetQuestionByIdx(mKey.QuesIndex);
					if (ques != null) {
						switch (mKey.Type) {
						case Question:
							if (ques.getLogicQuestion().getProperties().Contains(name)) {
								retVal = DVar.Create(ques.getLogicQuestion().getProperties().get(name));
							}
							break;
						case Topic:
							RefObject<Topic> topic = new RefObject<Topic>(null);
							// AnswerOrTopicIndex holds the topic index for Topic keys and the
							// answer index for Answer keys.
							if (ques.getLogicQuestion().getTopics().FindByIndex(mKey.AnswerOrTopicIndex, topic) != -1) {
								if (topic.argvalue.getProperties().Contains(name)) {
									retVal = DVar.Create(topic.argvalue.getProperties().get(name));
								}
							}
							break;
						case Answer:
							RefObject<Answer> ans = new RefObject<Answer>(null);
							if (ques.getLogicQuestion().getAnswers().FindByIndex(mKey.AnswerOrTopicIndex, ans) != -1) {
								if (ans.argvalue.getProperties().Contains(name)) {
									retVal = DVar.Create(ans.argvalue.getProperties().get(name));
								}
							}
							break;

						default:
							break;
						}
					}
				}
			}
			return retVal;
		}

	}

	private static class ExecutePropertiesKey {
		public ePropertyType Type;
		public int QuesIndex;
		public int AnswerOrTopicIndex;
		public String IterationValue;

		/**
		 * Parses the form produced by toString. For example, "2_5_1_A" gives Type Answer (ordinal
		 * 2), QuesIndex 5, AnswerOrTopicIndex 1 and IterationValue "A". A key saved with no
		 * iteration ends in "_", and split drops that trailing empty part, so there are 3 parts
		 * and the iteration becomes null again.
		 */
		public ExecutePropertiesKey(String inKey) {
			String[] parts = inKey.split("_");
			this.Type = ePropertyType.forValue(XMLConvert.ToInt(parts[0]));
			this.QuesIndex = XMLConvert.ToInt(parts[1]);
			this.AnswerOrTopicIndex = XMLConvert.ToInt(parts[2]);
			if (parts.length == 4) {
				this.IterationValue = parts[3];
			} else {
				this.IterationValue = null;
			}
		}

		public ExecutePropertiesKey(ePropertyType inType, int inQuesIndex, int inAnswerOrTopicIndex, String inIterationValue) {
			this.Type = inType;
			this.QuesIndex = inQuesIndex;
			this.AnswerOrTopicIndex = inAnswerOrTopicIndex;
			this.IterationValue = inIterationValue;
		}

		@Override
		public String toString() {
			// Writes the enum ordinal, not its name, and forValue maps it back through values().
			// Stored keys therefore depend on the declaration order of ePropertyType.
			return String.format("%1$s_%2$s_%3$s_%4$s",
									this.Type.ordinal(),
									this.QuesIndex,
									this.AnswerOrTopicIndex,
									(this.IterationValue == null == true ? "" : this.IterationValue));
		}
	}

	/**
	 * The order of these constants is part of the saved key format, so reordering them would
	 * misread keys already stored.
	 */
	private enum ePropertyType {
		Question, Topic, Answer, Survey;

		public int getValue() {
			return this.ordinal();
		}

		public static ePropertyType forValue(int value) {
			return values()[value];
		}
	}

	@Override
	public void ToXmlElement(XmlWriter inWriter) throws Exception {
		for (String key : mProperties.keySet()) {
			inWriter.startTag("EPS");
			inWriter.Add("K", key);
			inWriter.startTag("VI");
			mProperties.get(key).ToXmlElement(inWriter);
			inWriter.endTag("VI");
			inWriter.endTag("EPS");
		}

	}

	@Override
	public void FromXmlElement(Element element) {
		// The map is replaced outright, so any entries created before loading are dropped.
		this.mProperties = new TreeMap<String, VariableInfoExt>(String.CASE_INSENSITIVE_ORDER);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Only direct element children are read; text nodes and deeper descendants are
			// skipped.
			if (children.item(i).getParentNode() != element || children.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element eventElement = (Element) (children.item(i) instanceof Element ? children.item(i) : null);
			if (eventElement.getNodeName().equals("EPS") == false)
				continue;

			NodeList eventChildren = eventElement.getChildNodes();
			String key = null;
			VariableInfoExt value = null;
			for (int j = 0; j < eventChildren.getLength(); j++) {
				Node child = eventChildren.item(j);
				if (child.getNodeType() != Node.ELEMENT_NODE || child.getParentNode() != children.item(i))
					continue;

				if (child.getNodeName().equals("K")) {
					// The key is the text of the first child node of K.
					key = child.getChildNodes().item(0).getNodeValue();
				} else if (child.getNodeName().equals("VI")) {
					// The entry is created with no key because K may come after VI; the key is set
					// once the loop is done.
					value = new VariableInfoExt(this, this.mDirtyProvider, null);
					value.FromXmlElement((Element) child);
				}
			}

			// An EPS element that lacks either K or VI adds nothing.
			if (key != null && value != null) {
				value.setKey(new ExecutePropertiesKey(key));
				mProperties.put(key, value);
			}

		}

	}
}
