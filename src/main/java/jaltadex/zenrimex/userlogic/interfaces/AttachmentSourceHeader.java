package jaltadex.zenrimex.userlogic.interfaces;

    /**
     * Fixed id and name pair. Both are set only in the constructor and exposed through read-only
     * getters.
     */
    public class AttachmentSourceHeader
    {
    	private int mID;
    	private String mName;
        public AttachmentSourceHeader(int inID, String inName)
        {
            mID = inID;
            mName = inName;
        }
        /**
         * Read-Only
         * Identifies a header object in the source
         */
        public final int getID()
        {
            return mID;
        }
		
        /**
         * Read-Only
         * Friendly text describing the item
         */
		public final String getName()
        {
            return mName;
        }
    }
