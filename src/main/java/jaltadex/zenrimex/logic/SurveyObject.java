/*
 * Base for records whose fields are exposed as numbered columns, each with a name, a value and a
 * Java type supplied by the subclass. The same column index links every path: reading a SQLite
 * cursor, binding an InsertHelper, building ContentValues, copying to another object, and reading
 * or writing XML. Name-to-index lookups are cached per concrete class in a static map that all
 * instances share. An offline syncing flag changes how empty strings and dates are converted when
 * text is read in.
 */
package jaltadex.zenrimex.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import jaltadex.zenrimex.JaltadexBase.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.NotImplementedException;
import jaltadex.zenrimex.compatability.SmartDate;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.compatability.XmlWriter;

import org.xmlpull.v1.XmlPullParser;

import java.util.Date;
import java.util.Hashtable;
import java.util.TreeMap;

public abstract class SurveyObject {

    private StringBuilder builder;

    /**
     * When true, ConvertColumnData turns any empty string into null and reads non-empty date
     * strings as tick counts.
     */
    protected boolean mOfflineSyncingMode = false;
    /**
     * True only while GetContentValues runs, and reset in finally even if a getter throws, so
     * GetColumnData overrides can tell that call apart.
     */
    protected boolean mIsSettingContent = false;
    boolean buffering;
    public boolean mChanged = false;
    public boolean mTempID = false;

    /**
     * Cursor column i is assumed to hold object column i; columns are matched by position, not by
     * name.
     */
    public void InitFromCursor(Cursor inCursor) {
        for (int i = 0; i < GetNumOfCols(); i++) {
            SetColumnData(i,
                    GetByType(GetColumnType(i), inCursor, i));
        }
    }

    public abstract int GetNumOfCols();

    public abstract String GetColumnName(int index);

    public abstract Object GetColumnData(int index);

    public abstract boolean SetColumnData(int index, Object value);

    public abstract Class GetColumnType(int index);

    public void BeforeSerialize() {
    }

    public void AfterSerialize() {
    }

    public void BeforeDeSerialize() {
    }

    public void AfterDeSerialize() {
    }

    /**
     * By default every column is included; subclasses can drop columns, with inUpdate telling an
     * update apart from an insert.
     */
    protected boolean IgnoreColumnForContentValue(boolean inUpdate,
                                                  int col) {
        return false;
    }

    public void SetOfflineSyncingMode(boolean inOfflineSyncingMode) {
        mOfflineSyncingMode = inOfflineSyncingMode;
    }

    /**
     * Build this map once and pass it to SetInsertHelperValues with the same inUpdate value, so
     * both calls skip the same columns and every name has an entry.
     */
    public Hashtable<String, Integer> GetInsertHelperColumns(boolean inUpdate,
                                                          DatabaseUtils.InsertHelper inHelper) {
        Hashtable<String, Integer> retVal =
                new Hashtable<String, Integer>(GetNumOfCols());
        for (int i = 0; i < GetNumOfCols(); i++) {
            if (IgnoreColumnForContentValue(inUpdate, i) == false) {
                retVal.put(GetColumnName(i), inHelper.getColumnIndex(GetColumnName(i)));
            }
        }
        return retVal;
    }

