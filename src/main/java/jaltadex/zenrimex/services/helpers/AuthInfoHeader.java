/*
 * Parses the authentication status block of a server response into a login error, an error message
 * and several flags. The two-argument constructor takes the response as either plain XML or Base64
 * gzip text. It finds the first AuthInfoHeader element and walks every start tag inside it.
 * Recognised element names go to the private setters, and any other element is read and dropped.
 * An instance built with the empty constructor, or from XML without that element, keeps null for
 * the error and the message and false for each flag.
 */
package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.logic.Survey;

public class AuthInfoHeader {
	/**
	 * Null until a status element sets it. Each true flag among NotAuthorized, NotLoggedin,
	 * NoCredits and AccountLocked overwrites it, and LoginError overwrites it unconditionally, so
	 * the last such element in document order wins.
	 */
	private eLoginError mLoginError;
	private String errorMessage;
	private boolean hasPendingMessages;
	private boolean mDeletedSurvey;
	private boolean mShowErrorMessage;
	
	private static final String AUTHIINFOHEADER = "AuthInfoHeader";
	private static final String 	NOT_AUTHORIZED = "NotAuthorized";
	private static final String 	NOT_LOGGED_IN = "NotLoggedin";
	private static final String NO_CREDITS = "NoCredits";
	private static final String DELETED_SURVEY = "DeletedSurvey";
	private static final String ERROR_MESSAGE = "ErrorMessage";
	private static final String ACCOUNT_LOCKED = "AccountLocked";
	private static final String LOGIN_ERROR = "LoginError";
	private static final String HAS_PENDING_MESSAGES = "HasPendingMessages";	
	private static final String SHOW_ERROR_MESSAGE = "ShowErrorMessage";

	public AuthInfoHeader()
	{
		
	}

	public eLoginError GetLoginError() {return mLoginError;}
	public String GetErrorMessage() {return errorMessage;}
	public boolean HasPendingMessages(){return hasPendingMessages;}
	public boolean GetDeletedSurvey(){return mDeletedSurvey;}
	public boolean GetShowErrorMessage(){return mShowErrorMessage;}

	/**
	 * Integer.parseInt runs before this call, so non-numeric LoginError text such as "" throws out
	 * of the constructor.
	 */
	private void SetLoginError(int inLoginError) {mLoginError = eLoginError.forValue(inLoginError);}
	private void SetHasPendingMessages(boolean hasPendingMessages){this.hasPendingMessages = hasPendingMessages;}
	private void SetErrorMessage(String errorMessage){this.errorMessage = errorMessage;}
	/**
	 * A false value leaves the field alone, so a later "false" element never clears an error set
	 * earlier; the deleted-survey and show-message setters behave the same way.
	 */
	private void SetNotAuthorized(boolean value) { if (value) mLoginError = eLoginError.NotAuthorized;}
	private void SetNotLoggedin(boolean value) { if (value) mLoginError = eLoginError.NotLoggedIn;}
	private void SetAccountLocked(boolean value) { if (value) mLoginError = eLoginError.AccountLocked;}
	private void SetNoCredits(boolean value) { if (value) mLoginError = eLoginError.NoCredits;}
	private void SetDeletedSurvey(boolean value) { if (value) mDeletedSurvey = value;}
	private void SetShowErrorMessage(boolean value) {if (value) mShowErrorMessage = value;}

	public AuthInfoHeader(String inXml, boolean inIsDecompressed) throws Exception
	{
		XmlReader reader;
		// The compressed form is turned from Base64 gzip into a stream and read as UTF-8.
		if (inIsDecompressed)
			reader = new XmlReader(inXml);
		else
			reader = new XmlReader(Survey.GZipHelper.DecompressFromBase64ToStream(inXml),"UTF-8");
		if (reader.ReadToFollowing(AUTHIINFOHEADER))
		{
			// Reading the subtree keeps the loop inside the header, so it stops at the header's
			// end instead of scanning the rest of the response.
			reader = reader.ReadSubtree();
			reader.next();
			// event type 1 is the end of the document, 2 a start tag
			while (reader.getEventType() != 1)
			{
				if (reader.getEventType() == 2)
				{
					// The name is taken before the content is read, because reading the content
					// moves the reader off this tag. This branch calls no next() and relies on
					// ReadElementContentAsString to advance the reader.
					String elemName = reader.getName();
					String elemValue = reader.ReadElementContentAsString();						
					// Boolean.parseBoolean gives true only for "true" in any letter case, so "1"
					// or "yes" count as false.
					if (DotNetToJavaStringHelper.stringsEqual(elemName, NOT_AUTHORIZED))
						this.SetNotAuthorized(Boolean.parseBoolean(elemValue));
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, NOT_LOGGED_IN))
						this.SetNotLoggedin(Boolean.parseBoolean(elemValue));
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, NO_CREDITS))
						this.SetNoCredits(Boolean.parseBoolean(elemValue));
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, DELETED_SURVEY))
						this.SetDeletedSurvey(Boolean.parseBoolean(elemValue));
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, SHOW_ERROR_MESSAGE))
						this.SetShowErrorMessage(Boolean.parseBoolean(elemValue));										
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, ERROR_MESSAGE))
						this.SetErrorMessage(elemValue);
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, HAS_PENDING_MESSAGES))
						this.SetHasPendingMessages(Boolean.parseBoolean(elemValue));
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, ACCOUNT_LOCKED))
						this.SetAccountLocked(Boolean.parseBoolean(elemValue));
					else if (DotNetToJavaStringHelper.stringsEqual(elemName, LOGIN_ERROR))
						this.SetLoginError(Integer.parseInt(elemValue));					
				}
				else
				{
					// Text, end tags and other events are stepped over one at a time.
					reader.next();
				}
			}
		}
	}
}
