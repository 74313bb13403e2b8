/*
 * Describes a grid to render: per-area alignments defaulting to Center, plus fixed-size arrays of
 * columns tied to question indexes and rows tied to iteration indexes. The constructor only sizes
 * the arrays, so callers fill each slot through getColumns and getRows before the lookup methods
 * run.
 */
package jaltadex.zenrimex.userlogic.interfaces;

public class RenderGridParams {
    public eRenderGridAlignment ColumnHeaderAlignment = eRenderGridAlignment.Center;
    public eRenderGridAlignment RowHeaderAlignment = eRenderGridAlignment.Center;
    public eRenderGridAlignment CellAlignment = eRenderGridAlignment.Center;

    private Column[] mColumns;
    private Row[] mRows;

    /**
     * For example, new RenderGridParams(3, 2) gives three null column slots and two null row
     * slots.
     */
    public RenderGridParams(int inNumberOfColumns, int inNumberOfRows) {
        mColumns = new Column[inNumberOfColumns];
        mRows = new Row[inNumberOfRows];
    }

    public Column[] getColumns() {
        return mColumns;
    }

    public Row[] getRows() {
        return mRows;
    }

    /**
     * Returns the first column with that question index, or null; a null slot reached before a
     * match throws NullPointerException.
     */
    public Column GetColumnByQuestionIndex(int inQuestionIndex) {
        Column retVal = null;
        for (Column column : mColumns) {
            if (column.QuestionIndex == inQuestionIndex) {
                retVal = column;
                break;
            }
        }
        return retVal;
    }

    /**
     * Works like the column lookup, matching rows on iteration index instead.
     */
    public Row GetRowByIterationIndex(int inIterationIndex) {
        Row retVal = null;
        for (Row row : mRows) {
            if (row.IterationIndex == inIterationIndex) {
                retVal = row;
                break;
            }
        }
        return retVal;
    }

    public static class Column {
        public int QuestionIndex;
        public int WidthPercentage;
        public boolean Visible;
        public String Name;

        public Column(int inQuestionIndex, int inWidthPercentage, String inName, boolean inVisible) {
            QuestionIndex = inQuestionIndex;
            WidthPercentage = inWidthPercentage;
            Visible = inVisible;
            Name = inName;
        }
    }

    public static class Row {
        public int IterationIndex;
        public String Name;

        public Row(int inIterationIndex, String inName) {
            IterationIndex = inIterationIndex;
            Name = inName;
        }
    }
}
