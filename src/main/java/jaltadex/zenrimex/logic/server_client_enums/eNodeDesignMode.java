/*
 * Design modes coded by ordinal, with none as 0; forValue throws for codes outside 0 to 3.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eNodeDesignMode
{	none,
	newNode,
	update,
	delete;

	public int getValue()
    {
		return this.ordinal();
	}

    public static eNodeDesignMode forValue(int value)
    {
		return values()[value];
	}
}
