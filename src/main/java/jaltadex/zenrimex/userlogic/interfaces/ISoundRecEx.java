/*
 * Extends ISoundRec with start and stop calls that tag a recording with question and topic
 * indexes, a file name, a source string and a PII flag. Start also takes an eRecordingSource type.
 * Two queries read the recording source back.
 */
package jaltadex.zenrimex.userlogic.interfaces;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.managers.extras.eRecordingSource;

public interface ISoundRecEx extends ISoundRec 
{
    boolean StartRecordingEx(int questionIndex, int topicIndex, String fileName, String source, eRecordingSource type, boolean isPII);
    boolean StopRecordingEx(int questionIndex, int topicIndex, String fileName, String source, boolean isPII);
    
    eRecordingSource GetRecordingSource() ;
    /**
     * Hands the indexes, file name and PII flag back through caller-supplied RefObject holders,
     * beside a boolean result.
     */
    boolean GetRecordingSource(RefObject<Integer> questionIndex, RefObject<Integer> topicIndex, RefObject<String> fileName, RefObject<Boolean> isPII) ;
}
