/*
 * A text/value pair whose toString prints the text followed by the value in brackets.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public class STGListItem {
    public String Text;
    public String Value;

    @Override
    public String toString() {
        return String.format("%s [%s]", Text, Value);
    }
}
