/*
 * Lists nine content alignments, each a distinct bit with one hex digit per row (top, middle,
 * bottom), and maps int values back to constants through forValue.
 */
package jaltadex.zenrimex.compatability;

import java.util.HashMap;

public enum ContentAlignment {
    TopLeft(0x001),
    TopCenter(0x002),
    TopRight(0x004),

    MiddleLeft(0x010),
    MiddleCenter(0x020),
    MiddleRight(0x040),

    BottomLeft(0x100),
    BottomCenter(0x200),
    BottomRight(0x400);
    
    // Reverse-lookup map for getting an alignment from its int value
    private static HashMap<Integer, ContentAlignment> mappings;
    
    /**
     * The map is created lazily here because enum constants are constructed before the other
     * static fields are initialized, so a field initializer would still be null when a constructor
     * registers its value.
     */
    private static synchronized HashMap<Integer, ContentAlignment> getMappings() {
        if (mappings == null) {
            mappings = new HashMap<Integer, ContentAlignment>();
        }
        return mappings;
    }
    
    private int intValue;
    
    ContentAlignment(int value) {
        intValue = value;
        getMappings().put(value, this);
    }
    
    public int getValue() {
        return intValue;
    }

    /**
     * Only the nine single values are mapped; any other int, such as the combination 0x003,
     * returns null.
     */
    public static ContentAlignment forValue(int value) {
        return getMappings().get(value);
    }
}
