/*
 * Plain data holder for one topic placed on an image: the public fields are set directly, and the
 * ITopicOnImagePositioning getters read them back. RIdx and RTit back getRegionIndex and
 * getRegionTitle, and TimeToAnswer is a long.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.userlogic.interfaces.ITopicOnImagePositioning;

public class TopicOnImagePositioning implements ITopicOnImagePositioning
{
    public int RIdx;
    public String RTit;

    public int TopicID;
    public int X;
    public int Y;
    public long TimeToAnswer;
    public int PositionColor;
    
	@Override
	public int getTopicID()
	{
		return TopicID;
	}
	
	@Override
	public int getX()
	{
		return X;
	}
	
	@Override
	public int getY()
	{
		return Y;
	}
	
	@Override
	public long getTimeToAnswer()
	{
		return TimeToAnswer;
	}
	
	@Override
	public int getPositionColor()
	{
		return PositionColor;
	}

	@Override
	public int getRegionIndex()
	{
		return RIdx;
	}

	@Override
	public String getRegionTitle()
	{
		return RTit;
	}
}
