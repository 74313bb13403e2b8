/*
 * Describes one table column by name, zero-based ordinal, owning DataTable and type name. The type
 * comes either from a Java class or from a Cursor field-type code through setType.
 */
package jaltadex.zenrimex.compatability;

import android.database.Cursor;

public class DataColumn {
    int mOrdinal;
    String mName;
    String mType;
    
    DataTable mTable;
    
    public DataColumn(String inString, int inOrdinal) {
        mName = inString;
        mOrdinal = inOrdinal;
    }
    
    public DataColumn (String inString, int inOrdinal, Class inType) {
        this (inString, inOrdinal);
        // Class.getName gives the fully qualified name, e.g. "java.lang.String", unlike the short
        // names that setType stores.
        mType = inType.getName();
    }
    
    public void setTable(DataTable inTable) {
        mTable = inTable;
    }

    public void setType(int inType) {
        // A code that matches no case leaves the previous type unchanged.
        switch (inType) {
            case Cursor.FIELD_TYPE_NULL:
                mType = "Null";
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                mType = "Float";
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                mType = "Int32";
                break;
            case Cursor.FIELD_TYPE_STRING:
                mType = "String";
                break;
            case Cursor.FIELD_TYPE_BLOB:
                mType = "Blob";
                break;
        }
    }

    public int getOrdinal() {
        return mOrdinal;
    }
    
    public String getName() {
        return mName;
    }
    
    public String getType() {
        return mType;
    }
}
