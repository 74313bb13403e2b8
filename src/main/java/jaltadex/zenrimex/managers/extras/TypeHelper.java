/*
 * Joins one typed handler to the untyped TypeHelperBase, so that stored rows can be parsed and
 * delivered without the caller knowing the item type.
 */
package jaltadex.zenrimex.managers.extras;

import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.services.helpers.XMLSerializable;

import java.util.ArrayList;
import java.util.List;

public final class TypeHelper<T extends XMLSerializable, E extends MiscDataUploadHandler<T>> extends TypeHelperBase {

	private E mCallBack;

	public TypeHelper(E inCallback) {
		this.mCallBack = inCallback;
	}

	@Override
	public boolean DoCallback(List<BaseMiscData> inData) {
		boolean retVal = false;
		// Any exception, whether from parsing or from the handler's CallBack, leaves the result
		// false.
		try {
			ArrayList<T> data = new ArrayList<T>();
			for (BaseMiscData item : inData) {
				T obj = mCallBack.CreateObject(item.DataXML);
				// Rows whose XML the handler cannot parse, so that it returns null, are dropped.
				// The remaining items are passed on as one list, which may be empty.
				if (obj != null) {
					data.add(obj);
				}

			}
			retVal = mCallBack.CallBack(data);
		} catch (Exception e) {
		}
		return retVal;
	}

	public boolean GetAsString(T inData, RefObject<String> outXML) {
		return inData.SaveToXML(outXML);
	}
}
