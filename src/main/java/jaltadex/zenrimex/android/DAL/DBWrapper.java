package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jaltadex.zenrimex.android.Logger;

/**
 * Thin wrapper over the application's SQLiteDatabase, shared by Database and every DE_* class.
 * close() and open() let Database release the file (CopyDB, ImportDB) and reopen it at the same
 * path; the DE_* classes keep their reference to this wrapper, so they see the reopened database.
 * Transactions nest the way SQLiteDatabase nests them: an inner transaction that is not marked
 * successful rolls back the outer one too.
 */
public class DBWrapper {
    private SQLiteDatabase mDB;
    private final String mPath;

    public DBWrapper(SQLiteDatabase inDB) {
        mDB = inDB;
        mPath = inDB.getPath();
    }

    public SQLiteDatabase DB() {
        return mDB;
    }

    /**
     * Reopens the database file after close(). An open database is left as it is.
     */
    public void open() {
        if (!mDB.isOpen()) {
            mDB = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        }
    }

    public void close() {
        if (mDB.isOpen()) {
            mDB.close();
        }
    }

    public void beginTransaction() {
        mDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }

    public void execSQL(String inSql) {
        Trace(inSql);
        mDB.execSQL(inSql);
    }

    public void execSQL(String inSql, Object[] inBindArgs) {
        Trace(inSql);
        mDB.execSQL(inSql, inBindArgs);
    }

    public Cursor rawQuery(String inSql, String[] inSelectionArgs) {
        return rawQuery(inSql, inSelectionArgs, true);
    }

    /**
     * inTrace false keeps a query that runs often (such as a polled count) out of the debug trace.
     */
    public Cursor rawQuery(String inSql, String[] inSelectionArgs, boolean inTrace) {
        if (inTrace) {
            Trace(inSql);
        }
        return mDB.rawQuery(inSql, inSelectionArgs);
    }

    public Cursor query(String inTable, String[] inColumns, String inSelection, String[] inSelectionArgs,
                        String inGroupBy, String inHaving, String inOrderBy) {
        return mDB.query(inTable, inColumns, inSelection, inSelectionArgs, inGroupBy, inHaving, inOrderBy);
    }

    /**
     * Returns the new row ID, or -1 when the row was not inserted.
     */
    public long insert(String inTable, String inNullColumnHack, ContentValues inValues) {
        return mDB.insert(inTable, inNullColumnHack, inValues);
    }

    /**
     * inConflictAlgorithm is one of the SQLiteDatabase.CONFLICT_* values (5 = CONFLICT_REPLACE).
     */
    public long insert(String inTable, String inNullColumnHack, ContentValues inValues, int inConflictAlgorithm) {
        return mDB.insertWithOnConflict(inTable, inNullColumnHack, inValues, inConflictAlgorithm);
    }

    public int update(String inTable, ContentValues inValues, String inWhereClause, String[] inWhereArgs) {
        return mDB.update(inTable, inValues, inWhereClause, inWhereArgs);
    }

    public int delete(String inTable, String inWhereClause, String[] inWhereArgs) {
        return mDB.delete(inTable, inWhereClause, inWhereArgs);
    }

    /**
     * Writes the statement to the debug log (debug builds only).
     */
    private static void Trace(String inSql) {
        Logger.AddDebugTrace("[SQL] %s", inSql);
    }
}
