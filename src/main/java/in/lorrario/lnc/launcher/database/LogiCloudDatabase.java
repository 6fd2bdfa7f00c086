/*
 * Stores user profile flags, installed-application details and per-app rule text in three SQLite
 * tables, each written through an update-then-insert pattern and read back one record at a time.
 * open must run before any other method, because every query and write goes through the handle it
 * obtains, and close releases the helper. Boolean model fields are stored as the strings "true"
 * and "false" and parsed back with a case-insensitive match. The updateOrAdd methods serialize on
 * the static dbLock and catch any exception, leaving only a log entry and no signal to the caller.
 */
package in.lorrario.lnc.launcher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.lorrario.lnc.launcher.application.LogiCloudApplication;
import in.lorrario.lnc.launcher.model.AppRulesModel;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.model.UserProfileModel;

import java.util.ArrayList;

public class LogiCloudDatabase {
    /**
     * File name and schema version passed to DatabaseHelper; raising the version makes onUpgrade
     * drop all three tables.
     */
    private static final String DATABASE_NAME = "LogiKart.db";
    private static final int DATABASE_VERSION = 1;

    ContentValues initialValues;

    /**
     * One row per user name with a single downloaded flag; no column is unique, so names stay
     * unique only while callers go through updateOrAddUserProfileDetail.
     */
    private static final String TABLE_USER_PROFILE = "Table_User_Profile";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_USER_IS_USER_PROFILE_DOWNLOADED = "IsUserProfileDownloadedSuccessfully";
    private static final String CREATE_TABLE_USER_PROFILE =
            "CREATE TABLE " + TABLE_USER_PROFILE + " ("
                    + KEY_USER_NAME + " TEXT, "
                    + KEY_USER_IS_USER_PROFILE_DOWNLOADED + " TEXT)";

    /**
     * Rows here are read by package name alone but updated by name and package together; see
     * updateApplicationDetail and getApplicationDetail.
     */
    private static final String TABLE_APPLICATION_DETAIL = "Table_Application_Detail";
    public static final String KEY_APPLICATION_NAME = "ApplicationName";
    public static final String KEY_APP_PACKAGE_NAME = "PackageName";
    public static final String KEY_APP_VERSION_CODE = "VersionCode";
    public static final String KEY_APP_VERSION_NAME = "VersionName";
    public static final String KEY_APP_IS_ALLOW_TO_UPDATE = "IsAllowToUpdate";
    public static final String KEY_APP_IS_DOWNLOADED = "IsDownloadedSuccessfully";
    private static final String CREATE_TABLE_APPLICATION_DETAIL =
            "CREATE TABLE " + TABLE_APPLICATION_DETAIL + " ("
                    + KEY_APPLICATION_NAME + " TEXT, "
                    + KEY_APP_PACKAGE_NAME + " TEXT, "
                    + KEY_APP_VERSION_CODE + " TEXT, "
                    + KEY_APP_VERSION_NAME + " TEXT, "
                    + KEY_APP_IS_ALLOW_TO_UPDATE + " TEXT, "
                    + KEY_APP_IS_DOWNLOADED + " TEXT)";

    /**
     * Two-column rule table matched on AppName; it lives in this class's own database file, apart
     * from the provider's AppRules table.
     */
    private static final String TABLE_APP_RULES = "Table_App_Rules";
    public static final String KEY_APP_NAME = "AppName";
    public static final String KEY_APP_RULES = "AppRules";
    private static final String CREATE_TABLE_APP_RULES =
            "CREATE TABLE " + TABLE_APP_RULES + " ("
                    + KEY_APP_NAME + " TEXT, "
                    + KEY_APP_RULES + " TEXT)";

    private final Context context;

    /**
     * Replaced by every open call; close releases whichever helper was created last.
     */
    private DatabaseHelper DBHelper;
    private SQLiteDatabase ourdb;
    /**
     * Static, so all instances serialize their upsert methods against one another; being public,
     * other classes can synchronize on the same monitor.
     */
    public static String dbLock = "dbLock";
    /******************************************************************************************************
     ************************************* LogiCloudDatabase ************************************
     ******************************************************************************************************/

    public LogiCloudDatabase(Context context) {
        // A null context falls back to the application-wide context, so the object can be built
        // without an Activity or Service at hand.
        if (context != null) {
            this.context = context;
        } else {
            this.context = LogiCloudApplication.getAppContext();
        }
    }

