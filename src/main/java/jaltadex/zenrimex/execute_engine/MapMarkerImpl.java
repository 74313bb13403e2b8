/*
 * Holds a marker's position, label and two int colours taken in the constructor, and returns them
 * unchanged through the IMapMarker getters.
 */
package jaltadex.zenrimex.execute_engine;

import jaltadex.zenrimex.userlogic.interfaces.IMapMarker;
import jaltadex.zenrimex.userlogic.interfaces.ISimpleCoordinates;

public class MapMarkerImpl  implements IMapMarker
{


        ISimpleCoordinates mPosition;
        String mText;
        /**
         * mBgColor is returned by getRGBBackColor and mTextColor by getRGBColor, with no
         * conversion.
         */
        int mBgColor;
        int mTextColor;
    public MapMarkerImpl(ISimpleCoordinates inPosition, String inText,int inBackgroundColor, int inTextColor )
    {
        mPosition = inPosition;
        mText = inText;
        mBgColor = inBackgroundColor;
        mTextColor = inTextColor;
    }
    @Override
    public ISimpleCoordinates getPosition() {return mPosition;}

    @Override
    public String getText(){return mText;}

    @Override
    public int getRGBBackColor() {return mBgColor;}

    @Override
    public int getRGBColor() {return mTextColor;}


}
