/*
 * Holds a table snapshot built either from a database Cursor or from a collection of survey
 * objects. Cell values are stored as strings in one map keyed "row_col", with null cells left out,
 * and column names map case-insensitively to ordinals. DataRow views are created lazily on the
 * first GetRow. DataRow reads cells back through getValue, so the key the two builders produce
 * must match CreateKey.
 */
package jaltadex.zenrimex.compatability;

import android.database.Cursor;

import jaltadex.zenrimex.logic.SurveyObject;
import jaltadex.zenrimex.logic.SurveyObjectCollection;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class DataTable {
    /**
     * This is a sparse cell store: a missing key means the cell was null, and getValue then
     * returns null.
     */
    HashMap<String,String> mValues = new HashMap<String,String>();
    ArrayList<DataColumn> mColumns = new ArrayList<DataColumn>();
    HashMap<String, Integer> mColumnIndices = new HashMap<String, Integer>();
    /**
     * The list has one slot per row. The builders fill it with null placeholders, and GetRow
     * replaces each with a cached DataRow.
     */
    ArrayList<DataRow> mRows = new ArrayList<DataRow>();
    IUserLogicSurveyInterface mSurvey;

    public DataTable(IUserLogicSurveyInterface inSurvey){
        mSurvey = inSurvey;
    }
    
    public static DataTable CreateFromCursor(IUserLogicSurveyInterface inSurvey, Cursor inCursor) {
        DataTable retVal = new DataTable(inSurvey);
        
        String[] arrColumns = inCursor.getColumnNames();
        for (String currColumn : arrColumns) {
            int colOrdinal = retVal.mColumns.size();
            DataColumn col = new DataColumn(currColumn, colOrdinal);
            col.setTable(retVal);
            // Names are stored upper-cased, so GetColumn("name") and GetColumn("NAME") find the
            // same column; a repeated name keeps the later ordinal.
            retVal.mColumnIndices.put(Utils.toUpperInvariant(currColumn), colOrdinal);
            retVal.mColumns.add(col);
        }

        int colCount = arrColumns.length;
        if (inCursor.moveToFirst()) {
            do {
                // E.g. the fourth row gets the prefix "3_", and its column 2 gets the key "3_2",
                // the same as CreateKey(3, 2).
                String currRowKey = Integer.toString(retVal.mRows.size()).concat("_");
                for (int colIdx = 0; colIdx < colCount; colIdx++) {
                    if (!inCursor.isNull(colIdx)) {
                        String currValue = inCursor.getString(colIdx);
                        retVal.mValues.put(currRowKey.concat(Integer.toString(colIdx)), currValue);
                    }
                    // The type is set again on every row, so a column ends with the type of its
                    // last row's value, and a null there gives "Null". With no rows, the type
                    // stays unset.
                    retVal.mColumns.get(colIdx).setType(inCursor.getType(colIdx));
                }
                retVal.mRows.add(null);
            } while (inCursor.moveToNext());
        }
        return (retVal);
    }
    

    public static DataTable CreateFromSurveyObject(IUserLogicSurveyInterface inSurvey, SurveyObjectCollection<? extends SurveyObject> inCollection) {
        DataTable retVal = new DataTable(inSurvey);

        // The collection's reference object fixes the column names, types and count used for every
        // item.
        SurveyObject ref = inCollection.getSurveyObject();
        for (int colIdx = 0; colIdx < ref.GetNumOfCols(); colIdx++) {
            DataColumn col = new DataColumn(ref.GetColumnName(colIdx), colIdx, ref.GetColumnType(colIdx));
            col.setTable(retVal);
            retVal.mColumnIndices.put(Utils.toUpperInvariant(ref.GetColumnName(colIdx)), colIdx);
            retVal.mColumns.add(col);
        }
        
        for (SurveyObject curr : inCollection) {
            String currRowKey = Integer.toString(retVal.mRows.size()).concat("_");
            for (int colIdx = 0; colIdx < ref.GetNumOfCols(); colIdx++) {
                if (curr.GetColumnData(colIdx) != null) {
                    String currValue = curr.GetColumnData(colIdx).toString();
                    retVal.mValues.put(currRowKey.concat(Integer.toString(colIdx)), currValue);
                }
            }
            retVal.mRows.add(null);
        }
        return (retVal);
    }
    
    static String CreateKey(int inRow, int inCol) {
        return String.format("%s_%s", inRow, inCol);
    }

    public DataColumn GetColumn(int inColumnIndex) {
        return mColumns.get(inColumnIndex);
    }

    public DataColumn GetColumn(String inColumnName) {
        DataColumn retVal = null;
        Integer colIdx = mColumnIndices.get(Utils.toUpperInvariant(inColumnName));
        if (colIdx != null) {
            retVal = mColumns.get(colIdx);
        }
        return retVal;
    }
    
    /**
     * The DataRow is built on the first request and cached, so repeated calls return the same
     * object. An index outside 0..getRowCount()-1 throws from the list.
     */
    public DataRow GetRow(int inRow) {
        if (mRows.get(inRow) == null) {
            DataRow row = new DataRow(mSurvey, this, inRow);
            mRows.set(inRow, row);
        }
        return  mRows.get(inRow);
    }
    
    public int getRowCount() {
        return mRows.size();
    }

    public int getColumnCount() {
        return mColumns.size();
    }
    
    public String getValue(int inRowIdx, int inColIdx ) {
        return mValues.get(CreateKey(inRowIdx, inColIdx));
    }    
}
