/*
 * Lets generic code read an enum constant's int code and map a code back to a constant through any
 * instance.
 */
package jaltadex.zenrimex.logic;

public interface IJaltadexEnum<T> {
    T forValue(int value);
    int getValue();
}
