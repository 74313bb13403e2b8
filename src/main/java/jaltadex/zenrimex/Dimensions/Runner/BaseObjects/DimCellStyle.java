/*
 * Models a table cell's style for the script runner. Almost every getter and setter calls the
 * runner's DoEmulatorNotImplemented with the class name and the property name. Getters then return
 * a fixed value: "" for colors and text sizes, 0 for numbers, bsNone for border styles, true for
 * IsEmpty and false for Wrap. RepeatHeader is the one property kept in a field, so it alone reads
 * back what was last written. The parent object given to the constructor goes to DimBaseObject,
 * which also supplies getRunner().
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects;

import jaltadex.zenrimex.Dimensions.Runner.DimEnums.BorderStyles;
import jaltadex.zenrimex.Dimensions.Runner.Interfaces.ICellStyle;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;

/**
 * Every property accessor here is final, so a subclass cannot change how these properties behave.
 */
public class DimCellStyle extends DimBaseObject implements ICellStyle {

    public DimCellStyle(DimBaseObject inO) {
        super(inO);
    }

    /**
     * Ignores inArgs and answers "BorderStyle", the border style property below, whose getter only
     * reports to the runner and returns bsNone.
     */
    @Override
    protected String GetDefaultMember(RunnerOperand[] inArgs) {
        return "BorderStyle";
    }

    /**
     * Each get/set pair has the same shape. The getter reports the property name to the runner and
     * returns a fixed value without reading any state. The setter reports the same name and does
     * not keep value, so the runner sees "BgColor" whether the script reads or writes it.
     */
    public final String getBgColor() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BgColor");
        return "";
    }

    public final void setBgColor(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BgColor");
    }

    public final String getBorderBottomColor() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderBottomColor");
        return "";
    }

    public final void setBorderBottomColor(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderBottomColor");
    }

    /**
     * Border style getters return bsNone, so a script that reads a side style sees no border
     * whatever it set earlier.
     */
    public final BorderStyles getBorderBottomStyle() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderBottomStyle");
        return BorderStyles.bsNone;
    }

    public final void setBorderBottomStyle(BorderStyles value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderBottomStyle");
    }

    /**
     * Numeric getters such as this one return 0, and the paired setter leaves no trace, so
     * setBorderBottomWidth(3) followed by getBorderBottomWidth() still yields 0.
     */
    public final int getBorderBottomWidth() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderBottomWidth");
        return 0;
    }

    public final void setBorderBottomWidth(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderBottomWidth");
    }

    public final String getBorderColor() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderColor");
        return "";
    }

    public final void setBorderColor(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderColor");
    }

    public final String getBorderLeftColor() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderLeftColor");
        return "";
    }

    public final void setBorderLeftColor(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderLeftColor");
    }

    public final BorderStyles getBorderLeftStyle() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderLeftStyle");
        return BorderStyles.bsNone;
    }

    public final void setBorderLeftStyle(BorderStyles value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderLeftStyle");
    }

    public final int getBorderLeftWidth() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderLeftWidth");
        return 0;
    }

    public final void setBorderLeftWidth(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderLeftWidth");
    }

    public final String getBorderRightColor() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderRightColor");
        return "";
    }

    public final void setBorderRightColor(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderRightColor");
    }

    public final BorderStyles getBorderRightStyle() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderRightStyle");
        return BorderStyles.bsNone;
    }

    public final void setBorderRightStyle(BorderStyles value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderRightStyle");
    }

    public final int getBorderRightWidth() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderRightWidth");
        return 0;
    }

    public final void setBorderRightWidth(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderRightWidth");
    }

    public final BorderStyles getBorderStyle() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderStyle");
        return BorderStyles.bsNone;
    }

    public final void setBorderStyle(BorderStyles value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderStyle");
    }

    public final String getBorderTopColor() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderTopColor");
        return "";
    }

    public final void setBorderTopColor(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderTopColor");
    }

    public final BorderStyles getBorderTopStyle() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderTopStyle");
        return BorderStyles.bsNone;
    }

    public final void setBorderTopStyle(BorderStyles value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderTopStyle");
    }

    public final int getBorderTopWidth() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderTopWidth");
        return 0;
    }

    public final void setBorderTopWidth(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderTopWidth");
    }

    /**
     * BorderWidth is reported under its own name, apart from the four per-side widths; setting it
     * does not change BorderTopWidth or the others, which also stay 0.
     */
    public final int getBorderWidth() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderWidth");
        return 0;
    }

    public final void setBorderWidth(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "BorderWidth");
    }

    public final int getColSpan() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "ColSpan");
        return 0;
    }

    public final void setColSpan(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "ColSpan");
    }

    /**
     * Height and Width hold text, so their fixed answer is the empty string rather than 0.
     */
    public final String getHeight() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Height");
        return "";
    }

    public final void setHeight(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Height");
    }

    /**
     * IsEmpty has no setter and answers true after reporting, even when RepeatHeader holds a
     * non-zero value.
     */
    public final boolean getIsEmpty() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "IsEmpty");
        return true;
    }

    /**
     * Padding and its four side variants each report under their own name, so the runner can tell
     * which side a script touched.
     */
    public final int getPadding() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Padding");
        return 0;
    }

    public final void setPadding(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Padding");
    }

    public final int getPaddingBottom() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingBottom");
        return 0;
    }

    public final void setPaddingBottom(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingBottom");
    }

    public final int getPaddingLeft() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingLeft");
        return 0;
    }

    public final void setPaddingLeft(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingLeft");
    }

    public final int getPaddingRight() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingRight");
        return 0;
    }

    public final void setPaddingRight(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingRight");
    }

    public final int getPaddingTop() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingTop");
        return 0;
    }

    public final void setPaddingTop(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "PaddingTop");
    }

    /**
     * Only stored state in this class: it starts at 0 and takes any int without a range check, and
     * its accessors never call the runner.
     */
    private int mRepeatHeader = 0;

    public final int getRepeatHeader() {
        return mRepeatHeader;
    }

    public final void setRepeatHeader(int value) {
        mRepeatHeader = value;
    }

    /**
     * RepeatSideHeader has no field, so writing RepeatHeader does not change its answer of 0.
     */
    public final int getRepeatSideHeader() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "RepeatSideHeader");
        return 0;
    }

    public final void setRepeatSideHeader(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "RepeatSideHeader");
    }

    public final int getRowSpan() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "RowSpan");
        return 0;
    }

    public final void setRowSpan(int value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "RowSpan");
    }

    public final String getWidth() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Width");
        return "";
    }

    public final void setWidth(String value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Width");
    }

    /**
     * Wrap's getter returns false after reporting, and setWrap(true) leaves that unchanged.
     */
    public final boolean getWrap() {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Wrap");
        return false;
    }

    public final void setWrap(boolean value) {
        getRunner().DoEmulatorNotImplemented("DimCellStyle", "Wrap");
    }
}
