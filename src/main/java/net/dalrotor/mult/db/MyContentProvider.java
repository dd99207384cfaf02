/*
 * Serves four SQLite tables (mults, shops, data, favproducts) through one ContentProvider, all
 * stored in a database named "mult". A static UriMatcher turns each URI into a code: the bare
 * table path means the whole table, and path/# means one row. query, insert, update and delete
 * each switch on that code. For row URIs they add "id = <last segment>" to the caller's selection
 * with AND. onCreate must build the DBHelper first; every operation then opens the writable
 * database through it and keeps it in the shared db field. Query cursors are registered on the
 * table URI, and the write paths call notifyChange so those cursors learn of changes.
 */
package net.dalrotor.mult.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MyContentProvider extends ContentProvider {

    /**
     * Tag used for every Log call in this class, so one log filter shows the whole provider trace.
     */
    final String LOG_TAG = "MyContentProvider";

    // Set provider
    static final String AUTHORITY = "net.dalrotor.mult.providers.MULT";
    /**
     * Each path is the first URI segment after the authority and also the suffix of the matching
     * MIME types below; the table names happen to use the same strings.
     */
    static final String MULTS_PATH = "mults";
    static final String SHOPS_PATH = "shops";
    static final String DATA_PATH = "data";
    static final String FAVPRODUCTS_PATH = "favproducts";

    // URI
    public static final Uri MULT_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + MULTS_PATH);
    public static final Uri SHOP_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + SHOPS_PATH);
    public static final Uri DATA_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + DATA_PATH);
    public static final Uri FAVPRODUCTS_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + FAVPRODUCTS_PATH);

    // matchers
    static final int URI_MULTS = 1;
    /**
     * Codes returned by uriMatcher: every table has a code for its whole path and one for path/#,
     * and each switch below branches on them.
     */
    static final int URI_MULTS_ID = 2;
    static final int URI_SHOPS = 5;
    static final int URI_SHOPS_ID = 6;
    static final int URI_DATA = 7;
    static final int URI_DATA_ID = 8;
    static final int URI_FAVPRODUCTS = 9;
    static final int URI_FAVPRODUCTS_ID = 10;

    // Types
    static final String MULT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + "." + MULTS_PATH;
    /**
     * "dir" types describe a multi-row result and "item" types a single row, e.g.
     * vnd.android.cursor.item/vnd.<AUTHORITY>.mults for mults/5; getType returns them.
     */
    static final String MULT_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + "." + MULTS_PATH;
    static final String SHOP_CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + "." + SHOPS_PATH;
    static final String SHOP_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + "." + SHOPS_PATH;
    static final String DATA_CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + "." + DATA_PATH;
    static final String DATA_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + "." + DATA_PATH;
    static final String FAVPRODUCTS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + "." + FAVPRODUCTS_PATH;
    static final String FAVPRODUCTS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + "." + FAVPRODUCTS_PATH;

    //Field's
    static final String MULTS_ID = "id";
    /**
     * All four tables key rows on a column named "id", which the row-URI branches compare against
     * the URI's last segment.
     */
    static final String SHOPS_ID = "id";
    static final String DATA_ID = "id";
    static final String FAVPRODUCTS_ID = "id";

    // DB
    static final String DB_NAME = "mult";
    /**
     * onUpgrade below has an empty body, so raising this number runs no schema statements on
     * existing databases.
     */
    static final int DB_VERSION = 1;
    // Mults table
    private static final String DB_TABLE_MULTS = "mults";
    /**
     * Boolean-looking columns such as isFavorite and isPaid are declared as integers, and id is
     * generated by autoincrement.
     */
    private static final String DB_CREATE_MULTS =
            "create table " + DB_TABLE_MULTS + "( " +
                    "id integer primary key autoincrement, " +
                    " youtube text, " +
                    " title text," +
                    "titleNormalized text, " +
                    "author text," +
                    "category text," +
                    "description text," +
                    "duration integer, " +
                    "rating real, " +
                    "likeCount integer," +
                    "seriesTitle text, " +
                    "seriesNumber integer," +
                    "isEmbedable integer, " +
                    "isFavorite integer, " +
                    "isPaid integer, " +
                    "isFavoriteTime integer);";

    //Shops
    private static final String DB_TABLE_SHOPS = "shops";
    /**
     * Unlike the other tables, the shops id is a plain integer primary key without autoincrement;
     * lat and lng are stored as text.
     */
    private static final String DB_CREATE_SHOPS =
            "create table " + DB_TABLE_SHOPS + "( " +
                    "id integer primary key, " +
                    " region_id integer, " +
                    " address text, " +
                    " address_uk text, " +
                    " lat text, " +
                    "lng text, " +
                    "schedule text, " +
                    "is24h integer);";

    // Data table
    private static final String DB_TABLE_DATA = "data";
    /**
     * Holds two text columns, products and filter, under an autoincrement id.
     */
    private static final String DB_CREATE_DATA =
            "create table " + DB_TABLE_DATA + "( " +
                    "id integer primary key autoincrement, " +
                    " products text, " +
                    " filter text);";

    // Favorites table
    private static final String DB_TABLE_FAVPRODUCTS = "favproducts";
    /**
     * Prices and percents here are text columns, so any comparison or sorting on them in SQL is by
     * string.
     */
    private static final String DB_CREATE_FAVPRODUCTS =
            "create table " + DB_TABLE_FAVPRODUCTS + "( " +
                    "id integer primary key autoincrement, " +
                    " list_id integer, " +
                    " img text, " +
                    "title text, " +
                    "description text, " +
                    "percent text, " +
                    "percentTitle text, " +
                    "oldPrice text, " +
                    "newPrice text, " +
                    "newPriceKop text);";


    /**
     * Built once in the static block and shared by all instances and calls; it is only read after
     * that.
     */
    private static final UriMatcher uriMatcher;

    static {
        // Any URI not registered below matches NO_MATCH and falls to the default branch of each
        // switch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, MULTS_PATH, URI_MULTS);
        // "#" matches only a numeric segment, so mults/5 yields URI_MULTS_ID while mults/abc
        // yields NO_MATCH; this keeps the last segment that is later concatenated into selections
        // to digits.
        uriMatcher.addURI(AUTHORITY, MULTS_PATH + "/#", URI_MULTS_ID);

        uriMatcher.addURI(AUTHORITY, SHOPS_PATH, URI_SHOPS);
        uriMatcher.addURI(AUTHORITY, SHOPS_PATH + "/#", URI_SHOPS_ID);

        uriMatcher.addURI(AUTHORITY, DATA_PATH, URI_DATA);
        uriMatcher.addURI(AUTHORITY, DATA_PATH + "/#", URI_DATA_ID);

        uriMatcher.addURI(AUTHORITY, FAVPRODUCTS_PATH, URI_FAVPRODUCTS);
        uriMatcher.addURI(AUTHORITY, FAVPRODUCTS_PATH + "/#", URI_FAVPRODUCTS_ID);

    }

    /**
     * Reassigned at the start of every operation and shared between them; nothing here closes it.
     */
    SQLiteDatabase db;
    /**
     * Created in onCreate, so every operation depends on onCreate having run first.
     */
    DBHelper dbHelper;

    /**
     * Only builds the helper; the database file is opened, and the tables created, on the first
     * getWritableDatabase call. Returning true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        Log.d(LOG_TAG, "onCreate");
        dbHelper = new DBHelper(getContext());
        return true;
    }

    // чтение

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d(LOG_TAG, "query, " + uri.toString());
        // проверяем Uri
        Cursor cursor;

        // Reads also use the writable database, so the first query can trigger DBHelper.onCreate
        // and build the schema.
        db = dbHelper.getWritableDatabase();

        // Each table has two branches: the list branch adds a default sort, and the row branch
        // adds an id condition.
        switch (uriMatcher.match(uri)) {
            case URI_MULTS:
                Log.d(LOG_TAG, "URI_MULTS");
                // если сортировка не указана, ставим свою - по id
                if (TextUtils.isEmpty(sortOrder)) {
                    // Applied only when the caller passes null or an empty sort; the leading space
                    // is harmless in SQL.
                    sortOrder = " id ASC";
                }
                // groupBy and having are always null; the projection and selection come straight
                // from the caller.
                cursor = db.query(DB_TABLE_MULTS, projection, selection,
                        selectionArgs, null, null, sortOrder);

                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в URI MULT_CONTENT_URI
                cursor.setNotificationUri(getContext().getContentResolver(),
                        MULT_CONTENT_URI);
                break;
            case URI_MULTS_ID:
                // The matcher already guaranteed this segment is numeric, e.g. "5" for mults/5.
                String id = uri.getLastPathSegment();
                Log.d(LOG_TAG, "URI_MULTS_ID, " + id);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    // For mults/7 with selection "isFavorite = 1", the result is "isFavorite = 1
                    // AND id = 7"; the caller's selectionArgs still fill only the caller's own
                    // placeholders, since the id is written inline.
                    selection = MULTS_ID + " = " + id;
                } else {
                    selection = selection + " AND " + MULTS_ID + " = "
                            + id;
                }

                // Unlike the list branch, the row branch keeps the caller's sortOrder as given,
                // even when it is null.
                cursor = db.query(DB_TABLE_MULTS, projection, selection,
                        selectionArgs, null, null, sortOrder);
                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в MULT_CONTENT_URI

                cursor.setNotificationUri(getContext().getContentResolver(),
                        MULT_CONTENT_URI);
                // The cursor watches the whole-table URI, so changes reported for any mults row or
                // the table reach it.
                break;

            case URI_SHOPS:
                Log.d(LOG_TAG, "URI_SHOPS");
                // если сортировка не указана, ставим свою - по id
                if (TextUtils.isEmpty(sortOrder)) {
                    // Same default ordering as mults, used only when no sort is supplied.
                    sortOrder = "id ASC";
                }
                cursor = db.query(DB_TABLE_SHOPS, projection, selection,
                        selectionArgs, null, null, sortOrder);

                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в URI SHOP_CONTENT_URI

                cursor.setNotificationUri(getContext().getContentResolver(),
                        SHOP_CONTENT_URI);
                break;

            case URI_SHOPS_ID:

                String shop_id = uri.getLastPathSegment();
                Log.d(LOG_TAG, "URI_SHOPS_ID, " + shop_id);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    // Same id narrowing as mults: shops/12 alone gives "id = 12".
                    selection = SHOPS_ID + " = " + shop_id;
                } else {
                    selection = selection + " AND " + SHOPS_ID + " = "
                            + shop_id;
                }
                cursor = db.query(DB_TABLE_SHOPS, projection, selection,
                        selectionArgs, null, null, sortOrder);

                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в SHOP_CONTENT_URI

                cursor.setNotificationUri(getContext().getContentResolver(),
                        SHOP_CONTENT_URI);

                break;

            // The data table follows the same list/row pattern as mults and shops.
            case URI_DATA:
                Log.d(LOG_TAG, "URI_DATA");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "id ASC";
                }
                cursor = db.query(DB_TABLE_DATA, projection, selection,
                        selectionArgs, null, null, sortOrder);

                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в URI

                cursor.setNotificationUri(getContext().getContentResolver(),
                        DATA_CONTENT_URI);
                break;

            case URI_DATA_ID:

                String data_id = uri.getLastPathSegment();
                Log.d(LOG_TAG, "URI_DATA_ID, " + data_id);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    // data/1 with no selection gives "id = 1".
                    selection = DATA_ID + " = " + data_id;
                } else {
                    selection = selection + " AND " + DATA_ID + " = "
                            + data_id;
                }
                cursor = db.query(DB_TABLE_DATA, projection, selection,
                        selectionArgs, null, null, sortOrder);

                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в URI

                cursor.setNotificationUri(getContext().getContentResolver(),
                        DATA_CONTENT_URI);
                break;

            // Favorites are read with the same pattern; the row branch below narrows by id.
            case URI_FAVPRODUCTS:
                Log.d(LOG_TAG, "URI_FAVPRODUCTS");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "id ASC";
                }
                cursor = db.query(DB_TABLE_FAVPRODUCTS, projection, selection,
                        selectionArgs, null, null, sortOrder);

                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в URI

                cursor.setNotificationUri(getContext().getContentResolver(),
                        FAVPRODUCTS_CONTENT_URI);
                break;

            case URI_FAVPRODUCTS_ID:

                String favproduct_id = uri.getLastPathSegment();
                Log.d(LOG_TAG, "URI_FAVPRODUCTS_ID, " + favproduct_id);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    // favproducts/4 with no selection gives "id = 4".
                    selection = FAVPRODUCTS_ID + " = " + favproduct_id;
                } else {
                    selection = selection + " AND " + FAVPRODUCTS_ID + " = "
                            + favproduct_id;
                }
                cursor = db.query(DB_TABLE_FAVPRODUCTS, projection, selection,
                        selectionArgs, null, null, sortOrder);

                // просим ContentResolver уведомлять этот курсор
                // об изменениях данных в URI

                cursor.setNotificationUri(getContext().getContentResolver(),
                        FAVPRODUCTS_CONTENT_URI);
                break;

            // An unknown URI is logged and answered with a null cursor rather than an exception,
            // unlike delete.
            default:
                Log.e(LOG_TAG, "Wrong URI:" + uri);
                cursor = null;
        }

        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(LOG_TAG, "getType, " + uri.toString());
        // Maps each matcher code to the dir or item MIME type of its table; unmatched URIs fall
        // through to return null.
        switch (uriMatcher.match(uri)) {
            case URI_MULTS:
                return MULT_CONTENT_TYPE;
            case URI_MULTS_ID:
                return MULT_CONTENT_ITEM_TYPE;
            case URI_SHOPS:
                return SHOP_CONTENT_TYPE;
            case URI_SHOPS_ID:
                return SHOP_CONTENT_ITEM_TYPE;
            case URI_DATA:
                return DATA_CONTENT_TYPE;
            case URI_DATA_ID:
                return DATA_CONTENT_ITEM_TYPE;
            case URI_FAVPRODUCTS:
                return FAVPRODUCTS_CONTENT_TYPE;
            case URI_FAVPRODUCTS_ID:
                return FAVPRODUCTS_CONTENT_ITEM_TYPE;
        }
        return null;
    }

    // добавление
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(LOG_TAG, "insert, " + uri.toString());

        // Only the favproducts and mults list URIs insert rows; any other URI returns null and
        // sends no notification.
        db = dbHelper.getWritableDatabase();

        Uri resultUri = null;

        switch (uriMatcher.match(uri)) {
            case URI_FAVPRODUCTS:

                // SQLiteDatabase.insert returns -1 on failure, and that -1 is still appended to
                // the URI and announced below.
                long favId = db.insert(DB_TABLE_FAVPRODUCTS, null, values);
                resultUri = ContentUris.withAppendedId(FAVPRODUCTS_CONTENT_URI,
                        favId);
                // Notifying the new row's URI also reaches cursors registered on the table URI,
                // because cursor notification observes descendant URIs.
                getContext().getContentResolver().notifyChange(resultUri, null);
                break;

            case URI_MULTS:
                long multId = db.insert(DB_TABLE_MULTS, null, values);
                resultUri = ContentUris.withAppendedId(MULT_CONTENT_URI,
                        multId);
                // Same result shape as favorites: for a new row with id 8, the URI is the mults
                // content URI with /8 appended.
                getContext().getContentResolver().notifyChange(resultUri, null);
                break;
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(LOG_TAG, "delete, " + uri.toString());

        db = dbHelper.getWritableDatabase();
        int cnt = 0;

        switch (uriMatcher.match(uri)) {
            case URI_FAVPRODUCTS:
                Log.d(LOG_TAG, "URI_FAVPRODUCTS");
                // The whole-table URI deletes every favorite row; the caller's selection and
                // selectionArgs are ignored here.
                cnt = db.delete(DB_TABLE_FAVPRODUCTS, null, null);
                break;

            case URI_FAVPRODUCTS_ID:

                String favproducts_id = uri.getLastPathSegment();
                Log.d(LOG_TAG, "URI_FAVPRODUCTS_ID, " + favproducts_id);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    // favproducts/3 with selection "list_id = ?" becomes "list_id = ? AND id = 3",
                    // with the caller's argument bound to list_id.
                    selection = FAVPRODUCTS_ID + " = " + favproducts_id;
                } else {
                    selection = selection + " AND " + FAVPRODUCTS_ID + " = "
                            + favproducts_id;
                }

                cnt = db.delete(DB_TABLE_FAVPRODUCTS, selection, selectionArgs);

                break;
            case URI_MULTS:
                Log.d(LOG_TAG, "URI_MULTS");
                // The whole mults URI deletes nothing: cnt stays 0, but the notification below
                // still fires.
                break;
            case URI_MULTS_ID:
                String multId = uri.getLastPathSegment();
                Log.d(LOG_TAG, "URI_MULTS_ID, " + multId);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    selection = MULTS_ID + " = " + multId;
                } else {
                    selection = selection + " AND " + MULTS_ID + " = "
                            + multId;
                }
                cnt = db.delete(DB_TABLE_MULTS, selection, selectionArgs);
                break;
            default:
                // Shops and data URIs, and any unknown URI, are rejected with an exception, so
                // callers must expect it.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        // The URI is notified exactly as passed in, after whichever branch ran; that includes the
        // no-op mults branch.
        getContext().getContentResolver().notifyChange(uri, null);
        return cnt;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Log.d(LOG_TAG, "update, " + uri.toString());
        // Stays 0 for any URI that performs no update, and that 0 is what the caller receives.
        int cnt = 0;

        db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {

            case URI_MULTS:
                Log.d(LOG_TAG, "URI_MULTS");
                // Updating the whole mults table is a no-op: it returns 0 and sends no
                // notification.
                break;

            case URI_MULTS_ID:
                String multId = uri.getLastPathSegment();
                Log.d(LOG_TAG, "URI_MULTS_ID, " + multId);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    // mults/7 with values {isFavorite=1} and no selection updates only the row
                    // where id = 7.
                    selection = MULTS_ID + " = " + multId;
                } else {
                    selection = selection + " AND " + MULTS_ID + " = "
                            + multId;
                }
                cnt = db.update(DB_TABLE_MULTS, values, selection, selectionArgs);
                // Only the row URI is notified; cursors on the mults URI still hear it because
                // they observe its descendants.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case URI_DATA_ID:
                String data_id = uri.getLastPathSegment();
                Log.d(LOG_TAG, "LAST URI_DATA_ID, " + data_id);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    selection = DATA_ID + " = " + data_id;
                } else {
                    selection = selection + " AND " + DATA_ID + " = "
                            + data_id;
                }
                // Updates the data row chosen by the URI; as in the other branches, the returned
                // count tells whether the row existed.
                cnt = db.update(DB_TABLE_DATA, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case URI_FAVPRODUCTS_ID:
                String favproducts_id = uri.getLastPathSegment();
                Log.d(LOG_TAG, "LAST URI_FAVPRODUCTS_ID, " + favproducts_id);

                // добавляем ID к условию выборки

                if (TextUtils.isEmpty(selection)) {
                    selection = FAVPRODUCTS_ID + " = " + favproducts_id;
                } else {
                    selection = selection + " AND " + FAVPRODUCTS_ID + " = "
                            + favproducts_id;
                }
                // Updates one favorite row; an id with no row simply gives a count of 0.
                cnt = db.update(DB_TABLE_FAVPRODUCTS, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // The shops URIs and the data and favproducts list URIs fall here: the URI is logged,
            // nothing is updated and 0 is returned, with no exception.
            default:
                Log.e(LOG_TAG, "Wrong URI:" + uri);
        }
        return cnt;

    }

    /**
     * Inner (non-static) helper that owns the schema; its database name and version come from the
     * outer constants.
     */
    private class DBHelper extends SQLiteOpenHelper {
        Context context;

        public DBHelper(Context context) {
            // A null cursor factory means the default cursor implementation is used.
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        /**
         * Runs only when the database file does not yet exist, creating all four tables in a
         * single pass.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE_MULTS);
            db.execSQL(DB_CREATE_SHOPS);
            db.execSQL(DB_CREATE_DATA);
            db.execSQL(DB_CREATE_FAVPRODUCTS);
        }

        /**
         * Empty, so a version change neither alters nor drops existing tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


}
