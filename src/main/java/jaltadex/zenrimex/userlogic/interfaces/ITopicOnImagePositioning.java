/*
 * Declares read-only data for a topic placed on an image: region index and title, topic ID, x and
 * y as ints, a color int, and a time to answer as a long.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ITopicOnImagePositioning 
{
    int getRegionIndex() ;
    String getRegionTitle() ;    
    int getTopicID() ;         
    int getX() ;
    int getY() ;
    int getPositionColor() ;
    long getTimeToAnswer() ;
}
