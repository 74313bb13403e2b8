/*
 * Lets scripts read from the engine's named data stores and presents the result tables through
 * nested script objects. GetValue expects a single cell, while GetRows wraps a whole table in
 * DimDataRows. DimDataRows builds one DimDataRow per table row at construction and creates a
 * DimDataColumns view on request. Column and filter strings, and in GetRows also order and
 * grouping, have null turned into an empty string and then get a "@@" prefix. A null table, or one
 * with zero rows or columns, comes back as null instead of an empty object.
 */
package jaltadex.zenrimex.Dimensions.Runner.BaseObjects.Wrappers;

import android.support.annotation.NonNull;

import jaltadex.zenrimex.Dimensions.Runner.BaseObjects.DimBaseObject;
import jaltadex.zenrimex.Dimensions.Runner.DimScriptRunner;
import jaltadex.zenrimex.Dimensions.Runner.RunnerOperand;
import jaltadex.zenrimex.compatability.DataColumn;
import jaltadex.zenrimex.compatability.DataRow;
import jaltadex.zenrimex.compatability.DataTable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class DimDatabase extends DimWrapper {

	public DimDatabase(DimScriptRunner inRunner) {
		super(inRunner);
	}

	public Object GetValue(String inStoreName, String inColumnName, String inWhereClause)
	{
		// A 1x1 table returns its only cell, a 2x1 or 1x2 table throws, and an empty result
		// returns null.
		Object retVal = null;

		// The column name and where clause get the "@@" prefix, as in GetRows. A null clause
		// becomes "@@" through FixCol.
		DataTable dt = getRunner().getEngine().GetDBStore(inStoreName,"@@"+FixCol(inColumnName),"@@"+FixCol(inWhereClause),null,null);
		// A null table, or one with no rows or no columns, leaves the result null.
		if (dt!=null && dt.getRowCount()>0 && dt.getColumnCount()>0)
		{
			// Anything other than exactly one row and one column is rejected; for example, two
			// matching rows of one column throw instead of returning the first.
			if (dt.getRowCount()>1 || dt.getColumnCount()>1)
				throw new RuntimeException("Cannot return a non singular value");
			retVal = dt.getValue(0,0);
		}
		return retVal;
	}

	private String FixCol(String inValue)
	{
		// Turning null into an empty string makes the prefixed argument "@@" rather than "@@null",
		// which is what Java string concatenation would produce.
		return inValue == null?"":inValue;
	}


	public DimDataRows GetRows(String inStoreName, String inColumnNames, String inWhereClause, String inOrder, String inGroupBy) {

		DimDataRows retVal = null;

		DataTable dt = getRunner().getEngine().GetDBStore(inStoreName, "@@" + FixCol(inColumnNames), "@@" + FixCol(inWhereClause),
			"@@" + FixCol(inOrder), "@@" + FixCol(inGroupBy));
		// No table, no rows or no columns yields null, so scripts get null rather than an empty
		// DimDataRows.
		if ((dt != null) && (dt.getRowCount() > 0) && (dt.getColumnCount() > 0))
		{
			retVal = new DimDataRows(getRunner(), dt);
		}
		return retVal;
	}

	/**
	 * Script view of one column's name, type and ordinal; using it without a member name reads
	 * Name.
	 */
	public class DimDataColumn extends DimBaseObject {

		private DataColumn mColumn;

		public DimDataColumn (DimScriptRunner inRunner,DataColumn inColumn) {
			super(inRunner);
			mColumn = inColumn;
		}

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			return "Name";
		}

		public String getName() {
			return mColumn.getName();
		}

		public String getType() {
			return mColumn.getType();
		}

		public int getOrdinal() {
			return mColumn.getOrdinal();
		}
	}

	/**
	 * Column collection over the table given at construction; each lookup or iteration builds new
	 * DimDataColumn wrappers instead of caching them.
	 */
	public class DimDataColumns extends DimBaseObject implements Iterable<DimDataColumn> {

		private DataTable mTable;

		public DimDataColumns(DimScriptRunner inRunner, DataTable inTable) {
			super(inRunner);
			mTable = inTable;
		}

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			// With an index argument the default member is Item; without one it is Value.
			return (inArgs!=null && inArgs.length>0?"Item":"Value");
		}

		@Override
		protected Object CallGetIndexer(RunnerOperand[] args) {
			// Only the first indexer argument is used.
			return getItem(HandleArg(args[0]));
		}

		public DimDataColumn getItem(Object inIndex) {
			RefObject<Integer> index = new RefObject<Integer>(null);
			// An Integer is used as an ordinal directly. Any other value is first tried as an
			// integer string, so "2" selects ordinal 2, and it is looked up by name, for example
			// "Age", only when parsing fails. A column whose name is all digits therefore cannot
			// be reached by name, and a null index throws because toString is called on it.
			return (inIndex instanceof Integer ? new DimDataColumn(getRunner(),mTable.GetColumn((Integer)inIndex)) :
					(Utils.TryParseInt(inIndex.toString(),index) ? new DimDataColumn(getRunner(),mTable.GetColumn(index.argvalue.intValue())) :
						new DimDataColumn(getRunner(),mTable.GetColumn(inIndex.toString()))));
		}

		public int getCount() {
			return mTable.getColumnCount();
		}

		public boolean getSupportsIndexer() {
			return true;
		}

		@NonNull
		@Override
		public Iterator<DimDataColumn> iterator () {

			// A fresh list of wrappers is built on every call, so two iterations yield distinct
			// wrapper objects.
			ArrayList<DimDataColumn> cols = new ArrayList<>();
			for(int i=0;i<mTable.getColumnCount();i++) {
				cols.add(new DimDataColumn(getRunner(),mTable.GetColumn(i)));
			}
			return cols.iterator();
		}

		public boolean Contains(String inName) {
			// Depends on GetColumn returning null for an unknown name.
			return mTable.GetColumn(inName) !=null;
		}

		public int IndexOf(String inName) {
			DataColumn col = mTable.GetColumn(inName);
			// -1 marks a name the table does not have.
			return (col!=null?col.getOrdinal():-1);
		}
	}
	public class DimDataRow extends DimBaseObject {

		private DataRow mRow;

		public DimDataRow(DimScriptRunner inRunner,DataRow inRow) {
			super(inRunner);
			mRow = inRow;
		}

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			return "Item";
		}

		@Override
		public boolean getSupportsIndexer()
		{
			return true;
		}

		@Override
		protected Object CallGetIndexer(RunnerOperand[] args) {
			return getItem(HandleArg(args[0]));
		}

		public Object getItem(Object inIndex) {
			// The index is always converted with toString before the lookup, so Integer 0 arrives
			// as "0".
			return mRow.ginItem(inIndex.toString());
		}
	}
	public class DimDataRows extends DimBaseObject implements Iterable<DimDataRow> {

		private DataTable mTable;
		/**
		 * Built once in the constructor; count, indexing and iteration use this list, not the
		 * table.
		 */
		private ArrayList<DimDataRow> mRows;

		public DimDataRows(DimScriptRunner inRunner, DataTable inTable) {
			super(inRunner);
			mTable = inTable;
			mRows = new ArrayList<DimDataRow>();
			for (int i = 0; i < inTable.getRowCount(); i++) {
				mRows.add(new DimDataRow(inRunner, inTable.GetRow(i)));
			}
		}

		@Override
		protected String GetDefaultMember(RunnerOperand[] inArgs) {
			return (inArgs!=null && inArgs.length>0?"Item":"Value");
		}

		@Override
		protected Object CallGetIndexer(RunnerOperand[] args) {
			return getItem(HandleArg(args[0]));
		}

		public DimDataRow getItem(Object inIndex) {
			// An Integer is used directly; anything else goes through Integer.parseInt, so "1"
			// selects the second row and a non-numeric string throws NumberFormatException.
			return (inIndex instanceof Integer ?
				mRows.get((Integer) inIndex) : mRows.get(
					Integer.parseInt(inIndex.toString())));
		}

		public int getCount() {
			return mRows.size();
		}

		public boolean getSupportsIndexer()
		{
			return true;
		}

		public boolean getSupportsMultipleIndexers()
		{
			return true;
		}

		@NonNull
		@Override
		public Iterator<DimDataRow> iterator() {
			return mRows.iterator();
		}

		public DimDataColumns getColumns() {
			// Builds a new column view of the same table on each call.
			return new DimDataColumns(getRunner(), mTable);
		}
	}

}
