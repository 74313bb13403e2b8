/*
 * Has one constant, easDefault, coded 0; forValue accepts only 0 and throws for anything else.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public enum eAttachmentSource {
    easDefault;

    public int getValue() {
        return this.ordinal();
    }

    public static eAttachmentSource forValue(int value) {
        return values()[value];
    }
}
