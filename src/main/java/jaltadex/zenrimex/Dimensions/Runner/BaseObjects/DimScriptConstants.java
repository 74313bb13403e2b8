/*
 * Exposes fixed named constants to scripts through getters and keeps no state. The groups are
 * colour names, data-type codes, control characters, weekday numbers, week-start options and
 * date-format codes.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

public class DimScriptConstants extends DimBaseObject {

	public DimScriptConstants(DimScriptRunner inRunner) {
		super(inRunner);
	}

	@Override
	protected String GetDefaultMember(RunnerOperand[] inArgs) {
		return null;
	}

	// scio_string_...
	public String getBlack() {
		return "Black";
	}

	public String getRed() {
		return "Red";
	}

	public String getGreen() {
		return "Green";
	}

	public String getYellow() {
		return "Yellow";
	}

	public String getBlue() {
		return "Blue";
	}

	public String getMagenta() {
		return "Magenta";
	}

	public String getCyan() {
		return "Cyan";
	}

	public String getWhite() {
		return "White";
	}

	// scio_data_...
	public int getNone() {
		// Codes as returned: None 0, Long 1, Text 2, Categorical 3, Object 4, Date 5, Double 6,
		// Boolean 7.
		return 0;
	}

	public int getDouble() {
		return 6;
	}

	public int getLong() {
		return 1;
	}

	public int getText() {
		return 2;
	}

	public int getCategorical() {
		return 3;
	}

	public int getDate() {
		return 5;
	}

	public int getObject() {
		return 4;
	}

	public int getBoolean() {
		return 7;
	}

	// scio_char_...
	public String getCr() {
		// Built from character codes: Cr is 0xd, LF is 0xa, FormFeed is 0xc and Tab is 0x9. CrLf
		// and NewLine both return 0xd followed by 0xa.
		return Character.toString((char) 0xd);
	}

	public String getCrLf() {
		return Character.toString((char) 0xd) + Character.toString((char) 0xa);
	}

	public String getFormFeed() {
		return Character.toString((char) 0xc);
	}

	public String getLF() {
		return Character.toString((char) 0xa);
	}

	public String getNewLine() {
		return Character.toString((char) 0xd) + Character.toString((char) 0xa);
	}

	public String getTab() {
		return Character.toString((char) 0x9);
	}

	// scio_day_...
	public int getSunday() {
		// Days run from Sunday 1 to Saturday 7.
		return 1;
	}

	public int getMonday() {
		return 2;
	}

	public int getTuesday() {
		return 3;
	}

	public int getWednesday() {
		return 4;
	}

	public int getThursday() {
		return 5;
	}

	public int getFriday() {
		return 6;
	}

	public int getSaturday() {
		return 7;
	}

	// scio_week_...
	public int getUseSystem() {
		// Week options are numbered 0 to 3 in getter order.
		return 0;
	}

	public int getFirstJan1() {
		return 1;
	}

	public int getFirstFourDays() {
		return 2;
	}

	public int getFirstFullWeek() {
		return 3;
	}

	// scio_format_...
	public int getGeneralDate() {
		// Formats are numbered 0 to 4 in getter order.
		return 0;
	}

	public int getLongDate() {
		return 1;
	}

	public int getShortDate() {
		return 2;
	}

	public int getLongTime() {
		return 3;
	}

	public int getShortTime() {
		return 4;
	}

}