    public void SetInsertHelperValues(boolean inUpdate,
                                      DatabaseUtils.InsertHelper inHelper,
                                      Hashtable<String, Integer> inHelperColumns) {
        for (int i = 0; i < GetNumOfCols(); i++) {
            if (IgnoreColumnForContentValue(inUpdate, i) == false) {
                Object value = GetColumnData(i);
                if (value != null) {
                    Class type = GetColumnType(i);
                    // Dates and Booleans are bound as text ("true"/"false"), which GetByType later
                    // parses back from strings; unlisted types are stored through toString.
                    if (type == Date.class) {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), XMLConvert.DateToString((Date) value));
                    } else if (type == Integer.class) {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), ((Integer) value).intValue());
                    } else if (type == Double.class) {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), ((Double) value).doubleValue());
                    } else if (type == Float.class) {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), ((Float) value).floatValue());
                    } else if (type == Long.class) {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), ((Long) value).longValue());
                    } else if (type == Boolean.class) {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), ((Boolean) value).toString());
                    } else if (type == byte[].class) {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), (byte[]) value);
                    } else {
                        inHelper.bind(inHelperColumns.get(GetColumnName(i)), value.toString());
                    }
                } else {
                    inHelper.bindNull(inHelperColumns.get(GetColumnName(i)));
                }
            }
        }
    }

    /**
     * Every non-null value is stored as a string, for example Integer 5 becomes "5", and dates go
     * through XMLConvert.
     */
    public ContentValues GetContentValues(boolean inUpdate) {
        ContentValues retVal = new ContentValues();
        try {
            mIsSettingContent = true;
            for (int i = 0; i < GetNumOfCols(); i++) {
                if (IgnoreColumnForContentValue(inUpdate, i) == false) {
                    Object value = GetColumnData(i);
                    if (value != null) {
                        String strVal;
                        if (GetColumnType(i) == Date.class) {
                            strVal = XMLConvert.DateToString((Date) value);
                        } else {
                            strVal = value.toString();
                        }
                        retVal.put(GetColumnName(i), strVal);
                    } else {
                        retVal.putNull(GetColumnName(i));
                    }
                }
            }
        } finally {
            mIsSettingContent = false;
        }
        return retVal;
    }

    public String[] GetNestedElements() {
        return null;
    }

    public void _SetColumnDataByEnum(Enum inField, String inValue) {
    }

    /**
     * Per-class map from column name to index, case-insensitive, filled the first time
     * GetColumnIndex runs for a class.
     */
    private static Hashtable<Class, TreeMap<String, Integer>> sColumnIndex =
            new Hashtable<Class, TreeMap<String, Integer>>();

    /**
     * SQL NULL gives null, and types not listed here, such as Float or byte[], also come back
     * null; any read error is logged and null is returned.
     */
    public Object GetByType(Class inClass, Cursor inCursor, int inIndex) {
        Object retVal = null;
        try {
            if (inCursor.isNull(inIndex)) {
                retVal = null;
            } else if (inClass == Integer.class) {
                retVal = inCursor.getInt(inIndex);
            } else if (inClass == String.class) {
                retVal = inCursor.getString(inIndex);
            } else if (inClass == Date.class || inClass == SmartDate.class) {
                retVal = XMLConvert.StringToDate(inCursor.getString(inIndex));
            } else if (inClass == Guid.class) {
                Guid retVal1 = new Guid(inCursor.getString(inIndex));
                retVal = retVal1;
            } else if (inClass == Boolean.class) {
                // Booleans are stored as text, so only a value equal to "true" in any case reads
                // as true.
                retVal = Boolean.parseBoolean(inCursor.getString(inIndex));
            } else if (inClass == Double.class) {
                retVal = inCursor.getDouble(inIndex);
            } else if (inClass == Long.class) {
                retVal = inCursor.getLong(inIndex);
            } else if (inClass == Short.class) {
                retVal = inCursor.getShort(inIndex);
            } else if (inClass == eSubjectStatus.class) {
                retVal = (inCursor.getInt(inIndex));
            }
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_SO004E,
                    inClass.toString(), inIndex, Utils.GetException(ex));
        }
        return retVal;
    }

    /**
     * Hooks run in a fixed order around the copy, with the source prepared first and finished
     * last. The target must share this column layout because values go across by index.
     */
    protected void CopyFields(SurveyObject ioCopyTo) {
        int colCount = GetNumOfCols();
        this.BeforeSerialize();
        ioCopyTo.BeforeDeSerialize();
        for (int i = 0; i < colCount; i++) {
            ioCopyTo.SetColumnData(i, this.GetColumnData(i));
        }
        ioCopyTo.AfterDeSerialize();
        this.AfterSerialize();
    }


    //
    // Methods for Xml serialization
    //

    public String GetXMLObjectName() {
        return this.getClass().getSimpleName();
    }

    /**
     * The name the emulator log uses for the object; subclasses add their index and ID.
     */
    public String GetEMUName() {
        return this.GetXMLObjectName();
    }

    /**
     * Same as GetEMUName; IAnswer asks for this spelling.
     */
    public String getEMUName() {
        return this.GetEMUName();
    }

    public String GetXMLObjectCollectionName() {
        // For example, a class named SurveyLanguage gives "SurveyLanguages".
        return this.getClass().getSimpleName() + "s";
    }

    public void LoadNestedElementFromNestedXmlReader(XmlReader inReader,
                                                     String inElementName,
                                                     boolean inUseNames) throws Exception {
        // The default only steps the reader one event forward; subclasses that list nested
        // elements override this to read them.
        inReader.next();
    }

    /**
     * Walks start tags until the end of the document. Names in inNestedCollections go to the
     * nested handler, and other elements are read as text and assigned. A failure on one element
     * is logged and the loop moves on to the next.
     */
    public void LoadFromNestedXmlReader(XmlReader inReader,
                                        String[] inNestedCollections,
                                        boolean inUseNames) throws Exception {
        inReader.next();
        int idx = 0;
        String elemName, elemValue;
        while (inReader.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (inReader.getEventType() == XmlPullParser.START_TAG) {
                elemName = inReader.getName();
                if ((inNestedCollections != null) &&
                        Utils.ArrayContains(inNestedCollections, elemName)) {
                    LoadNestedElementFromNestedXmlReader(inReader, elemName, inUseNames);
                } else {
                    try {
                        elemValue = inReader.ReadElementContentAsString();
                        int i;
                        if (inUseNames) {
                            i = -1;
                        } else {
                            // In positional mode idx counts only the plain elements read, so the
                            // third one goes to column 2 whatever its name.
                            i = idx++;
                        }
                        try {
                            SetFieldData(i, elemName, elemValue);
                        } catch (Exception ex) {
                            Logger.LogMessage(R.string.ERROR_SO003E, elemName, elemValue, Utils.GetException(ex));
                        }
                    } catch (Exception ex) {
                        // On a read failure the reader is moved to that element's end tag so the
                        // remaining elements stay in step.
                        Logger.LogMessage(R.string.ERROR_SO002E, Utils.GetException(ex));
                        // Skip to the end of the element that failed to read
                        while ((inReader.getEventType() != XmlPullParser.END_TAG ||
                                !inReader.getName().equals(elemName)) &&
                                inReader.getEventType() != XmlPullParser.END_DOCUMENT) {
                            inReader.next();
                        }
                    }
                }
            }
            inReader.next();
        }
    }

    /**
     * The wrapper element named objectNameToIgnore is stepped over and not treated as a field.
     * Unlike the nested reader, a failure while reading element text is not caught here.
     */
    public void LoadFromXmlReader(XmlReader inReader,
                                  String objectNameToIgnore,
                                  boolean inUseNames) throws Exception {
        inReader.next();
        int idx = 0;
        String elemName, elemValue;
        while (inReader.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (inReader.getEventType() == XmlPullParser.START_TAG) {
                elemName = inReader.getName();
                if (DotNetToJavaStringHelper.stringsEqual(elemName, objectNameToIgnore)) {
                    inReader.next();
                    continue;
                }
                elemValue = inReader.ReadElementContentAsString();
                int i;
                if (inUseNames) {
                    i = -1;
                } else {
                    i = idx++;
                }
                try {
                    SetFieldData(i, elemName, elemValue);
                } catch (Exception ex) {
                    // idx has already been incremented, so idx - 1 is the index that was used in
                    // positional mode.
                    Logger.LogMessage(R.string.ERROR_SO001E, inUseNames, idx - 1, elemName, elemValue, Utils.GetException(ex));
                }
                // Reading the element content already moved the reader forward
                continue;
            }
            inReader.next();
        }
    }

    /**
     * An index of -1 means look the column up by name. An unknown name or an index at or past the
     * column count is dropped without notice, for example index 5 on an object with 5 columns.
     */
    protected void SetFieldData(int inIdx, String inColumnName, String inValueAsString) {
        if (inIdx == -1) {
            inIdx = GetColumnIndex(inColumnName);
        }
        if ((inIdx != -1) && (inIdx < GetNumOfCols())) {
            Object columnData = ConvertColumnData(inIdx, inValueAsString);
            SetColumnData(inIdx, columnData);
        }
    }

    /**
     * Matching ignores case, so "surveyid" finds "SurveyID"; -1 means no such column.
     */
    protected int GetColumnIndex(String columnName) {
        int retVal = -1;
        TreeMap<String, Integer> indexer;
        if (sColumnIndex.containsKey(this.getClass())) {
            indexer = sColumnIndex.get(this.getClass());
        } else {
            int colCount = GetNumOfCols();
            indexer =
                    new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
            for (int j = 0; j < colCount; j++) {
                indexer.put(GetColumnName(j), j);
            }
            sColumnIndex.put(this.getClass(), indexer);
        }
        if (indexer.containsKey(columnName)) {
            retVal = indexer.get(columnName);
        }
        return retVal;
    }

    /**
     * Assigns by name only; a name that matches no column is ignored.
     */
    public void SetFieldData(String inName, String inValue) {
        Object columnData;
        int j = GetColumnIndex(inName);
        if (j != -1) {
            columnData = ConvertColumnData(j, inValue);
            SetColumnData(j, columnData);
        }
    }

    /**
     * A null or empty string becomes a per-type default: 0 for numbers, false, Utils.MinSQLTime
     * for dates, Guid.Empty, NaN for doubles, "" for strings and an empty byte array. In offline
     * syncing mode an empty string becomes null instead. Unlisted column types always get "".
     */
    protected Object ConvertColumnData(int inColumnIndex, String inValueAsString) {
        Object columnData;
        boolean isEmptyValue = DotNetToJavaStringHelper.isNullOrEmpty(inValueAsString);
        Class valType = GetColumnType(inColumnIndex);
        if (mOfflineSyncingMode && isEmptyValue) {
            columnData = null;
        } else if (valType == Integer.class) {
            columnData =
                    (isEmptyValue ? Integer.valueOf(0) : Integer.valueOf(Integer.parseInt(inValueAsString)));
        } else if (valType == Long.class) {
            columnData =
                    (isEmptyValue ? (Object) Integer.valueOf(0) : Long.valueOf(Long.parseLong(inValueAsString)));
        } else if (valType == Short.class) {
            columnData =
                    (isEmptyValue ? (Object) Integer.valueOf(0) : Short.valueOf(Short.parseShort(inValueAsString)));
        } else if (valType == Boolean.class) {
            columnData =
                    (isEmptyValue ? Boolean.valueOf(false) :
                            Boolean.valueOf(Boolean.parseBoolean(inValueAsString)));
        } else if (valType == Date.class || valType == SmartDate.class) {
            if (isEmptyValue) {
                columnData = (Utils.MinSQLTime);
            } else if (mOfflineSyncingMode) {
                // In offline syncing mode a date arrives as a tick count, so "12345" is parsed as
                // a long and passed to Utils.GetDateFromTicks.
                columnData = Utils.GetDateFromTicks(Long.parseLong(inValueAsString));
            } else {
                columnData = (XMLConvert.StringToDate(inValueAsString));
            }
        } else if (valType == Guid.class) {
            columnData =
                    (isEmptyValue ? Guid.Empty : new Guid(
                            inValueAsString));
        } else if (valType == Double.class) {
            columnData =
                    (isEmptyValue ? Double.valueOf(Double
                            .NaN) : XMLConvert.ToDecimal(inValueAsString));
        } else if (valType == String.class) {
            columnData =
                    (isEmptyValue ? ("") : (inValueAsString));
        } else if (valType == Byte.class) {
            columnData =
                    (isEmptyValue ? Byte.valueOf((byte) 0) :
                            Byte.valueOf(Byte.parseByte(inValueAsString)));
        } else if (valType == byte[].class) {
            columnData =
                    (isEmptyValue ? (new byte[0]) :
                            inValueAsString.getBytes());
        } else {
            columnData = "";
        }
        return columnData;
    }

    /**
     * Writes one element per column, in column order and named after the column; a null value
     * leaves the element empty.
     */
    public void SaveToXmlWriter(XmlWriter serializer) throws Exception {
        String elemName = null, value = null;
        int colCount = GetNumOfCols();
        for (int j = 0; j < colCount; j++) {
            elemName = GetColumnName(j);
            value =
                    Utils.GetObjectStringValue(GetColumnData(j),
                            GetColumnType(j));
            serializer.startTag("", elemName);
            if (value != null) {
                try {
                    serializer.text(value);
                } catch (Exception e) {
                    Logger.LogException("serializing " + elemName, e);
                    if (value != null && e instanceof IllegalArgumentException) {
                        Logger.LogError("serializing " + elemName + " Values is: [" + value + "]");
                        // Keep only characters that are valid in XML
                        StringBuilder sb = new StringBuilder();
                        for (char c : value.toCharArray()) {
                            // These are the character ranges XML 1.0 allows, plus tab, carriage
                            // return and line feed.
                            boolean add = (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || (c == '\r') || (c == '\n') || (c == '\t');
                            if (add) {
                                sb.append(c);
                            }
                        }
                        serializer.text(sb.toString());
                    } else {
                        Logger.LogError("serializing " + elemName + " Values is: NULL");
                        throw e;
                    }
                }
            }
            serializer.endTag("", elemName);
        }
    }

    /**
     * Iterating a collection without building a list reuses one object and calls this before each
     * item, so subclasses used that way must override it.
     */
    public void ClearObject() {
        throw new NotImplementedException(
                "This object has not implemented ClearObject");
    }

}