    /**
     * Synchronized on this instance so two opens on one object do not interleave;
     * getWritableDatabase creates the tables on first use through DatabaseHelper.onCreate.
     */
    public synchronized LogiCloudDatabase open() throws SQLException {
        DBHelper = new DatabaseHelper(context);
        ourdb = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing if open was never called; after close, the other methods must not be used,
     * since ourdb refers to the closed database.
     */
    public void close() {
        if (DBHelper != null) {
            DBHelper.close();
        }
    }

    /******************************************************************************************************
     ************************************* App Rules ************************************
     ******************************************************************************************************/
    public void updateOrAddAppRulesModelList(ArrayList<AppRulesModel> appRulesModelList) {
        // One transaction covers the whole list, so its rows commit together; the nested
        // updateOrAddAppRules calls enter dbLock again, which Java's reentrant monitors allow.
        synchronized (dbLock) {
            ourdb.beginTransaction();
            try {
                for (AppRulesModel appRulesModel : appRulesModelList) {
                    // Each item's own try/catch swallows its exception, so a failing item is
                    // logged and skipped while the rest still commit.
                    updateOrAddAppRules(appRulesModel);
                }
                ourdb.setTransactionSuccessful();
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran; an exception
                // escaping the loop, such as from a null list, rolls back every item.
                ourdb.endTransaction();
            }
        }
    }

    public void updateOrAddAppRules(AppRulesModel appRulesModel) {
        synchronized (dbLock) {
            try {
                // update returns how many rows had this AppName; zero means none exists yet, so
                // the model is inserted instead. The first call for an app named "Mail" inserts a
                // row, and a later call with new rule text for "Mail" updates that row in place.
                if (updateAppRulesModel(appRulesModel) == 0) {
                    addAppRuleModel(appRulesModel);
                }
            } catch (Exception ex) {
                // An exception from either write is logged with a fixed message and not rethrown.
                Log.e("Error", "Test Database");
            }
        }
    }

    /**
     * Inserts unconditionally; calling it directly for an existing AppName adds a second row, and
     * getAppRules then returns whichever of them the cursor reads last.
     */
    public long addAppRuleModel(AppRulesModel appRulesModel) {
        return ourdb.insert(TABLE_APP_RULES, null, getContentValuesForAppRules(appRulesModel));
    }

    private ContentValues getContentValuesForAppRules(AppRulesModel appRulesModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_APP_NAME, appRulesModel.getAppName());
        contentValues.put(KEY_APP_RULES, appRulesModel.getAppRules());
        return contentValues;
    }

    /**
     * Only the rule text is written, since AppName is the match key and keeps its stored value.
     */
    public int updateAppRulesModel(AppRulesModel appRulesModel) {
        return ourdb.update(
                TABLE_APP_RULES,
                getContentValuesForUpdateAppRules(appRulesModel),
                KEY_APP_NAME + "=?",
                new String[]{appRulesModel.getAppName()});
    }

