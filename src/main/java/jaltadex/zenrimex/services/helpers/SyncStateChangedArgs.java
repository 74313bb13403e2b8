/*
 * Passes a sync state change between components as a broadcast Intent whose action is
 * SyncStateChangedArgs. The sender builds the Intent with GetIntent. A receiver registered with
 * filter rebuilds the arguments through the Intent constructor. Both sides depend on the same
 * extra keys.
 */
package jaltadex.zenrimex.services.helpers;

import android.content.Intent;
import android.content.IntentFilter;

import jaltadex.zenrimex.services.ServerService;

public class SyncStateChangedArgs {

	    public ServerService.eSyncState State;
	    public String Text;
	    public boolean Silent;
	    public Integer Value;
	    public Integer Index;
	    
	    public SyncStateChangedArgs(ServerService.eSyncState inState, boolean inSilent, String inText, Integer inValue, Integer inIndex)
	    {
	        Silent = inSilent;
	        State = inState;
	        Text = inText;
	        Value = inValue;
	        Index = inIndex;
	    }    
	    public static final String SYNC_STATE_CHANGED = "SyncStateChangedArgs";	    
	    public static final IntentFilter filter = new IntentFilter(SYNC_STATE_CHANGED);

	    
	    public SyncStateChangedArgs(Intent inIntent)
	    {
	    	// A missing Silent extra reads as true, and missing Int or Index extras read as 0, so
	    	// a rebuilt object never holds null for Value or Index.
	    	Silent = inIntent.getBooleanExtra("Silent", true);
	    	// The cast works because Java enums are Serializable, which is how putExtra stored the
	    	// state.
	    	State = (ServerService.eSyncState)inIntent.getSerializableExtra("State");
	    	Text = inIntent.getStringExtra("Text");
	    	Value = inIntent.getIntExtra("Int", 0);
	    	Index = inIntent.getIntExtra("Index", 0);	    	

	    }        
	    
		public Intent GetIntent()
	    {
	        // A null Index is sent as 0.
	        return GetIntent(State, Silent, Text, Value, Index == null ? 0 : Index.intValue());
	    }
		
		public static Intent GetIntent(ServerService.eSyncState inState, boolean inSilent, String inText, Integer inValue, int inIndex)

		{
			Intent retVal = new Intent(SYNC_STATE_CHANGED);
			retVal.putExtra("Silent", inSilent);
			retVal.putExtra("State", inState);
			retVal.putExtra("Text", inText);
			retVal.putExtra("Int", inValue);
			retVal.putExtra("Index", inIndex);
			return retVal;
			
		}
}
