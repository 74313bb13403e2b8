/*
 * Holds a user name, password and organization and copies them to and from Intent extras under the
 * STGUser_ keys; ReadFromIntent leaves a field null when its extra is absent.
 */
package jaltadex.zenrimex.cmdline;

import android.content.Intent;

public class STGUser {

	// read structure
	public static STGUser ReadFromIntent(Intent inIntent) {
		STGUser retVal = new STGUser();
		
		// Read User Structure
		retVal.UserName = inIntent.getStringExtra("STGUser_Name");
		retVal.Password = inIntent.getStringExtra("STGUser_Pass");
		retVal.Organization = inIntent.getStringExtra("STGUser_Org");
		
		return (retVal);
	}	
	
	
	// fields
	public String UserName;
	public String Password;
	public String Organization;
	
	
	// methods
	
	// write structure
	public void WriteToIntent(Intent inIntent) {
		inIntent.putExtra("STGUser_Name", this.UserName);
		inIntent.putExtra("STGUser_Pass", this.Password);
		inIntent.putExtra("STGUser_Org", this.Organization);
	}


}
