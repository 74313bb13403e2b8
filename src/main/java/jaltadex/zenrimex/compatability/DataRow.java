/*
 * Gives script code access to one row of a DataTable. The row stores only its index and reads
 * cells from the table on demand, resolving a column by name or by number.
 */
package jaltadex.zenrimex.compatability;

import jaltadex.zenrimex.userlogic.interfaces.DVar;
import jaltadex.zenrimex.userlogic.interfaces.ITableRow;
import jaltadex.zenrimex.userlogic.interfaces.IUserLogicSurveyInterface;

import org.mozilla.javascript.ScriptRuntime;

public class DataRow implements ITableRow {

    IUserLogicSurveyInterface mSurvey;
    int mIdx;    
    DataTable mTable;
    
    public DataRow(IUserLogicSurveyInterface inSurvey, DataTable inDataTable, int inIdx) {
        mIdx = inIdx;
        mTable = inDataTable;
        mSurvey = inSurvey;
    }

    public DataTable getTable() {
        return mTable;
    }
    
    @Override
    public DVar ginItem(String inName) {
        DVar retVal;
        int colIdx = -1;
        
        // Rhino's string-to-number conversion decides the path. "2" selects ordinal 2, a
        // fractional "1.7" truncates to 1, and a non-numeric name gives NaN, which leads to a
        // case-insensitive column-name lookup.
        double index = ScriptRuntime.toNumber(inName);
        if (Double.isNaN(index)) {
            DataColumn col = mTable.GetColumn(inName);
            if (col != null) {
                colIdx = col.getOrdinal();
            }
        } else {
            colIdx = (int) index;
        }
        // An unknown name leaves colIdx at -1, and a number can fall outside the range. Either
        // case reports a script error when a survey is attached and returns the no-argument
        // DVar.Create().
        if (colIdx >= 0 && colIdx < mTable.getColumnCount()) {
            retVal = DVar.Create(mTable.getValue(mIdx, colIdx));
        } else {
            if (mSurvey != null) {
                mSurvey.ReportScriptError(String.format("Error accessing row[%1$s]",inName));
            }
            retVal = DVar.Create();
        }
        return retVal;
    }}
