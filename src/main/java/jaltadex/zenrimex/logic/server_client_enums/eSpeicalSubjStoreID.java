/*
 * Identifiers whose numbers are their declaration order, STGAnonymous being 0 and
 * STGAnonymousUniqueCAPILinkAccessed 7. Inserting or reordering constants changes every later
 * number, and forValue throws outside 0 to 7.
 */
package jaltadex.zenrimex.logic.server_client_enums;

public enum eSpeicalSubjStoreID {
	STGAnonymous,
	STGFree,
	STGWebSurveyor,
	STGAnonymousUniqueLinks,
	STGAnonymousUniqueLinksAccessed,
	STGAnonymousUniqueLinksFake,
	STGAnonymousUniqueCAPILink,
	STGAnonymousUniqueCAPILinkAccessed;

	public int getValue() {
		return this.ordinal();
	}

	public static eSpeicalSubjStoreID forValue(int value) {
		return values()[value];
	}
}
