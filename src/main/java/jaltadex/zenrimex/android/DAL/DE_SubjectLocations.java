/*
 * Creates and drops the SubjectLocation table and an archive copy built from the same schema
 * template, logging failures rather than throwing them.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.Context;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.logic.Utils;

class DE_SubjectLocations {
    public static final String DATABASE_TABLE = "SubjectLocation";
    public static final String DATABASE_TABLE_Archive = "ArchiveSubjectLocation";
    private final Context ctx;
    private DBWrapper db;

    public DE_SubjectLocations(Context inCtx, DBWrapper inDB) {
        this.ctx = inCtx;
        this.db = inDB;
    }

    public void CreateTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectLocation, DATABASE_TABLE));
            // Both statements share one try block, so if the first one fails, the archive table is
            // not created.
            db.execSQL(ctx.getString(R.string.SQL_CREATE_TABLE_SubjectLocation, DATABASE_TABLE_Archive));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESL001E, Utils.GetException(ex));
        }
    }

    public void DropTable() {
        try {
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE));
            // In the same way, a failed drop of the live table skips dropping the archive table.
            db.execSQL(ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE_Archive));
        } catch (Exception ex) {
            Logger.LogError(R.string.ERROR_DESL002E, Utils.GetException(ex));
        }
    }

}
