/*
 * Adds an ID and a name string to the property collection that IPropsCollection declares.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ISubjectProps extends IPropsCollection 
{
	String getID();
	String getName();
}
