/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package jaltadex.zenrimex.compatability;

public interface IFormattable {

}
