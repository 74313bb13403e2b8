/*
 * Declares read access to a position. It gives latitude and longitude as doubles and as strings,
 * fake, extended and valid flags, a combined string, an address, and an ICoordinates view.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ISimpleCoordinates 
{
    double getLatitude() ;    
	double getLongitude() ;
    String getLatitudeAsString() ;
    String getLongitudeAsString() ;
    boolean getIsFake() ;
	boolean getIsEx();
    boolean getIsValid() ;
    ICoordinates getEx() ;
    String getAsString() ; 
    String getAddress();
}
