/*
 * Declares a table with column and row counts, lookups between column names and indexes, and a row
 * lookup by column name.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public interface ITable
{
	int getColumnCount() ;
	int getRowCount() ;	
	String GetColumnName(int columnIndex) ;
	int GetColumnIndex(String columnName) ;
	ITableRow ginItem(String columnName);
}
