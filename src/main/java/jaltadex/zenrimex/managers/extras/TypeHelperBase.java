/*
 * Common untyped base that lets helpers for different item types be kept together and handed raw
 * rows through DoCallback.
 */
package jaltadex.zenrimex.managers.extras;

import java.util.List;

public abstract class TypeHelperBase {

	public abstract boolean DoCallback(List<BaseMiscData> inData);
}
