package jaltadex.zenrimex.userlogic.interfaces;

    /// <summary>
    /// Represents an item in a list of Custom Actions
    /// </summary>
    public class CustomActionHeader
    {
    	/**
    	 * ID and name are fixed at construction, and the class has no setters.
    	 */
    	public CustomActionHeader(int inID, String inName)
    	{
    		mID = inID;
    		mName = inName;
    	}
    	public int getID()
    	{
    		return mID;
    	}

        /// <summary>
        /// Friendly name for the action
        /// </summary>
    	public String getName()
    	{
    		return mName;
    	}
    	
    	private int mID;
    	private String mName;
    }
