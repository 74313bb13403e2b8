/*
 * Converts between numeric locale IDs, locale tag strings and Locale objects. IDs map to tags
 * through a properties asset that is loaded on first use. Tags map to Locales through a lazily
 * built case-insensitive table of the platform's available locales. CreateInstance must supply a
 * Context before the first ID lookup, because loading the asset reads it.
 */
package jaltadex.zenrimex.android;

import android.content.Context;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class LCID {

	/**
	 * Maps LCID numbers to locale tags, loaded from the LCID.properties asset.
	 */
	private static Properties sProperties;
	private static Context sContext;
	private static TreeMap<String, Locale> sLocales;

	public static void CreateInstance(Context inContext) {
		sContext = inContext;
	}

	private static synchronized void CreateProperties() {
		if (sProperties == null) {
			InputStream inputStream;
			try {
				inputStream = sContext.getAssets().open("LCID.properties");
				sProperties = new Properties();
				sProperties.load(inputStream);
			} catch (IOException e) {
				Logger.LogError("AssetsPropertyReader", Utils.GetException(e));
			}
		}
	}

	/**
	 * Java reports Hebrew, Yiddish and Indonesian under the codes "iw", "ji" and "in"; this adds
	 * "he", "ji" and "id" keys, with any country suffix, so tags using those codes also resolve.
	 */
	private static synchronized void CreateLocales() {
		if (sLocales == null) {
			sLocales = new TreeMap<String, Locale>(String.CASE_INSENSITIVE_ORDER);
			for (Locale l : Locale.getAvailableLocales()) {
				sLocales.put(l.toString(), l);
				if (l.getLanguage().equals("iw")) {
					if (DotNetToJavaStringHelper.isNullOrEmpty(l.getCountry())) {
						sLocales.put("he", l);
					} else {
						sLocales.put("he_" + l.getCountry(), l);
					}
				} else if (l.getLanguage().equals("ji")) {
					if (DotNetToJavaStringHelper.isNullOrEmpty(l.getCountry())) {
						sLocales.put("ji", l);
					} else {
						sLocales.put("ji_" + l.getCountry(), l);
					}
				} else if (l.getLanguage().equals("in")) {
					if (DotNetToJavaStringHelper.isNullOrEmpty(l.getCountry())) {
						sLocales.put("id", l);
					} else {
						sLocales.put("id_" + l.getCountry(), l);
					}
				}

			}
		}
	}

	/**
	 * Scans the properties for the first tag equal to the input, ignoring case and with hyphens
	 * changed to underscores, so "he-IL" matches "he_IL". Returns -1 when nothing matches.
	 */
	public static int GetLocaleIDFromTag(String inTag) {
		if (sProperties == null) {
			CreateProperties();
		}
		RefObject<Integer> retVal = new RefObject<Integer>(-1);
		String properTag = inTag.replaceAll("-", "_");
		for (Map.Entry<Object, Object> prop : sProperties.entrySet()) {
			if (DotNetToJavaStringHelper.stringsEqualIgnoreCase(prop.getValue().toString(), properTag)) {
				Utils.TryParseInt(prop.getKey().toString(), retVal);
				break;
			}
		}

		return retVal.argvalue;
	}

	/**
	 * Hyphens become underscores before lookup, and an unknown tag yields the device default
	 * locale.
	 */
	public static Locale GetLocaleFromTag(String inTag) {

		if (sLocales == null) {
			CreateLocales();
		}
		String properTag = inTag.replaceAll("-", "_");
		return sLocales.containsKey(properTag) ? sLocales.get(properTag) : Locale.getDefault();
	}

	/**
	 * An ID missing from the properties, or properties that failed to load, gives the device
	 * default locale.
	 */
	public static Locale GetLocale(int inLocale) {
		if (sProperties == null) {
			CreateProperties();
		}
		return (sProperties != null && sProperties.containsKey(Integer.toString(inLocale))) ? GetLocaleFromTag((String) sProperties
				.get(Integer.toString(inLocale))) : Locale.getDefault();
	}

}
