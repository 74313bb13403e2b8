/*
 * Declares UL value lookups for questions, topics and answers, each typed three ways as String,
 * int and double. Single getters take a question index plus a topic or answer index. Array getters
 * cover the selected answers, or all answers and topics, with trailing varargs indexes. The search
 * methods return int arrays of question, answer or topic indexes, matched against DVar arrays.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IULValues 
{
    String GetQuesULStr(int questionIndex);    
    int GetQuesULInt(int questionIndex);    
    double GetQuesULDec(int questionIndex);

    String GetTopicULStr(int questionIndex, int topicIndex);
    int GetTopicULInt(int questionIndex, int topicIndex);    
    double GetTopicULDec(int questionIndex, int topicIndex);

    String GetAnsULStr(int questionIndex, int answerIndex);    
    int GetAnsULInt(int questionIndex, int answerIndex);    
    double GetAnsULDec(int questionIndex, int answerIndex);   
    
    String[] GetSelectedAnsULStr(int questionIndex);
    int[] GetSelectedAnsULInt(int questionIndex);
    double[] GetSelectedAnsULDec(int questionIndex);

    /**
     * Callers may pass zero, one or several topic indexes; Java packs them into an int array,
     * which is empty when none are given.
     */
    String[] GetAllAnsULStr(int questionIndex, int... topicIndex);
    int[] GetAllAnsULInt(int questionIndex, int... topicIndex);
    double[] GetAllAnsULDec(int questionIndex, int... topicIndex);

    String[] GetAllTopULStr(int questionIndex, int... answerIndex);
    int[] GetAllTopULInt(int questionIndex, int... answerIndex);
    double[] GetAllTopULDec(int questionIndex, int... answerIndex);
            
    /**
     * Each All and Any pair has identical parameters, so only the method name selects between
     * them; both return an int array.
     */
    int[] GetQuesByULValueAll(boolean includeEmpty, DVar[] ulValues, DVar[] filterUL, DVar[] filterValues);
    int[] GetQuesByULValueAny(boolean includeEmpty, DVar[] ulValues, DVar[] filterUL, DVar[] filterValues);

    /**
     * Takes the same parameters as the question searches, with a leading questionIndex in front.
     */
    int[] GetQuesAnsByULValueAll(int questionIndex, boolean includeEmpty, DVar[] ulValues, DVar[] filterUL, DVar[] filterValues);
    int[] GetQuesAnsByULValueAny(int questionIndex, boolean includeEmpty, DVar[] ulValues, DVar[] filterUL, DVar[] filterValues);

    int[] GetQuesTopByULValueAll(int questionIndex, boolean includeEmpty, DVar[] ulValues, DVar[] filterUL, DVar[] filterValues);
    int[] GetQuesTopByULValueAny(int questionIndex, boolean includeEmpty, DVar[] ulValues, DVar[] filterUL, DVar[] filterValues);
}
