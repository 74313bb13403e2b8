/*
 * DBNull.Value is plain null, so comparing against it is a null check.
 */
package jaltadex.zenrimex.compatability;

public class DBNull {
    public static Object Value = null;
}
