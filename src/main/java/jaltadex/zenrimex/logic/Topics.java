/*
 * Ordered collection of Topic objects under table name Answers, owned by either a Question or a
 * SurveyScale given to the constructor. Add and AddNew attach that owner to each topic that
 * enters, with the question taking precedence. The other methods search by the topic's own index
 * or its ID, count active or extend-screen-hidden topics, compare two collections by ID and expose
 * the topics as IAnswer arrays or lists.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.compatability.RefObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Topics extends SurveyObjectCollection<Topic>
{
    private static String sTableName = "Answers";

    protected Comparator<Topic> GetComparer()
    {
        return TIdxComparer.getInstance();
    }

    /**
     * Question-owned collection; mScale stays null, so Add always links new topics to this
     * question.
     */
    public Topics(Question inQuestion)
    {
        mQuestion = inQuestion;
    }

    private Question mQuestion;

    public Topics(SurveyScale inScale)
    {
        mScale = inScale;
    }

    private SurveyScale mScale;

    protected String GetTableName()
    {
        return sTableName;
    }

    protected Topic CreateNewObject()
    {
        return new Topic();
    }

    /**
     * Adds the topic and then sets its owner: the question if there is one, otherwise the scale;
     * with neither, the topic is added unchanged.
     */
    public void Add(Topic inAns)
    {
        super.Add(inAns);
        if (mQuestion != null)
        {
            inAns.setQuestion(mQuestion);
        }
        else if( mScale != null)
        {
        	inAns.setScale(mScale);
        }
    }

    /**
     * Builds the topic with the constructor that matches the owner, then passes it through Add,
     * which sets the same owner again.
     */
    public Topic AddNew()
    {
        Topic retVal = null;
        if (mQuestion != null)
        {
            retVal = new Topic(mQuestion);
        }
        else if( mScale != null)
        {
        	retVal = new Topic(mScale);
        }
        else
        {
        	retVal = new Topic();
        }

        Add(retVal);
        return retVal;
    }

    public void Remove(int inIndex)
    {
        // Rejects any index outside 0..size-1 before the list's remove.
        if ((inIndex > this.size() - 1) || (inIndex < 0))
        {
            throw new IndexOutOfBoundsException("Answer does not exist");
        }
        super.remove(inIndex);
    }

    
    /* Method gets the number of topics that are extend-screen hidden.
	 */
	public int getExtendScreenHiddenTopicCount()
	{
		int retval = 0;
		for( Topic t: this)
		{
			if( t.getExtendScreenHidden())
			{
				retval++;
			}
		}
		return retval;
	}
	
	/**
     * Return true if the collection of topics is the same
     */
    public boolean IsSameStructure(Topics inTopics)
    {
        boolean retVal = true;

        if (this.size() == inTopics.size())
        {
            for (Topic topic : this)
            {
                boolean found = false;
                for (Topic comparedTopic : inTopics)
                {
                    if (topic.getID() == comparedTopic.getID())
                    {
                        found = true;
                        retVal = topic.IsSameStructure(comparedTopic);
                        break;
                    }
                }

                if (!found || !retVal)
                {
                    retVal = false;
                    break;
                }
            }
        }
        else
        {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Returns only the list position, or -1, and drops the topic found.
     */
    public int FindByIndex(int inIdx)
    {
    	Topic top = null;
        return FindByIndex(inIdx, new RefObject<Topic>( top));
    }
    
    /**
     * Returns the topic whose own index equals inIdx, or null when there is none.
     */
    public Topic GetTopicByIndex(int inIdx)
    {
    	RefObject<Topic> top = new RefObject<Topic>( null);
        FindByIndex(inIdx, top);
        return top.argvalue;
    }    

    /**
     * Compares each topic's getIndex value, not its list position, and stops at the first hit.
     * Example: with topic indexes 5 and 7 in that order, inIdx 7 returns position 1 and that
     * topic, and inIdx 6 returns -1 with a null topic.
     */
    public int FindByIndex(int inIdx, RefObject<Topic> outTopic)
    {
        int retVal = -1;
        outTopic.argvalue = null;
        for (int i = 0; retVal == -1 && i < this.size(); i++)
        {
            if (this.get(i).getIndex() == inIdx)
            {
                retVal = i;
                outTopic.argvalue = this.get(i);
            }
        }

        return retVal;
    }

    /**
     * Linear search that returns the first topic with the given ID, or null.
     */
    public Topic GetTopicByID(int inID)
    {
        Topic retVal = null;

        for (Topic topic : this)
        {
            if (topic.getID() == inID)
            {
                retVal = topic;
                break;
            }
        }

        return retVal;
    }

    public int GetActiveTopicsCount()
    {
        int retVal = 0;

        for (int i = 0; i < this.size(); i++)
        {
            Topic topic = this.get(i);
            if (topic.getIsActive())
            {
                retVal++;
            }
        }

        return retVal;
    }

    /**
     * Returns an array of the same length and order with each topic viewed as IAnswer; null
     * entries stay null.
     */
    public static IAnswer[] GetIAnswerArray(Topic[] inArray)
    {
        IAnswer[] retVal = new IAnswer[inArray.length];
        for (int i = 0; i < inArray.length; i++)
        {
            retVal[i] = (IAnswer) inArray[i];
        }
        return retVal;
    }

    public IAnswer[] GetIAnswerArray()
    {
        IAnswer[] retVal = new IAnswer[this.size()];
        int i = 0;

        for (Topic ans : this)
        {
            retVal[i++] = (IAnswer) ans;
        }
        return retVal;
    }
    
    
    /**
     * Builds a new list on each call, so adding to or removing from it does not change this
     * collection.
     */
    public List<IAnswer> GetIAnswerList()
    {
        List<IAnswer> list = new ArrayList<IAnswer>();
        for( Topic ans : this)
        {
        	list.add( ans);
        }
        return list;
    }    

}
