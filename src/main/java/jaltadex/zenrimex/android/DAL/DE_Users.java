/*
 * Stores user accounts received as User objects in a local SQLite table and checks sign-ins
 * against them. UpdateUsers replaces the whole table inside one transaction by clearing it and
 * calling Insert for each user. The login and attempt queries look a user up either by lowercased
 * user and org name or by passcode. They return their results through RefObject out-parameters,
 * and each first calls UsersCount so an empty or unreadable table gives the empty-cache result.
 * All SQL text comes from string resources formatted with the table name.
 */
package jaltadex.zenrimex.android.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import jaltadex.zenrimex.R;
import jaltadex.zenrimex.android.Logger;
import org.mindrot.jbcrypt.BCrypt;
import jaltadex.zenrimex.compatability.Base64;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.LoginManager;
import jaltadex.zenrimex.managers.LoginManager.eLoginResults;
import jaltadex.zenrimex.services.proxy.User;
import jaltadex.zenrimex.services.proxy.Users;

import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

/**
 * Holds no state besides the context used to load SQL resources and the database wrapper that
 * every query goes through.
 */
class DE_Users {

	private final Context ctx;

	public static final String DATABASE_TABLE = "Users";

	private DBWrapper db;

	public DE_Users(Context inCtx, DBWrapper inDB) {
		db = inDB;
		ctx = inCtx;
	}