    private ContentValues getContentValuesForUpdateAppRules(AppRulesModel appRulesModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_APP_RULES, appRulesModel.getAppRules());
        return contentValues;
    }

    /**
     * Returns null when no row has this name; with several matches the last row read is returned.
     */
    public AppRulesModel getAppRules(String appName) {
        return getSingleAppRulesFromCursor(
                ourdb.query(
                        TABLE_APP_RULES,
                        getAppRulesColumns(),
                        KEY_APP_NAME + "=?",
                        new String[]{appName},
                        null,
                        null,
                        null,
                        null));
    }

    private String[] getAppRulesColumns() {
        return new String[]{
                KEY_APP_NAME,
                KEY_APP_RULES
        };
    }

    private AppRulesModel getSingleAppRulesFromCursor(Cursor cursor) {
        // The read runs inside a transaction that is ended in finally, after the cursor has been
        // closed.
        ourdb.beginTransaction();
        AppRulesModel model = null;
        try {
            int col1 = cursor.getColumnIndex(KEY_APP_NAME);
            int col2 = cursor.getColumnIndex(KEY_APP_RULES);
            // Each row replaces model, so only the last row's values survive the loop.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                model = new AppRulesModel();
                model.setAppName(cursor.getString(col1));
                model.setAppRules(cursor.getString(col2));
            }
            ourdb.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ourdb.endTransaction();
        }
        return model;
    }

    /******************************************************************************************************
     ************************************* Table User Profile ************************************
     ******************************************************************************************************/
    public void updateOrAddUserProfileDetail(UserProfileModel userProfileModel) {
        synchronized (dbLock) {
            try {
                // Same upsert as for app rules, matched on UserName: zero updated rows leads to an
                // insert.
                if (updateUserProfileDetail(userProfileModel) == 0) {
                    addUserProfileDetail(userProfileModel);
                }
            } catch (Exception ex) {
                Log.e("Error", "Test Database");
            }
        }
    }

    public long addUserProfileDetail(UserProfileModel userProfileModel) {
        return ourdb.insert(TABLE_USER_PROFILE, null, getContentValuesForUserProfileDetail(userProfileModel));
    }

    /**
     * The flag becomes the text "true" or "false" because the column is TEXT;
     * getSingleUserProfileDetailFromCursor parses it back.
     */
    private ContentValues getContentValuesForUserProfileDetail(UserProfileModel userProfileModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_USER_NAME, userProfileModel.getUserName());
        contentValues.put(
                KEY_USER_IS_USER_PROFILE_DOWNLOADED,
                userProfileModel.isProfileDownloadedSuccessfully() ? "true" : "false");
        return contentValues;
    }

    /**
     * Only the downloaded flag is written, because the user name selects the row.
     */
    public int updateUserProfileDetail(UserProfileModel userProfileModel) {
        return ourdb.update(
                TABLE_USER_PROFILE,
                getContentValuesToUserProfileDetail(userProfileModel),
                KEY_USER_NAME + "=?",
                new String[]{userProfileModel.getUserName()});
    }

    private ContentValues getContentValuesToUserProfileDetail(UserProfileModel userProfileModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                KEY_USER_IS_USER_PROFILE_DOWNLOADED,
                userProfileModel.isProfileDownloadedSuccessfully() ? "true" : "false");
        return contentValues;
    }

    /**
     * Returns null when no row matches userName, and the last row read when several do.
     */
    public UserProfileModel getUserProfileDetail(String userName) {
        return getSingleUserProfileDetailFromCursor(
                ourdb.query(
                        TABLE_USER_PROFILE,
                        getUserProfileDetailColumns(),
                        KEY_USER_NAME + "=?",
                        new String[]{userName},
                        null,
                        null,
                        null,
                        null));
    }

    private UserProfileModel getSingleUserProfileDetailFromCursor(Cursor cursor) {
        ourdb.beginTransaction();
        UserProfileModel model = null;
        try {
            int col1 = cursor.getColumnIndex(KEY_USER_NAME);
            int col2 = cursor.getColumnIndex(KEY_USER_IS_USER_PROFILE_DOWNLOADED);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                model = new UserProfileModel();
                model.setUserName(cursor.getString(col1));
                // Every write in this class stores "true" or "false", which this comparison maps
                // back; a stored "TRUE" also reads as true, and any other text reads as false.
                model.setProfileDownloadedSuccessfully(
                        cursor.getString(col2).equalsIgnoreCase("true"));
            }
            ourdb.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ourdb.endTransaction();
        }
        return model;
    }

    private String[] getUserProfileDetailColumns() {
        return new String[]{
                KEY_USER_NAME,
                KEY_USER_IS_USER_PROFILE_DOWNLOADED
        };
    }

    /******************************************************************************************************
     ************************************* Table Application Detail ************************************
     ******************************************************************************************************/

    public void updateOrAddApplicationDetail(ApplicationDetail applicationDetail) {
        synchronized (dbLock) {
            try {
                // Matches on name and package together, so if a known package arrives with a
                // different name, no row updates and a second row for that package is inserted.
                if (updateApplicationDetail(applicationDetail) == 0) {
                    addApplicationDetail(applicationDetail);
                }
            } catch (Exception ex) {
                Log.e("Error", "Test Database");
            }
        }
    }

    public long addApplicationDetail(ApplicationDetail applicationDetail) {
        // Inserts unconditionally, with all six columns filled from the model.
        return ourdb.insert(TABLE_APPLICATION_DETAIL, null, getContentValuesForApplicationDetail(applicationDetail));
    }

    private ContentValues getContentValuesForApplicationDetail(ApplicationDetail applicationDetail) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_APPLICATION_NAME, applicationDetail.getAppName());
        contentValues.put(KEY_APP_PACKAGE_NAME, applicationDetail.getAppPackage());
        contentValues.put(KEY_APP_VERSION_CODE, applicationDetail.getAppVersionCode());
        contentValues.put(KEY_APP_VERSION_NAME, applicationDetail.getAppVersionName());
        contentValues.put(
                KEY_APP_IS_ALLOW_TO_UPDATE,
                applicationDetail.isApplicationAllowToUpdate() ? "true" : "false");
        contentValues.put(
                KEY_APP_IS_DOWNLOADED,
                applicationDetail.isApplicationDownloadedSuccessfully() ? "true" : "false");
        return contentValues;
    }

    /**
     * Looks up by package alone and ignores the argument's name; null when no row matches, and the
     * last row read when one package has several rows.
     */
    public ApplicationDetail getApplicationDetail(ApplicationDetail applicationDetail) {
        return getSingleAppDetailFromCursor(
                ourdb.query(
                        TABLE_APPLICATION_DETAIL,
                        getApplicationDetailColumns(),
                        KEY_APP_PACKAGE_NAME + "=?",
                        new String[]{applicationDetail.getAppPackage()},
                        null,
                        null,
                        null,
                        null));
    }

    private ApplicationDetail getSingleAppDetailFromCursor(Cursor cursor) {
        ourdb.beginTransaction();
        ApplicationDetail appDetail = null;
        try {
            int col1 = cursor.getColumnIndex(KEY_APPLICATION_NAME);
            int col2 = cursor.getColumnIndex(KEY_APP_PACKAGE_NAME);
            int col3 = cursor.getColumnIndex(KEY_APP_VERSION_CODE);
            int col4 = cursor.getColumnIndex(KEY_APP_VERSION_NAME);
            int col5 = cursor.getColumnIndex(KEY_APP_IS_ALLOW_TO_UPDATE);
            int col6 = cursor.getColumnIndex(KEY_APP_IS_DOWNLOADED);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                appDetail = new ApplicationDetail();
                appDetail.setAppName(cursor.getString(col1));
                appDetail.setAppPackage(cursor.getString(col2));
                appDetail.setAppVersionCode(cursor.getString(col3));
                appDetail.setAppVersionName(cursor.getString(col4));
                // Same text-to-boolean parsing as the profile table: only "true", in any letter
                // case, becomes true.
                appDetail.setApplicationAllowToUpdate(
                        cursor.getString(col5).equalsIgnoreCase("true"));
                appDetail.setApplicationDownloadedSuccessfully(
                        cursor.getString(col6).equalsIgnoreCase("true"));
            }
            ourdb.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ourdb.endTransaction();
        }
        return appDetail;
    }

    public int updateApplicationDetail(ApplicationDetail applicationDetail) {
        return ourdb.update(
                TABLE_APPLICATION_DETAIL,
                getContentValuesToUpdateApplicationDetail(applicationDetail),
                KEY_APPLICATION_NAME + "=? AND " + KEY_APP_PACKAGE_NAME + "=?",
                new String[]{applicationDetail.getAppName(), applicationDetail.getAppPackage()});
    }

    /**
     * Name and package are left out because they select the row; the other four columns are
     * overwritten.
     */
    private ContentValues getContentValuesToUpdateApplicationDetail(ApplicationDetail applicationDetail) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_APP_VERSION_CODE, applicationDetail.getAppVersionCode());
        contentValues.put(KEY_APP_VERSION_NAME, applicationDetail.getAppVersionName());
        contentValues.put(
                KEY_APP_IS_ALLOW_TO_UPDATE,
                applicationDetail.isApplicationAllowToUpdate() ? "true" : "false");
        contentValues.put(
                KEY_APP_IS_DOWNLOADED,
                applicationDetail.isApplicationDownloadedSuccessfully() ? "true" : "false");
        return contentValues;
    }

    private String[] getApplicationDetailColumns() {
        return new String[]{
                KEY_APPLICATION_NAME,
                KEY_APP_PACKAGE_NAME,
                KEY_APP_VERSION_CODE,
                KEY_APP_VERSION_NAME,
                KEY_APP_IS_ALLOW_TO_UPDATE,
                KEY_APP_IS_DOWNLOADED
        };
    }

    /**
     * Creates all three tables the first time the database file is opened at this version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(
                    context,
                    DATABASE_NAME,
                    null,
                    DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_USER_PROFILE);
            db.execSQL(CREATE_TABLE_APPLICATION_DETAIL);
            db.execSQL(CREATE_TABLE_APP_RULES);
        }

        /**
         * Any version increase drops all three tables and recreates them empty, discarding stored
         * profiles, application details and rules.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_PROFILE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLICATION_DETAIL);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_RULES);
            onCreate(db);
        }
    }
}
