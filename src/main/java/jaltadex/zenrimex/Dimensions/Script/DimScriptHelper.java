/*
 * Replaces each iteration marker in a column name with the matching code, in order. For example,
 * "Q@_@ITER@_@.A@_@ITER@_@.B" with {"x","y"} becomes "Qx.Ay.B".
 */
package jaltadex.zenrimex.Dimensions.Script;

public class DimScriptHelper {

	public static String FormatColumnIterations(String inColumn, String[] inIterationCode) {
		String retVal;
		retVal = inColumn;
		int neededLength = 0;
		if (inIterationCode != null)
			neededLength = inIterationCode.length;
		String[] retValSplit = retVal.split("@_@ITER@_@");
		// The number of markers must equal the number of codes; a null code array allows no
		// markers.
		if ((retValSplit.length - 1) != neededLength)
			throw new RuntimeException("Iter amount does not match variable name");
		for (int i = 0; i < retValSplit.length; i++) {
			if (i == 0)
				retVal = retValSplit[i];
			else
				retVal += inIterationCode[i - 1] + retValSplit[i];
		}
		return retVal;
	}
}
