/*
 * Login outcomes numbered by declaration order, so forValue(3) gives AccountLocked.
 */
package jaltadex.zenrimex.services.helpers;

public enum eLoginError
{
          None,
          NotAuthorized,
          NotLoggedIn,
          AccountLocked,
          NoCredits,
          RestrictedDevice,
          PasscodeLoginNotSupported,
          ;
          
      	 public int getValue()
      	 {
      		 return ordinal();
      	 }

          /**
           * Numbers outside 0 to 6 throw ArrayIndexOutOfBoundsException.
           */
          public static eLoginError forValue(int value)
          {
        	  return values()[value];
          }

	

} // eLoginError
