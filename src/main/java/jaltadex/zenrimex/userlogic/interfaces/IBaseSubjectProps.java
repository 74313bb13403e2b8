/*
 * Marks the subject's base properties as a named property collection, adding no members.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface IBaseSubjectProps extends IPropsCollection
{
}
