/*
 * Client types numbered by declaration order; forValue(8) gives AndroidClient.
 */
package jaltadex.zenrimex.services.helpers;

public enum eAuthClientType
{
          Unknown, // 0
          Designer, // 1
          STGCI, // 2
          PCSurveyor, // 3
          PCReviewer, // 4
          WebClient, // 5
          PDAClient, // 6
          OC, // 7
          AndroidClient, // 8

          Last;
          public int getValue()
        	 {
        		 return ordinal();
        	 }

          /**
           * Numbers below 0 or above 9, the ordinal of Last, throw ArrayIndexOutOfBoundsException.
           */
          public static eAuthClientType forValue(int value)
          {
        	  return values()[value];
          }

} // eAuthClientType
