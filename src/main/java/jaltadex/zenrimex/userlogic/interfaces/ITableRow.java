/*
 * Declares a row whose cells are read by column name, each returned as a DVar.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ITableRow
{
	DVar ginItem(String columnName);
}
