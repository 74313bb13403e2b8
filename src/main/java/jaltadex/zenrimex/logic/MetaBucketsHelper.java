package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.Quartet20;
import jaltadex.zenrimex.compatability.RefObject;

import java.util.Hashtable;

/**
 * Lookup tables for reading bucket hashes: supporting questions by ID, and buckets by pivot,
 * iteration, question and topic.
 */
public class MetaBucketsHelper {

    public MetaBucketsHelper(Survey inSurvey) {
        for (Question ques : inSurvey.getQuestions()) {
            // add all questions that support meta buckets
            if (ques.getSupportsMetaBuckets()) {
                QIDS.put(ques.getID(), ques);
            }
        }
        // get all pivots
        for (MetaBucket pivot : inSurvey.getRootMetaBucket().getMetaBuckets()) {
            // iterate in depth through all pivots
            for (MetaBucket bucket : pivot.getMetaBuckets()) {
                // Only buckets below a pivot are keyed, each under its top pivot's ID. The pivots
                // themselves are not keyed.
                IterateBuckets(pivot.getID(), bucket);
            }
        }
    }

    /// <summary>
    /// List of question belonging to MetaBuckets
    /// </summary>
    public Hashtable<Integer, Question> QIDS = new Hashtable<Integer, Question>();

    /// <summary>
    /// Holds PivotID|IterationID|Question ID|Topic ID
    /// </summary>
    public Hashtable<Quartet20<Integer, Integer, Integer, Integer>, MetaBucket> mBuckets = new Hashtable<Quartet20<Integer, Integer, Integer, Integer>, MetaBucket>();


    private void IterateBuckets(int inPivotID, MetaBucket inBucket) {
        // add to the list
        mBuckets.put(new Quartet20<Integer, Integer, Integer, Integer>(inPivotID, inBucket.getIterationID(), inBucket.getQuestionID(), inBucket.getTopicID()), inBucket);
        // go into other leafs
        for (MetaBucket bucket : inBucket.getMetaBuckets()) {
            IterateBuckets(inPivotID, bucket);
        }
    }


    public boolean TryGetMetaBucket(int inPivot, int inIterationID, int inQuestionID, int inTopicID, RefObject<MetaBucket> outBucket) {
        boolean retVal = false;
        // Cleared first, so the out value is null whenever false is returned.
        outBucket.argvalue = null;
        Quartet20<Integer, Integer, Integer, Integer> key = new Quartet20<Integer, Integer, Integer, Integer>(inPivot, inIterationID, inQuestionID, inTopicID);
        if (mBuckets.containsKey(key)) {
            outBucket.argvalue = mBuckets.get(key);
            retVal = true;
        }
        return retVal;
    }

    /// <summary>
    /// function which allows to create a simple table to find a pivot by ID
    /// </summary>
    /// <returns></returns>
    public static Hashtable<Integer, MetaBucket> GetPivotsByID(Survey inSurvey) {
        Hashtable<Integer, MetaBucket> retVal = new Hashtable<Integer, MetaBucket>();
        // With duplicate pivot IDs the last pivot wins.
        for (MetaBucket pivot : inSurvey.getRootMetaBucket().getMetaBuckets()) {
            retVal.put(pivot.getID(), pivot);
        }
        return retVal;
    }


}
