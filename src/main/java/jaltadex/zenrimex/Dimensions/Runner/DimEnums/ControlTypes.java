/*
 * Input control kinds with codes 0 to 22 in declaration order. forValue resolves a code back to
 * its constant through a map that the constructors fill as each constant is created.
 */
package jaltadex.zenrimex.Dimensions.Runner.DimEnums;

public enum ControlTypes {
    ctStatic(0),
    ctEdit(1),
    ctSingleLineEdit(2),
    ctMultiLineEdit(3),
    ctDropList(4),
    ctComboList(5),
    ctRadioButton(6),
    ctCheckButton(7),
    ctListBox(8),
    ctListControl(9),
    ctButton(10),
    ctDate(11),
    ctTime(12),
    ctDateTime(13),
    ctPassword(14),
    ctXML(15),
    ctRange(16),
    ctNumber(17),
    ctEmail(18),
    ctUrl(19),
    ctPhoneNumber(20),
    ctDateTimeLocal(21),
    ctColor(22);

    private int intValue;
    private static java.util.HashMap<Integer, ControlTypes> mappings;
    private static synchronized java.util.HashMap<Integer, ControlTypes> getMappings() {
        return mappings == null ? (mappings = new java.util.HashMap<Integer, ControlTypes>()) : mappings; }

    ControlTypes(int value) {
        intValue=value;
        getMappings().put(value, this); }

    public int getValue() { return intValue; }

    /**
     * An unknown code such as 23 gives null rather than throwing, since HashMap.get finds no entry
     * for it.
     */
    public static ControlTypes forValue(int value) {
        return getMappings().get(value); }
}
