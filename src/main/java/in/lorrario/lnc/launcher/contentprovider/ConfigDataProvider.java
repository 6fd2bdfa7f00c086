/*
 * Exposes one SQLite table of per-app credential and rule rows to other components through
 * Android's ContentProvider interface, and also converts between AppRulesModel objects and rows.
 * onCreate opens a writable database once through the nested helper, and every other method then
 * reads or writes that same handle. query, update, delete and getType accept only URIs that the
 * static matcher maps to the model code, and throw IllegalArgumentException for any other URI.
 * insert, update and delete notify the content resolver, so cursors that query registered for the
 * same URI can react to changes.
 */
package in.lorrario.lnc.launcher.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import in.lorrario.lnc.launcher.model.AppRulesModel;
import in.lorrario.lnc.launcher.utils.ConstantData;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigDataProvider extends ContentProvider {

    /**
     * Name of the database file the nested helper opens; the schema version comes from
     * ConstantData.
     */
    static final String DATABASE_NAME = "ConfigDataProvider";

    /**
     * Writable handle opened in onCreate and used by every method; nothing in this class closes
     * it.
     */
    private SQLiteDatabase ourDb;
    /**
     * Monitor for getUserNameList, which is the only method that synchronizes on it.
     */
    private String dbLock = "";

    /**
     * Maps the provider authority plus the path AppRulesModel to CONTENT_PROVIDER_MODEL_CODE; any
     * other URI gives NO_MATCH and reaches the throwing default branches.
     */
    static final UriMatcher uriMatcher;
    private static HashMap<String, String> APP_RULES_PROJECTION_MAP;
    /**
     * Eight TEXT columns with no primary key or unique constraint, so inserting the same AppName
     * twice stores two rows.
     */
    private static final String CREATE_TABLE_APP_RULES =
            "CREATE TABLE AppRules (AppName TEXT,"
                    + " UserName TEXT,"
                    + " RememberType TEXT,"
                    + " UserId TEXT,"
                    + " Password TEXT,"
                    + " DeviceId TEXT,"
                    + " PackageName TEXT,"
                    + " AppRules TEXT)";

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(
                "in.lorrario.lnc.launcher.contentprovider.ConfigDataProvider",
                "AppRulesModel", ConstantData.ContentProvider.CONTENT_PROVIDER_MODEL_CODE);
    }

    /**
     * getWritableDatabase runs DatabaseHelper.onCreate on first use, or onUpgrade/onDowngrade when
     * the version differs; returning false tells Android the provider failed to start.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        ourDb = dbhelper.getWritableDatabase();
        return ourDb != null;
    }

    /**
     * Writes the values unchanged into AppRules without checking uri against the matcher, then
     * builds the new row's URI by appending the row id to CONTENT_PROVIDER_URI; row id 7 gives
     * that URI followed by /7.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {

        long rowID = ourDb.insert("AppRules", "", contentvalues);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as success and
        // triggers the change notification.
        if (rowID > 0) {
            Uri rowUri = ContentUris.withAppendedId(
                    ConstantData.ContentProvider.CONTENT_PROVIDER_URI, rowID);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        // A failed insert reaches the caller as an unchecked SQLException naming the requested
        // uri.
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The builder limits reads to AppRules; the caller's selection and arguments pass through
        // unchanged, with no grouping or having clause.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("AppRules");

        switch (uriMatcher.match(uri)) {
            case ConstantData.ContentProvider.CONTENT_PROVIDER_MODEL_CODE:
                qb.setProjectionMap(APP_RULES_PROJECTION_MAP);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty order falls back to ascending AppName, so callers that give no order
        // still get rows sorted by app name.
        if (sortOrder == null || "".equals(sortOrder)) {
            sortOrder = "AppName";
        }

        Cursor c = qb.query(ourDb, projection, selection, selectionArgs,
                null, null, sortOrder);

        // Ties the cursor to the requested uri so that a notifyChange on that uri reaches
        // observers of this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Removes the rows matching the caller's selection; a null selection removes every row, and
     * the notification fires even when the count is 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case ConstantData.ContentProvider.CONTENT_PROVIDER_MODEL_CODE:
                count = ourDb.delete("AppRules", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Same flow as delete: matching rows get the given values, and the uri is notified whatever
     * count is returned.
     */
    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection,
                      String[] selectionArgs) {

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case ConstantData.ContentProvider.CONTENT_PROVIDER_MODEL_CODE:
                count = ourDb.update("AppRules", contentvalues, selection,
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Reports the matched URI as a directory (multi-row) MIME type; no single-row type is offered.
     */
    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {
            case ConstantData.ContentProvider.CONTENT_PROVIDER_MODEL_CODE:
                return "vnd.android.cursor.dir/vnd.in.logicloud.logicloud.AppRulesModel";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

    }

    /**
     * Overwrites all eight columns of every row whose AppName equals the model's, returning how
     * many rows changed.
     */
    private int updateAppRulesModel(AppRulesModel appRulesModel) {
        return ourDb.update("AppRules", getContentValuesForAppRulesModel(appRulesModel),
                "AppName =?", new String[]{appRulesModel.getAppName()});
    }

    /**
     * Appends a row with all eight columns; SQLiteDatabase.insert returns -1 if it fails.
     */
    private long insertAppRulesModel(AppRulesModel appRulesModel) {
        return ourDb.insert("AppRules", null, getContentValuesForAppRulesModel(appRulesModel));
    }

    /**
     * Maps each model getter to its column, storing values as given, including nulls.
     */
    public ContentValues getContentValuesForAppRulesModel(AppRulesModel model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", model.getUserId());
        contentValues.put("UserName", model.getUserName());
        contentValues.put("RememberType", model.getRememberType());
        contentValues.put("AppName", model.getAppName());
        contentValues.put("AppRules", model.getAppRules());
        contentValues.put("Password", model.getPassword());
        contentValues.put("DeviceId", model.getDeviceId());
        contentValues.put("PackageName", model.getAppPackageName());
        return contentValues;
    }

    /**
     * Listed in a different order from the reads in getAppRulesModelListFromCursor, which looks
     * columns up by name, so the order does not matter.
     */
    private String[] getTableColumnsForAppRulesModel() {
        return new String[]{
                "UserId",
                "UserName",
                "AppName",
                "DeviceId",
                "AppRules",
                "RememberType",
                "Password",
                "PackageName"
        };
    }

    /**
     * Reads every row with no filter or sort while holding dbLock, then turns the cursor into
     * models.
     */
    public ArrayList<AppRulesModel> getUserNameList() {
        synchronized (dbLock) {
            return getAppRulesModelListFromCursor(
                    ourDb.query(
                            "AppRules",
                            getTableColumnsForAppRulesModel(),
                            null,
                            null,
                            null,
                            null,
                            null));
        }
    }

    /**
     * Builds one model per cursor row and closes the cursor in finally, even if conversion throws;
     * an empty cursor yields an empty list.
     */
    public ArrayList<AppRulesModel> getAppRulesModelListFromCursor(Cursor cursor) {
        ArrayList<AppRulesModel> list = new ArrayList<AppRulesModel>();
        try {
            // Indices are looked up by name once, before the loop, so a projection may list the
            // columns in any order.
            int col1 = cursor.getColumnIndex("UserId");
            int col2 = cursor.getColumnIndex("UserName");
            int col3 = cursor.getColumnIndex("AppName");
            int col4 = cursor.getColumnIndex("AppRules");
            int col5 = cursor.getColumnIndex("Password");
            int col6 = cursor.getColumnIndex("DeviceId");
            int col7 = cursor.getColumnIndex("RememberType");
            int col8 = cursor.getColumnIndex("PackageName");
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                AppRulesModel model = new AppRulesModel();
                model.setUserId(cursor.getString(col1));
                model.setUserName(cursor.getString(col2));
                model.setAppName(cursor.getString(col3));
                model.setAppRules(cursor.getString(col4));
                model.setPassword(cursor.getString(col5));
                model.setDeviceId(cursor.getString(col6));
                model.setRememberType(cursor.getString(col7));
                model.setAppPackageName(cursor.getString(col8));
                list.add(model);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Opens the named database at ConstantData's version and owns the creation and replacement of
     * the schema.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, ConstantData.ContentProvider.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_APP_RULES);
        }

        /**
         * Any version increase drops AppRules and recreates it empty, discarding stored rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS AppRules");
            onCreate(db);
        }

        /**
         * A version decrease does the same, so stored rows are lost in either direction.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS AppRules");
            onCreate(db);
        }
    }
}
