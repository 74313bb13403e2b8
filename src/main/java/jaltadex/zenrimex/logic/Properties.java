/*
 * Case-insensitive set of named values that is parsed from a JSON object string and written back
 * to one. The map is created lazily: it stays null until a non-empty JSON object is parsed or put
 * is called, and every reader treats null as empty. The typed getters fall back to a caller
 * default when the key is missing or holds another type. toString serialises through JSONObject
 * and falls back to the JSONStringer path in Print.
 */
package jaltadex.zenrimex.logic;

import jaltadex.zenrimex.android.GenInfoBase;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Properties {
	/**
	 * Keyed with String.CASE_INSENSITIVE_ORDER, so "Name" and "name" are the same entry; null
	 * means there are no properties.
	 */
	private TreeMap<String, Object> mProperties;

	public Properties() {
	}

	public Properties(String inJSON) {
		this();
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inJSON)) {
			// The map is allocated before parsing, so invalid JSON leaves it empty but non-null,
			// unlike the null kept for an empty object; the failing text is logged only in debug
			// builds.
			try {
				mProperties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
				JSONObject object = new JSONObject(inJSON);
				Iterator<String> iter = object.keys();
				while (iter.hasNext()) {
					String prop = iter.next();
					mProperties.put(prop, object.get(prop));
				}
				// An empty object is kept as no properties at all
				if (mProperties.size() == 0) {
					mProperties = null;
				}
			} catch (JSONException e) {
				Logger.LogException("Properties", e);
				if (GenInfoBase.IsDebug()) {
					Logger.LogMessage("Failed Json: " + inJSON);
				}
			}
		}
	}

	/**
	 * inKey is converted with toString, so enum constants such as eJaltadexInternal values can
	 * serve as keys. Only an Integer value is returned; any other type stored under the key yields
	 * inDefault.
	 */
	public int GetIntValue(Object inKey, int inDefault) {
		return mProperties != null && mProperties.containsKey(inKey.toString())
				&& mProperties.get(inKey.toString()) instanceof Integer
				? ((Integer) mProperties.get(inKey.toString())).intValue() : inDefault;
	}

	public String GetStringValue(Object inKey, String inDefault) {
		return mProperties != null && mProperties.containsKey(inKey.toString())
				&& mProperties.get(inKey.toString()) instanceof String ? (String) mProperties.get(inKey.toString())
				: inDefault;
	}

	/**
	 * outValue is cleared first, so it is null whenever false is returned.
	 */
	public boolean TryGetValue(Object inKey, RefObject<Object> outValue) {
		outValue.argvalue = null;
		boolean retVal;
		if (mProperties != null && mProperties.containsKey(inKey.toString())) {
			outValue.argvalue = mProperties.get(inKey.toString());
			retVal = true;
		} else {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Returns an empty string, not null, for a missing key or when no properties exist.
	 */
	public Object get(Object inKey) {
		return mProperties != null && mProperties.containsKey(inKey.toString()) ? mProperties.get(inKey.toString()) : "";
	}

	public void put(Object inKey, Object inValue) {
		if (mProperties == null) {
			mProperties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		}
		mProperties.put(inKey.toString(), inValue);
	}

	@Override
	public String toString() {
		String retVal;
		// If JSONObject rejects a value, the Print(false) stringer output is used instead, and
		// "{}" if that also fails.
		try {
			retVal = toStringDefault();
		} catch (JSONException e) {
			retVal = Print(false);
			if (retVal == null) {
				retVal = "{}";
			}
		}
		return retVal;
	}

	private String toStringDefault() throws JSONException {
		JSONObject object = new JSONObject();
		if (mProperties != null) {
			for (Map.Entry<String, Object> kvp : mProperties.entrySet()) {
				object.put(kvp.getKey(), kvp.getValue());
			}
		}
		return object.toString();
	}

	/**
	 * With inAlter true, builds one Key[..], Value[..] line per entry; otherwise writes a JSON
	 * object with JSONStringer, logging each value it cannot write and returning null only when
	 * the stringer itself fails.
	 */
	public String Print(boolean inAlter) {
		String s;
		if (inAlter) {
			StringBuilder retVal = new StringBuilder();
			for (Map.Entry<String, Object> kvp : mProperties.entrySet()) {
				retVal.append(String.format("Key[%1$s], Value[%2$s]%n", kvp.getKey(), kvp.getValue()));
			}
			s = retVal.toString();
		} else {
			try {
				JSONStringer stringer = new JSONStringer();
				stringer.object();
				for (Map.Entry<String, Object> kvp : mProperties.entrySet()) {
					stringer.key(kvp.getKey());
					try {
						stringer.value(kvp.getValue());
					} catch (JSONException e) {
						Logger.LogException(String.format("Unable to write Value. Key[%1$s], Value[%2$s]", kvp.getKey(),
								kvp.getValue()), e);
					}
				}
				stringer.endObject();
				s = stringer.toString();
			} catch (JSONException e) {
				Logger.LogException("Properties", e);
				s = null;
			}
		}
		return s;
	}

	/**
	 * The name is used as given, but the map's comparator still makes the lookup case-insensitive.
	 */
	public boolean Remove(String inName) {
		boolean retVal;
		if (mProperties != null && mProperties.containsKey(inName)) {
			mProperties.remove(inName);
			retVal = true;
		} else {
			retVal = false;
		}
		return retVal;
	}

	public int getCount() {
		return mProperties != null ? mProperties.size() : 0;
	}

	/**
	 * Returns the live entry view when the map exists, so changes made through it reach the
	 * properties; otherwise returns an immutable empty set.
	 */
	public Set<Map.Entry<String, Object>> entrySet() {
		return mProperties != null ? mProperties.entrySet() : Collections.<Map.Entry<String, Object>>emptySet();
	}

	public boolean Contains(String name) {
		return mProperties != null && mProperties.containsKey(name);
	}

	public enum eJaltadexInternal {
		DBL_RangeMin,
		DBL_RangeMax,
		DBL_NumericPrecision,
		DBL_NumericScale
	}
}