	public void CreateTable() {
		String createTableSql = "";
		try {
			createTableSql = ctx.getString(R.string.SQL_CREATE_TABLE_Users,
					DATABASE_TABLE);
			db.execSQL(createTableSql);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEU001E, Utils.GetException(ex));
		}
	}

	public void DropTable() {
		String dropTableSql = "";
		try {
			dropTableSql = ctx.getString(R.string.SQL_DROP_TABLE, DATABASE_TABLE);
			db.execSQL(dropTableSql);
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEU002E, Utils.GetException(ex));
		}
	}

	/**
	 * Reads the count from the first column of the first row. It returns -1 both when the query
	 * throws and when the cursor has no row, and callers treat only values above zero as a
	 * populated table.
	 */
	public int UsersCount() {
		int retVal = -1;
		Cursor mCursor = null;
		try {
			String selectCommandSql = ctx.getString(R.string.SQL_Users_UsersCount,
					DATABASE_TABLE);
			mCursor = db.rawQuery(selectCommandSql, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					retVal = mCursor.getInt(0);
				}
			}
		} catch (Exception ex) {
			retVal = -1;
			Logger.LogError(R.string.ERROR_DEU004E, Utils.GetException(ex));
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return retVal;
	}

	/**
	 * Outcomes are EmptyCache when the table is empty or an error occurs, NoOffLineUser when the
	 * query runs but the login does not succeed, and LoggedIn on success. outIsCachedUser is
	 * written only when a row is found; otherwise the caller's value is left as it was.
	 */
	public LoginManager.eLoginResults LoginUser(String inUserName,
			String inOrgName, String inPassword, boolean inUseAlternativeEncryption,
			RefObject<String> outUserID, RefObject<String> outOrgID, RefObject<Boolean> outIsCachedUser) {
		LoginManager.eLoginResults retVal = eLoginResults.EmptyCache;
		outUserID.argvalue = "";
		outOrgID.argvalue = "";
		Cursor mCursor = null;
		try {
			if (UsersCount() > 0) {
				// In this mode the stored column is a BCrypt hash, so the row is fetched by name
				// alone and the password is checked in code. A wrong password still fills
				// outUserID and outOrgID but leaves the result as NoOffLineUser.
				if (inUseAlternativeEncryption) {
					String selectCommandSql = ctx.getString(
							R.string.SQL_Users_LoginUserAlt, DATABASE_TABLE);
					mCursor = db.rawQuery(
							selectCommandSql,
							new String[] {
									Utils.toLowerInvariant(inUserName),
									Utils.toLowerInvariant(inOrgName)
									});
					if (mCursor != null) {
						retVal = eLoginResults.NoOffLineUser;// user does not exist
						if (mCursor.moveToFirst()) {
							outUserID.argvalue = mCursor.getString(0);
							outOrgID.argvalue = mCursor.getString(1);
							// now check password
							if (BCrypt.checkpw(inPassword, mCursor.getString(2))) {
								retVal = eLoginResults.LoggedIn; // login
									// successfully
							}
							// A NULL cached-user column counts as false, and any non-zero integer
							// counts as true.
							if (mCursor.isNull(3)) {
								outIsCachedUser.argvalue = false;
							} else {
								outIsCachedUser.argvalue = mCursor.getInt(3) != 0;
							}
						}
					}
				} else {
					// Here the hashed password is a bound query argument, so any matching row
					// already proves the password and no further check is made.
					String selectCommandSql = ctx.getString(
							R.string.SQL_Users_LoginUser, DATABASE_TABLE);
					mCursor = db.rawQuery(
							selectCommandSql,
							new String[] {
									Utils.toLowerInvariant(inUserName),
									Utils.toLowerInvariant(inOrgName),
									Utils.GetHashedPassString(inPassword) });
					if (mCursor != null) {
						retVal = eLoginResults.NoOffLineUser;// user does not exist
						if (mCursor.moveToFirst()) {
							outUserID.argvalue = mCursor.getString(0);
							outOrgID.argvalue = mCursor.getString(1);
							retVal = eLoginResults.LoggedIn; // login
																								// successfully
							if (mCursor.isNull(2)) {
								outIsCachedUser.argvalue = false;
							} else {
								outIsCachedUser.argvalue = mCursor.getInt(2) != 0;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			retVal = eLoginResults.EmptyCache; // error occured
			Logger.LogError(R.string.ERROR_DEU003E, inUserName, inOrgName,
					"***", Utils.GetException(ex));
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return retVal;
	}
	
	/**
	 * Finds a user by passcode alone and fills the ID, name, org ID, org name and cached flag from
	 * columns 0 to 4, in that order. It uses the same EmptyCache, NoOffLineUser and LoggedIn
	 * outcomes as LoginUser.
	 */
	public eLoginResults LoginUserPasscode(String inPasscode, boolean inUseAlternativeEncryption,
	    RefObject<String> outUserID, RefObject<String> outUserName, RefObject<String> outOrgID, 
			RefObject<String> outOrgName, RefObject<Boolean> outIsCachedUser) {
		eLoginResults retVal = eLoginResults.EmptyCache;
		outUserID.argvalue = "";
		outOrgID.argvalue = "";
		Cursor mCursor = null;
		try {
			if (UsersCount() > 0) {
				// The alternative mode binds the passcode's default-charset bytes read back as an
				// ASCII string, while the other mode binds the passcode's hash. Each mode selects
				// its own resource query.
				String selectCommandSql = ctx.getString(
						inUseAlternativeEncryption ? R.string.SQL_Users_LoginUserAltPasscode : R.string.SQL_Users_LoginUserPasscode, DATABASE_TABLE);

				mCursor = db.rawQuery(selectCommandSql,
					new String[] { inUseAlternativeEncryption ? EncodingUtils.getAsciiString(inPasscode.getBytes()) :  Utils.GetHashedPassString(inPasscode) });
				if (mCursor != null) {
					retVal = eLoginResults.NoOffLineUser;// user does not exist
					if (mCursor.moveToFirst()) {
						retVal = eLoginResults.LoggedIn; // login successfully
						outUserID.argvalue = mCursor.getString(0);
						outUserName.argvalue = mCursor.getString(1);
						outOrgID.argvalue = mCursor.getString(2);
						outOrgName.argvalue = mCursor.getString(3);
						if (mCursor.isNull(4)) {
							outIsCachedUser.argvalue = false;
						} else {
							outIsCachedUser.argvalue = mCursor.getInt(4) != 0;
						}
					}
				}
			}
		} catch (Exception ex) {
			retVal = eLoginResults.EmptyCache; // error occured
			Logger.LogError(R.string.ERROR_DEU014E, "***", Utils.GetException(ex));
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return retVal;
	}
	
	/**
	 * Reads the attempt counter and allowed amount for the user matching the passcode. When the
	 * table is empty or nothing matches, it returns false and leaves 0 and -1 in the outputs.
	 */
	public boolean GetLoginUserAttemptsByPass(String inPasscode, boolean inUseAlternativeEncryption,
	    RefObject<Integer> outUserLoginAttempts, RefObject<Integer> outUserLoginAttemptsAllowedAmount) {
		boolean retVal = false;
		outUserLoginAttempts.argvalue = 0;
		outUserLoginAttemptsAllowedAmount.argvalue = -1;
		Cursor mCursor = null;
		try {
			if (UsersCount() > 0) {
				String selectCommandSql = ctx.getString(inUseAlternativeEncryption ? R.string.SQL_Users_GetLoginAttemptsByPassAlt : R.string.SQL_Users_GetLoginAttemptsByPass, DATABASE_TABLE);
				mCursor = db.rawQuery(selectCommandSql, new String[] { inUseAlternativeEncryption ? EncodingUtils.getAsciiString(inPasscode.getBytes()) :  Utils.GetHashedPassString(inPasscode) });
				if ((mCursor != null) && mCursor.moveToFirst()) {
					outUserLoginAttempts.argvalue = mCursor.getInt(0);
					outUserLoginAttemptsAllowedAmount.argvalue = mCursor.getInt(1);
					retVal = true;
				}
			}			
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEU013E, "***", Utils.GetException(ex));
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return retVal;
	}

	/**
	 * Names are lowercased because Insert stores them lowercased; without this, mixed-case input
	 * would never match.
	 */
	public boolean GetLoginUserAttempts(String inUserName, String inOrgName, RefObject<Integer> outUserLoginAttempts, RefObject<Integer> outUserLoginAttemptsAllowedAmount) 
	{		
		boolean retVal = false;
		outUserLoginAttempts.argvalue = 0;
		outUserLoginAttemptsAllowedAmount.argvalue = -1;
		Cursor mCursor = null;
		try {
			if (UsersCount() > 0) {
				String selectCommandSql = ctx.getString(R.string.SQL_Users_GetLoginAttempts, DATABASE_TABLE);
				mCursor = db.rawQuery(selectCommandSql, new String[] { Utils.toLowerInvariant(inUserName), Utils.toLowerInvariant(inOrgName) });
				if ((mCursor != null) && mCursor.moveToFirst()) {
					outUserLoginAttempts.argvalue = mCursor.getInt(0);
					outUserLoginAttemptsAllowedAmount.argvalue = mCursor.getInt(1);
					retVal = true;
				}
			}			
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEU011E, inUserName, inOrgName, Utils.GetException(ex));
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return retVal;			
	}
	
	/**
	 * The attempt count is formatted into the SQL text, while the names are bound as arguments.
	 * The method returns true whenever execSQL does not throw, even if no row matched.
	 */
	public boolean SetLoginUserAttempts(String inUserName, String inOrgName, int inLoginAttempts)
	{
		boolean retVal = false;
		try {
			String updateSql = ctx.getString(R.string.SQL_Users_SetLoginAttempts, DATABASE_TABLE, inLoginAttempts);
			db.execSQL(updateSql, new Object[] { Utils.toLowerInvariant(inUserName), Utils.toLowerInvariant(inOrgName) });
			retVal = true;
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEU012E, inUserName, inOrgName, inLoginAttempts, Utils.GetException(ex));
		}
		return retVal;		
	}

	/**
	 * Builds one row from a User and returns true when the insert does not report -1. The names
	 * and IDs are lowercased here so the lookups in LoginUser and GetLoginUserAttempts match them.
	 * LoginAttempts starts at 0 for every insert.
	 */
	public boolean Insert(User inUser) {
		try {
			ContentValues initialValues = new ContentValues(13);
			initialValues.put("OrgID", inUser.GetOrgID());
			initialValues.put("UserID", Utils.toLowerInvariant(inUser
					.GetUserID()));
			initialValues.put("OrgName", Utils.toLowerInvariant(inUser
					.GetOrgEnglishName()));
			initialValues.put("UserName", Utils.toLowerInvariant(inUser
					.GetUserName()));
			initialValues.put("HashedPassword", Base64
					.encodeBytes(inUser.GetPassword()));
			initialValues.put("ExtRefID", inUser.GetExtRefID());
			initialValues.put("OrgPropsFlags", inUser
					.GetOrgPropsFlags());
			initialValues.put("OrgPropsRights", inUser
					.GetOrgPropsRights());
			initialValues.put("OrgMaxFileSize", inUser
					.GetOrgMaxFileSize());
			initialValues.put("OrgPropsPassword", Base64
					.encodeBytes(inUser.GetOrgPropsPassword()));
			initialValues.put("LoginAttempts", 0);
			initialValues.put("LoginAttemptsAllowedAmount", inUser.GetLoginAttemptsAllowedAmount());
			// A missing alternative password is stored as an empty string, not NULL.
			if (inUser.GetPasswordAlt() == null)
				initialValues.put("HashedPasswordAlt", "");
			else
				initialValues.put("HashedPasswordAlt",
					EncodingUtils.getAsciiString(inUser.GetPasswordAlt()));
			initialValues.put("UserType", inUser.GetUserType().getValue());
			initialValues.put("FirstName", inUser.GetFirstName());
			initialValues.put("LastName", inUser.GetLastName());
			// A row is marked as cached when its lowercased UserID differs from the ID
			// LoginManager currently holds. For example, inserting the current user gives false,
			// and inserting any other user gives true.
			initialValues.put("IsCachedUser", !(Utils.toLowerInvariant(inUser.GetUserID()).equals(LoginManager.getUserID())));
			initialValues.put("OrgPropsFlags2", inUser.GetOrgPropsFlags2());
			initialValues.put("ServerFeatureVersion", inUser.getServerFeatureVersion());
			initialValues.put("IgnoreFakeGPSList", inUser.getIgnoreFakeGPSList());

			boolean retVal = db.insert(DATABASE_TABLE, null, initialValues) != -1;

			// Each insert that reaches this line clears LoginManager's cached-login flag, whether
			// or not the insert succeeded.
			LoginManager.setIsLoggedInAsCachedUser(false);
			
			return retVal;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEU005E, Utils.GetException(ex));
			return false;
		}
	}

	

	/**
	 * Passing no where clause deletes every row.
	 */
	public boolean ClearTable() {
		boolean retVal = false;
		try {
			db.delete(DATABASE_TABLE, null, null);
			retVal = true;
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEU008E, Utils.GetException(ex));
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Clears the table and inserts every user inside one transaction, stopping at the first failed
	 * Insert. An empty list leaves success true, so the cleared, empty table is committed.
	 */
	public boolean UpdateUsers(Users inUsers) {
		boolean retVal = false;
		boolean success = false;
		try {
			// begin transaction
			db.beginTransaction();
			ClearTable();
			retVal = true;
			success = true;
			Iterator<User> it = inUsers.iterator();
			while (it.hasNext()) {
				User user = it.next();
				success = Insert(user);
				retVal = success;
				if (!success) {
					success = false;
					//transaction will be rolled back
					break;
				}
			}
		} catch (Exception ex) {
			retVal = false;
			Logger.LogError(R.string.ERROR_DEU006E, Utils.GetException(ex));
		} finally {
			// The transaction is marked successful only while success is still true; after a
			// failed Insert it is false and endTransaction runs without it.
			if (success)
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return retVal;
	}

	/**
	 * Returns the org password column from the first row. A value equal to the hash of an empty
	 * string is turned into "", so callers get the same result for "no password" as for a missing
	 * row or an error.
	 */
	public String GetOrgPassword() {
		String retVal = "";
		Cursor mCursor = null;
		try {
			String selectCommandSql = ctx.getString(R.string.SQL_Users_GetOrgPassword,
					DATABASE_TABLE);
			mCursor = db.rawQuery(selectCommandSql, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					retVal = mCursor.getString(0);
				}
				if (retVal != null && !retVal.equals("")) {
					if (retVal.equals(Utils.GetHashedPassString(""))) {
						retVal = "";
					}
				}
			}
		} catch (Exception ex) {
			retVal = "";
			Logger.LogError(R.string.ERROR_DEU010E, Utils.GetException(ex));
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return retVal;
	}

	/**
	 * Returns false when the user has no row or the query throws; the exception is dropped without
	 * logging.
	 */
	public boolean GetIsCahcedUser(String inUserID) {
		 boolean retVal = false;
	  try {
	    String selectCommandSql = ctx.getString(R.string.SQL_Users_IsCachedUser, DATABASE_TABLE);
	    Cursor mCursor = db.rawQuery(selectCommandSql, new String[] { inUserID });
	    
	    if (mCursor != null && mCursor.moveToFirst()) 
	    {
	    	if (mCursor.getInt(0) != 0)
	    	{
	    		retVal = true;
	    	} 
	    	else 
	    	{
	    		retVal = false;
	    	}
	    }
	    if (mCursor != null) {
	    	mCursor.close();
	    }
	  } catch (Exception ex) {
	    // Do nothing
	  }
	  return retVal;
	}
	
	/**
	 * Returns a default-constructed User when no row matches or an error occurs. An empty or null
	 * inUserID adds no where clause, so the query reads whatever row comes first.
	 */
	public User GetUserProperties(String inUserID) {
		User retVal = new User();
		Cursor mCursor = null;
		try {
			// The ID is quoted with sqlEscapeString because it is spliced into the SQL text, not
			// bound as an argument.
			String where = DotNetToJavaStringHelper.isNullOrEmpty(inUserID) ? ""
					: String.format(" Where UserID = %1$s", DatabaseUtils.sqlEscapeString(inUserID));
			String pragmaSql = ctx.getString(R.string.SQL_Users_UserProperties,
					DATABASE_TABLE, where);
			mCursor = db.rawQuery(pragmaSql, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				retVal = new User(mCursor);
			}
		} catch (Exception ex) {
			Logger.LogError(R.string.ERROR_DEU009E, Utils.GetException(ex));
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return retVal;
	}
}
