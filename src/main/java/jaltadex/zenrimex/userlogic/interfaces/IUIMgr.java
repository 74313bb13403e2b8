/*
 * Declares three boolean UI switches, each with a getter and a setter: the wait cursor, and hiding
 * of the back and forward buttons.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IUIMgr 
{
	boolean getWaitCursor() ;
	void setWaitCursor(boolean value) ;
	boolean getHideBackButton() ;
	void setHideBackButton(boolean value) ;
    boolean getHideForwardButton();
    void setHideForwardButton(boolean value);
}
