/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package jaltadex.zenrimex.compatability;

public class NameValueCollection {
}
