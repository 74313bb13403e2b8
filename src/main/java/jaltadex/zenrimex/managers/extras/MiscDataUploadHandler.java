/*
 * Defines what a handler supplies for one data type: CreateObject parses a stored XML string into
 * an item, and CallBack takes the parsed batch and reports success.
 */
package jaltadex.zenrimex.managers.extras;

import java.util.List;

public abstract class MiscDataUploadHandler<T> {

	public abstract T CreateObject(String inXML);

	public abstract boolean CallBack(List<T> inData);
}
