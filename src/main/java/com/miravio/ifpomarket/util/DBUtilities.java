/*
 * Keeps a local SQLite database of settings, command messages, five JSON stores keyed by one to
 * five strings plus a type, a search index and location rows. The constructor opens it through
 * OpenHelper, which creates missing tables, and compiles fixed statements that the small write
 * methods rebind on each call. Upsert methods look a row up by its keys and then call the matching
 * update or insert method. Query methods turn a JSONObject of column conditions, plus optional
 * comparison objects, into a bound WHERE clause on a store picked by alias key1 to key5. The
 * connection is static, shared by all instances and static methods.
 */
package com.miravio.ifpomarket.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtilities {

    /**
     * File name passed to SQLiteOpenHelper; the database is kept under this name in the app's
     * default database directory, so changing the name makes the app start from an empty database.
     */
    private static final String DATABASE_NAME = "CloZISurveyClientDB.db";
    /**
     * Schema version given to OpenHelper; raising it makes onUpgrade run on the next open, and
     * that only creates tables that are still missing because onCreate uses CREATE TABLE IF NOT
     * EXISTS, so existing tables keep their old columns and rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Static connection shared by all instances and by the static query methods; each constructor
     * call that has a Context replaces it with the helper's writable database, and close() on any
     * instance closes it for all of them.
     */
    private static SQLiteDatabase db;
    // The insertKey methods and insertSettingNameValue look up and then write through the shared
    // compiled statements; the sync tasks and the main thread call them at once, so they take this
    // one lock.
    private static final Object sync = new Object();
    /**
     * SQL names of the login table, the five keyed JSON stores and the search index. Store N has
     * columns key1 to keyN plus type, data_obj, ts, upddts, status and qry_ts, and the dynamic
     * query methods reach the stores through the aliases key1 to key5. The search index maps a
     * search_name and search_vlue pair to a mastr_id, mastr_table and type.
     */
    private static final String TABLE_LOGIN = "tblLogin", TABLE_CLOZINOSQLKEY1DATA = "tblclozinosqlkey1data",
            TABLE_CLOZINOSQLKEY2DATA = "tblclozinosqlkey2data",
            TABLE_CLOZINOSQLKEY3DATA = "tblclozinosqlkey3data",
            TABLE_CLOZINOSQLKEY4DATA = "tblclozinosqlkey4data",
            TABLE_CLOZINOSQLKEY5DATA = "tblclozinosqlkey5data",
            TABLE_CLOZINOSQLSRCHMSTR = "tblclozinosqlsrchmstr";
    /**
     * Context given to the constructor; a null Context leaves the connection untouched and all
     * compiled statements unset.
     */
    private Context context;
    /**
     * Tables for name/value settings with two timestamps and a status, for command messages with
     * their execution results, and for rows carrying a latitude and longitude for a master_id and
     * type.
     */
    private static final String TABLE_SETTING = "tblSetting", TABLE_COMMANDMSG = "tblCommandMsg",
            TABLE_CLOZILOCDATA = "tblcloziloctiondata";

    /**
     * Five placeholders in the order name, value, old_ts, new_ts, status, matching the bind
     * positions used in insertSETTING.
     */
    private static final String INSERT_SETTING = "insert into "
            + TABLE_SETTING
            + "(setting_name, setting_value, old_ts,new_ts,status) values (?,?,?,?,?)";

    /**
     * Stores a new value together with both timestamps; the setting name is the last placeholder,
     * so updateSETTING binds it at position 4.
     */
    private static final String UPDATE_SETTING = "UPDATE " + TABLE_SETTING
            + " SET setting_value = ? , old_ts = ? , new_ts = ?  WHERE "
            + " setting_name = ? ";

    /**
     * Changes only status and new_ts, leaving the value and old_ts as they were.
     */
    private static final String UPDATE_SETTING_STATUS = "UPDATE " + TABLE_SETTING
            + " SET status = ? ,new_ts = ?   WHERE  setting_name = ? ";

    /**
     * Ten placeholders matching the column list; cmd_Loc_ID is left out because it is the
     * autoincrement key filled by SQLite.
     */
    private static final String INSERT_COMMANDMSG = "insert into "
            + TABLE_COMMANDMSG
            + " (cmd_id,cmd_key,cmd_val,cmd_dtls,cmd_exec_msg,cmd_srv_ts,cmd_dev_ts,cmd_exc_ts,isStatusWebUpdated,status) values (?,?,?,?,?,?,?,?,?,?)";

    /**
     * Records the outcome of running a command: execution message, execution time and status,
     * matched on cmd_id.
     */
    private static final String UPDATE_COMMANDMSG = "UPDATE "
            + TABLE_COMMANDMSG
            + " SET cmd_exec_msg = ? ,cmd_exc_ts= ?, status = ?  WHERE "
            + " cmd_id = ? ";

    /**
     * Used when a command whose cmd_id is already stored arrives again; it refreshes key, value
     * and details but leaves the execution message, timestamps and status untouched.
     */
    private static final String UPDATE_COMMANDMSG_4DUPE = "UPDATE "
            + TABLE_COMMANDMSG
            + " SET cmd_key = ? ,cmd_val= ?, cmd_dtls = ?  WHERE "
            + " cmd_id = ? ";

    /**
     * The insert strings for the keyed stores share one pattern: N keys, then type, data_obj, ts,
     * upddts, status and qry_ts, so the placeholder count is N plus six, seven for key1 up to
     * eleven for key5.
     */
    private static final String INSERT_NOSQLKEY1 = "insert into " + TABLE_CLOZINOSQLKEY1DATA
            + "(key1,type,data_obj,ts,upddts,status,qry_ts) "
            + "values (?,?,?,?,?,?,?)";

    private static final String INSERT_NOSQLKEY2 = "insert into " + TABLE_CLOZINOSQLKEY2DATA
            + "(key1,key2,type,data_obj,ts,upddts,status,qry_ts) "
            + "values (?,?,?,?,?,?,?,?)";

    private static final String INSERT_NOSQLKEY3 = "insert into " + TABLE_CLOZINOSQLKEY3DATA
            + "(key1,key2,key3,type,data_obj,ts,upddts,status,qry_ts) "
            + "values (?,?,?,?,?,?,?,?,?)";

    private static final String INSERT_NOSQLKEY4 = "insert into " + TABLE_CLOZINOSQLKEY4DATA
            + "(key1,key2,key3,key4,type,data_obj,ts,upddts,status,qry_ts) "
            + "values (?,?,?,?,?,?,?,?,?,?)";

    private static final String INSERT_NOSQLKEY5 = "insert into " + TABLE_CLOZINOSQLKEY5DATA
            + "(key1,key2,key3,key4,key5,type,data_obj,ts,upddts,status,qry_ts) "
            + "values (?,?,?,?,?,?,?,?,?,?,?)";

    private static final String INSERT_NOSQLSRCHMSTR = "insert into " + TABLE_CLOZINOSQLSRCHMSTR
            + "(search_name,search_vlue,mastr_id,mastr_table,type,ts)"
            + "values (?,?,?,?,?,?)";

    /**
     * The update strings set data_obj, upddts, qry_ts and status, then match on each key column of
     * the store and on type; ts is not in the SET list, so a row keeps the time of its first
     * insert.
     */
    private static final String UPDATE_NOSQL_Key1 = "UPDATE " + TABLE_CLOZINOSQLKEY1DATA
            + " SET data_obj = ?, upddts = ? ,qry_ts =?,status =? WHERE "
            + " key1 = ? AND  type = ? ";

    private static final String UPDATE_NOSQL_Key2 = "UPDATE " + TABLE_CLOZINOSQLKEY2DATA
            + " SET data_obj = ?, upddts = ? ,qry_ts =?,status =?  WHERE "
            + " key1 = ? AND key2 = ? AND  type = ? ";

    private static final String UPDATE_NOSQL_Key3 = "UPDATE " + TABLE_CLOZINOSQLKEY3DATA
            + " SET data_obj = ?, upddts = ? ,qry_ts =?,status =?  WHERE "
            + " key1 = ? AND key2 = ? AND key3 = ? AND  type = ? ";

    private static final String UPDATE_NOSQL_Key4 = "UPDATE " + TABLE_CLOZINOSQLKEY4DATA
            + " SET data_obj = ?, upddts = ? ,qry_ts =?,status =?  WHERE "
            + " key1 = ? AND key2 = ? AND key3 = ? AND key4 = ? AND  type = ? ";

    private static final String UPDATE_NOSQL_Key5 = "UPDATE " + TABLE_CLOZINOSQLKEY5DATA
            + " SET data_obj = ?, upddts = ? ,qry_ts =?,status =?  WHERE "
            + " key1 = ? AND key2 = ? AND key3 = ? AND key4 = ? AND key5 = ? AND  type = ? ";

    /**
     * Same text as UPDATE_NOSQL_Key5, run against the key5 store.
     */
    private static final String UPDATE_NOSQL_KeyLoc = "UPDATE "
            + TABLE_CLOZINOSQLKEY5DATA
            + " SET data_obj = ?, upddts = ? ,qry_ts =?,status =?  WHERE  key1 = ? AND key2 = ? AND key3 = ? AND key4 = ? AND key5 = ? AND  type = ? ";

    /**
     * Re-points an existing search entry, matched on the search_name and search_vlue pair, to
     * another master id, table and type; its ts stays as first stored.
     */
    private static final String UPDATE_NOSQL_SRCH_MASTR = "UPDATE " + TABLE_CLOZINOSQLSRCHMSTR
            + " SET mastr_id = ?, mastr_table = ?, type = ? WHERE "
            + " search_name = ? AND search_vlue = ? ";

    /**
     * Compiled form of the delete by setting name that deleteSettingsKey runs.
     */
    private static final String DELETE_TABLE_SETTING_KEY = "DELETE FROM " + TABLE_SETTING
            + " WHERE setting_name = ?";

    /**
     * Removes key2-store rows only when key1, key2 and type all match.
     */
    private static final String DELETE_TABLE_NOSQL_KEY2 = "DELETE FROM " + TABLE_CLOZINOSQLKEY2DATA
            + " WHERE key1 = ? AND key2 = ? AND type = ?";

    /**
     * Nine placeholders; lat and lon are bound as doubles into the REAL columns, and the timestamp
     * is bound twice for ts and upddts.
     */
    private static final String INSERT_LOCATION = "insert into "
            + TABLE_CLOZILOCDATA
            + "(lat,lon,master_id,type,data_obj,ts,upddts,status,qry_ts) values (?,?,?,?,?,?,?,?,?)";

    /**
     * Matches on master_id and type together; ts and qry_ts are not changed by this update.
     */
    private static final String UPDATE_LOCATION = "UPDATE " + TABLE_CLOZILOCDATA
            + " SET lat = ? , lon = ? , data_obj = ? , upddts = ? , status = ?  WHERE "
            + " master_id = ? AND type =? ";

    /**
     * Compiled statements belong to each instance but were compiled on the static connection open
     * at construction time. Every method here binds all placeholders of its statement before each
     * run, so values from an earlier call are overwritten, not reused. They stay null when the
     * constructor returns early or opening fails, and any call that uses them then throws
     * NullPointerException.
     */
    private SQLiteStatement insertStmtSETTING, updateStmtSettings,
            updateStmtSettingsStatus, insertStmtControlMsg,
            updateStmtControlMsg, updateStmtControlMsg4dupe,
            insertstmtKey1, insertstmtKey2, insertstmtKey3, insertstmtKey4, insertstmtKey5,
            updatestmtKey1, updatestmtKey2, updatestmtKey3, updatestmtKey4, updatestmtKey5,
            updatesstmtKeyLoc, insertStmtSrchMstr, updatestmtSrchMstr,
            deleteStmtSettingsKey, deleteStmtNosqlKey2, insertstmtloc, updateStmtLoc;

    /**
     * Creates the schema the first time the database file is opened; tables use TEXT keys and
     * INTEGER millisecond timestamps, and each has an autoincrement integer id.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            // A null CursorFactory selects the default cursor type.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tblLogin holds only an id and a psswd column; deleteAll empties it.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN + " ( login_id INTEGER primary key autoincrement, psswd TEXT"
                    + ");");
            // Nothing here makes setting names unique; insertSettingNameValue keeps one row per
            // name by looking the name up before inserting.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SETTING
                    + " ( setting_id INTEGER primary key autoincrement,"
                    + "setting_name TEXT, setting_value TEXT,old_ts INTEGER,new_ts INTEGER ,status TEXT);");
            // cmd_Loc_ID is the local row id, while cmd_id, the id carried by the command, has no
            // unique constraint; insertCommandMsgFrm checks for it before inserting.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMANDMSG
                    + " (cmd_Loc_ID INTEGER primary key autoincrement,"
                    + "cmd_id TEXT,cmd_key TEXT,cmd_val TEXT,"
                    + "cmd_dtls TEXT,cmd_exec_msg TEXT,cmd_srv_ts INTEGER,cmd_dev_ts INTEGER,"
                    + "cmd_exc_ts INTEGER,isStatusWebUpdated INTEGER,status INTEGER);");
            // Key and type columns have no unique index, so one row per key combination depends on
            // the lookup done in the insertKeyNameValue methods.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLOZINOSQLKEY1DATA
                    + " (key_ID INTEGER primary key autoincrement,"
                    + "key1 TEXT,type TEXT, data_obj TEXT,ts INTEGER,upddts INTEGER,status TEXT,qry_ts INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLOZINOSQLKEY2DATA
                    + " (key_ID INTEGER primary key autoincrement,"
                    + "key1 TEXT,key2 TEXT,type TEXT, data_obj TEXT,ts INTEGER,upddts INTEGER,status TEXT,qry_ts INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLOZINOSQLKEY3DATA
                    + " (key_ID INTEGER primary key autoincrement,"
                    + "key1 TEXT,key2 TEXT,key3 TEXT,type TEXT, data_obj TEXT,ts INTEGER,upddts INTEGER,status TEXT,qry_ts INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLOZINOSQLKEY4DATA
                    + " (key_ID INTEGER primary key autoincrement,"
                    + "key1 TEXT,key2 TEXT,key3 TEXT,key4 TEXT,type TEXT, data_obj TEXT,ts INTEGER,upddts INTEGER,status TEXT,qry_ts INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLOZINOSQLKEY5DATA
                    + " (key_ID INTEGER primary key autoincrement,"
                    + "key1 TEXT,key2 TEXT,key3 TEXT,key4 TEXT,key5 TEXT,type TEXT, data_obj TEXT,ts INTEGER,upddts INTEGER,status TEXT,qry_ts INTEGER);");
            // mastr_id is INTEGER and is written with bindLong in insertNOSQLSrchMstr; search_name
            // and search_vlue together act as the lookup key in insertSrchMstr.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLOZINOSQLSRCHMSTR
                    + " (SEARCH_ID INTEGER primary key autoincrement,"
                    + "search_name TEXT,search_vlue TEXT,mastr_id INTEGER,mastr_table TEXT,type TEXT,ts INTEGER);");
            // lat and lon are REAL so the distance expressions in getNearestFPO and
            // getNearestItemList can do arithmetic on them; master_id is TEXT and is joined
            // against key1 of the key1 store or key3 of the key5 store.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLOZILOCDATA
                    + " (key_ID INTEGER primary key autoincrement,"
                    + "lat REAL,lon REAL,master_id TEXT,type TEXT, data_obj TEXT,ts INTEGER,upddts INTEGER,status TEXT,qry_ts INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Calls onCreate again; with IF NOT EXISTS this adds only tables that are missing and
            // leaves existing tables and their rows unchanged.
            onCreate(db);
        }
    }

    public DBUtilities(Context context) {
        this.context = context;

        // Without a Context no helper can be built, so the object is left with no statements; the
        // static connection opened by any earlier instance stays in place.
        if (this.context == null) {
            return;
        }

        OpenHelper openHelper = new OpenHelper(this.context);
        try {
            // getWritableDatabase runs OpenHelper.onCreate or onUpgrade when needed before
            // returning, and its result replaces the shared static connection.
            db = openHelper.getWritableDatabase();
            // Statements are compiled once here and reused by the write methods; compiling needs
            // the tables to exist, which the open above has ensured.
            insertStmtSETTING = db.compileStatement(INSERT_SETTING);
            updateStmtSettings = db.compileStatement(UPDATE_SETTING);
            updateStmtSettingsStatus = db.compileStatement(UPDATE_SETTING_STATUS);

            insertStmtControlMsg = db.compileStatement(INSERT_COMMANDMSG);
            updateStmtControlMsg = db.compileStatement(UPDATE_COMMANDMSG);
            updateStmtControlMsg4dupe = db.compileStatement(UPDATE_COMMANDMSG_4DUPE);

            // One insert and one update statement per keyed store; the update statements are
            // reached from the insertKeyNameValue upserts when a matching row is found.
            insertstmtKey1 = db.compileStatement(INSERT_NOSQLKEY1);
            insertstmtKey2 = db.compileStatement(INSERT_NOSQLKEY2);
            insertstmtKey3 = db.compileStatement(INSERT_NOSQLKEY3);
            insertstmtKey4 = db.compileStatement(INSERT_NOSQLKEY4);
            insertstmtKey5 = db.compileStatement(INSERT_NOSQLKEY5);

            updatestmtKey1 = db.compileStatement(UPDATE_NOSQL_Key1);
            updatestmtKey2 = db.compileStatement(UPDATE_NOSQL_Key2);
            updatestmtKey3 = db.compileStatement(UPDATE_NOSQL_Key3);
            updatestmtKey4 = db.compileStatement(UPDATE_NOSQL_Key4);
            updatestmtKey5 = db.compileStatement(UPDATE_NOSQL_Key5);

            updatesstmtKeyLoc = db.compileStatement(UPDATE_NOSQL_KeyLoc);

            insertStmtSrchMstr = db.compileStatement(INSERT_NOSQLSRCHMSTR);
            updatestmtSrchMstr = db.compileStatement(UPDATE_NOSQL_SRCH_MASTR);

            // Delete statements for a single setting name and for key2-store rows.
            deleteStmtSettingsKey = db.compileStatement(DELETE_TABLE_SETTING_KEY);
            deleteStmtNosqlKey2 = db.compileStatement(DELETE_TABLE_NOSQL_KEY2);

            insertstmtloc = db.compileStatement(INSERT_LOCATION);
            updateStmtLoc = db.compileStatement(UPDATE_LOCATION);

        } catch (Exception e) {
            // A failure anywhere in the block is only printed; statements after the failing line
            // remain null.
            e.printStackTrace();
        }

    }

    /**
     * Close the database connection
     */
    public void close() {
        // Closes the shared static connection, so every other instance and the static query
        // methods lose it too; if no connection was ever opened, db is null and this line throws.
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Update Setting value for the Key with old and new TimeStamp
     *
     * @param key
     * @param value
     */
    public void updateSETTING(String key, String value, long oldTs, long newTs) {
        // Binds in placeholder order: value, old timestamp, new timestamp, then the setting name
        // for the WHERE clause. bindString rejects null, so key and value must be non-null. It
        // runs as an UPDATE, so a key that is not stored changes nothing, and every row with that
        // name is rewritten.
        updateStmtSettings.bindString(1, value);
        updateStmtSettings.bindLong(2, oldTs);
        updateStmtSettings.bindLong(3, newTs);
        updateStmtSettings.bindString(4, key);
        updateStmtSettings.execute();
    }

    /**
     * Empties the settings, login, five keyed stores and location tables; command messages and the
     * search index keep their rows.
     */
    public void deleteAll() {
        // A null where clause makes SQLiteDatabase.delete remove every row of the table.
        db.delete(TABLE_SETTING, null, null);
        db.delete(TABLE_LOGIN, null, null);
        db.delete(TABLE_CLOZINOSQLKEY1DATA, null, null);
        db.delete(TABLE_CLOZINOSQLKEY2DATA, null, null);
        db.delete(TABLE_CLOZINOSQLKEY3DATA, null, null);
        db.delete(TABLE_CLOZINOSQLKEY4DATA, null, null);
        db.delete(TABLE_CLOZINOSQLKEY5DATA, null, null);
        db.delete(TABLE_CLOZILOCDATA, null, null);
    }

    public String getDate(long timeStamp) {
        // The pattern gives day/month/year with a 12-hour clock and an AM/PM marker, in the
        // default locale and time zone; for example timeStamp 0 on a device set to UTC with an
        // English locale formats as 01/01/1970 12:00 AM. A new formatter is built on each call.
        SimpleDateFormat objFormatter = new SimpleDateFormat(
                "dd/MM/yyyy hh:mm a");
        Date startDate = new Date(timeStamp);
        return objFormatter.format(startDate);
    }

    /**
     * Upserts a setting by name under the shared lock. An existing row keeps its status, moves its
     * previous new_ts into old_ts and takes the current time as new_ts; a missing name is inserted
     * with old_ts -1 and status NEW. For example, a row with new_ts 1000 updated at time 2000 ends
     * with old_ts 1000 and new_ts 2000. Errors are printed, not rethrown.
     */
    public void insertSettingNameValue(String setting_name, String InputString) {
        Cursor c = null;

        try {
            long ts = 0;

            String sQuery = "SELECT new_ts FROM " + TABLE_SETTING
                    + " WHERE setting_name = ?";

            synchronized (sync) {
                c = db.rawQuery(sQuery, new String[]{setting_name});
                // Only the first matching row supplies the old timestamp; if duplicates exist, the
                // UPDATE still rewrites all of them because it matches on name alone.
                if (c.moveToFirst()) {
                    ts = c.getLong(0);
                    updateSETTING(setting_name, InputString, ts, new Date().getTime());
                } else {
                    // -1 as old_ts marks a setting that had no earlier timestamp.
                    insertSETTING(setting_name, InputString, -1, new Date().getTime(), "NEW");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when the query or the write throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Static, so it reads through the shared connection without an instance. Returns the value of
     * the first row with that name, or null when none exists or the query fails, which includes
     * the case where no instance has opened the database yet, since the failing call is inside the
     * try.
     */
    public static String getValue4Key(String setting_name) {
        String value = null;
        Cursor c = null;
        try {
            String sQuery = "SELECT setting_value FROM  " + TABLE_SETTING
                    + " where setting_name=?";
            c = db.rawQuery(sQuery, new String[]{setting_name});
            if (c.moveToFirst()) {
                value = c.getString(0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return value;
    }

    /**
     * Plain insert with no existence check; callers that want one row per name go through
     * insertSettingNameValue. Returns the new row id, or -1 when SQLite reports the insert failed;
     * bindString rejects null for name, value and status.
     */
    public long insertSETTING(String setting_name, String setting_value, long ts, long lastSyncDate, String status) {
        insertStmtSETTING.bindString(1, setting_name);
        insertStmtSETTING.bindString(2, setting_value);
        insertStmtSETTING.bindLong(3, ts);
        insertStmtSETTING.bindLong(4, lastSyncDate);
        insertStmtSETTING.bindString(5, status);
        return insertStmtSETTING.executeInsert();
    }

    /**
     * Update the status of a Key in Setting Table
     *
     * @param key
     * @param value
     */
    public void updateSETTINGStatus(String key, String value) {
        // Sets the status and stamps new_ts with the current time; the value and old_ts stay as
        // they were, and a name that is not stored changes nothing.
        updateStmtSettingsStatus.bindString(1, value);
        updateStmtSettingsStatus.bindLong(2, new Date().getTime());
        updateStmtSettingsStatus.bindString(3, key);
        updateStmtSettingsStatus.execute();
    }

    /**
     * Deletes every row with this name using SQLiteDatabase.delete with a bound argument; same
     * effect as deleteSettingsKey, which goes through the compiled statement instead.
     */
    public void deleteKeyFromSettings(String setting_name) {
        try {
            db.delete(TABLE_SETTING, "setting_name=?", new String[]{setting_name});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like getValue4Key but also requires the status column to match the given status; returns
     * null when no row has both, or when the query fails.
     */
    public String getValue4KeyStatus(String setting_name, String status) {
        String value = null;
        Cursor c = null;
        try {
            String sQuery = "SELECT setting_value FROM  " + TABLE_SETTING
                    + " where setting_name=?"
                    + " AND status=?";
            c = db.rawQuery(sQuery, new String[]{setting_name, status});
            if (c.moveToFirst()) {
                value = c.getString(0);
            }

        } catch (
                Exception e) {
            e.printStackTrace();
        } finally

        {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return value;
    }

    /**
     * Plain insert with no check on cmd_id; all string fields go through bindString, which rejects
     * null, and status is widened to long. Returns the new cmd_Loc_ID or -1 when the insert fails.
     */
    public long insertCommandMsg(String cmd_id, String cmd_key, String cmd_val,
                                 String cmd_dtls, String cmd_exec_msg, long cmd_srv_ts,
                                 long cmd_dev_ts, long cmd_exc_ts, long isStatusWebUpdated,
                                 int status) {

        insertStmtControlMsg.bindString(1, cmd_id);
        insertStmtControlMsg.bindString(2, cmd_key);
        insertStmtControlMsg.bindString(3, cmd_val);
        insertStmtControlMsg.bindString(4, cmd_dtls);
        insertStmtControlMsg.bindString(5, cmd_exec_msg);
        insertStmtControlMsg.bindLong(6, cmd_srv_ts);
        insertStmtControlMsg.bindLong(7, cmd_dev_ts);
        insertStmtControlMsg.bindLong(8, cmd_exc_ts);
        insertStmtControlMsg.bindLong(9, isStatusWebUpdated);
        insertStmtControlMsg.bindLong(10, status);

        return insertStmtControlMsg.executeInsert();
    }

    /**
     * Matches on cmd_id, so every stored row with that id takes the result; a cmd_id that is not
     * stored changes nothing.
     */
    public void updateCommandMsgExc(String cmd_exec_msg, long cmd_exc_ts,
                                    int status, String cmd_id) {
        updateStmtControlMsg.bindString(1, cmd_exec_msg);
        updateStmtControlMsg.bindLong(2, cmd_exc_ts);
        updateStmtControlMsg.bindLong(3, status);
        updateStmtControlMsg.bindString(4, cmd_id);
        updateStmtControlMsg.execute();
    }

    /**
     * Collects commands with the given status into JSON objects; the short keys id, cid, cvl and
     * cds carry cmd_id, cmd_key, cmd_val and cmd_dtls. status is an int, so concatenating it into
     * the SQL yields a plain number. Returns an empty array when no row matches.
     */
    public JSONArray getCommandMsg4Status(int status) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select  cmd_id,cmd_key,cmd_val,cmd_dtls,"
                + "cmd_exec_msg,cmd_srv_ts,cmd_dev_ts,cmd_exc_ts,cmd_Loc_ID FROM "
                + TABLE_COMMANDMSG + " WHERE status= " + status;

        // The query runs before the try, so a failure here propagates to the caller; errors while
        // reading rows are printed and the objects built so far are returned.
        c = db.rawQuery(sQuery, null);
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("id", c.getString(0));
                        object.put("cid", c.getString(1));
                        object.put("cvl", c.getString(2));
                        object.put("cds", c.getString(3));
                        object.put("cmd_exec_msg", c.getString(4));
                        object.put("cmd_srv_ts", c.getLong(5));
                        object.put("cmd_dev_ts", c.getLong(6));
                        object.put("cmd_exc_ts", c.getLong(7));
                        // cmd_Loc_ID is read with getString although the column is INTEGER, so it
                        // appears in the JSON as text.
                        object.put("cmd_Loc_ID", c.getString(8));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return jArry;

    }

    /**
     * Deletes every row carrying this cmd_id; errors are printed and swallowed.
     */
    public void deleteCommandMsg(String cmd_id) {
        try {
            String sQuery = "cmd_id= ?";
            db.delete(TABLE_COMMANDMSG, sQuery, new String[]{cmd_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a received command once per cmd_id. When the id is already stored, only key, value
     * and details are refreshed through updateCommandMsgExc4DUpe, so the execution message,
     * timestamps and status from an earlier run survive; otherwise a full row is inserted. Unlike
     * the keyed-store upserts, this lookup and write are not taken under the sync lock.
     */
    public void insertCommandMsgFrm(String cmd_id, String cmd_key,
                                    String cmd_val, String cmd_dtls, String cmd_exec_msg,
                                    long cmd_srv_ts, long cmd_dev_ts, long cmd_exc_ts,
                                    long isStatusWebUpdated, int status) {
        Cursor c = null;

        try {

            String sQuery = "SELECT cmd_id FROM " + TABLE_COMMANDMSG
                    + " WHERE cmd_id = ?";

            c = db.rawQuery(sQuery, new String[]{cmd_id});
            if (c.moveToFirst()) {
                updateCommandMsgExc4DUpe(cmd_key, cmd_val, cmd_dtls, cmd_id);
            } else {

                insertCommandMsg(cmd_id, cmd_key, cmd_val, cmd_dtls,
                        cmd_exec_msg, cmd_srv_ts, cmd_dev_ts, cmd_exc_ts,
                        isStatusWebUpdated, status);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * Binds in placeholder order key, value, details, then cmd_id for the WHERE clause; an unknown
     * cmd_id changes nothing.
     */
    public void updateCommandMsgExc4DUpe(String cmd_key, String cmd_val,
                                         String cmd_dtls, String cmd_id) {
        updateStmtControlMsg4dupe.bindString(1, cmd_key);
        updateStmtControlMsg4dupe.bindString(2, cmd_val);
        updateStmtControlMsg4dupe.bindString(3, cmd_dtls);
        updateStmtControlMsg4dupe.bindString(4, cmd_id);
        updateStmtControlMsg4dupe.execute();
    }

    /**
     * Gathers each command whose status is not 0 into a compact object: id for cmd_id, r for the
     * status number, m for the execution message and ts for the execution time.
     */
    public JSONArray getCommandMsg4Status2Send() {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select  cmd_id,status,cmd_exec_msg,cmd_exc_ts  FROM "
                + TABLE_COMMANDMSG + " WHERE status != 0";
        c = db.rawQuery(sQuery, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("id", c.getString(0));
                        object.put("r", c.getLong(1));
                        object.put("m", c.getString(2));
                        object.put("ts", c.getLong(3));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;
    }

    /**
     * Returns the parsed data_obj of the first key2-store row matching key1 and type, whatever its
     * key2; when several key2 values exist, the row returned is whichever SQLite yields first. An
     * empty JSONObject comes back when nothing matches or the stored text fails to parse.
     */
    public JSONObject getNOSQLKEY2Obj(String key1, String type) {
        JSONObject object = new JSONObject();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM " + TABLE_CLOZINOSQLKEY2DATA + " WHERE key1= ?"
                + " AND type= ?";

        c = db.rawQuery(sQuery, new String[]{key1, type});
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    // If parsing throws, object keeps the empty instance created at the start of
                    // the method.
                    object = new JSONObject(c.getString(0));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return object;
    }

    /**
     * Dumps the whole key4 store, one object per row with its four keys, type, the unparsed
     * data_obj text and ts.
     */
    public JSONArray getNOSQLKEY4All() {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select key1,key2,key3,key4,type,data_obj,ts FROM " + TABLE_CLOZINOSQLKEY4DATA;
        c = db.rawQuery(sQuery, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("key1", c.getString(0));
                        object.put("key2", c.getString(1));
                        object.put("key3", c.getString(2));
                        object.put("key4", c.getString(3));
                        object.put("type", c.getString(4));
                        object.put("data_obj", c.getString(5));
                        object.put("ts", c.getLong(6));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;
    }

    /**
     * Lists the key1 value of each key1-store row with this type, in the order SQLite returns
     * them; an empty array when none match.
     */
    public JSONArray getNOSQLKEY1ValueArry(String type) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select key1 FROM " + TABLE_CLOZINOSQLKEY1DATA + " WHERE   type= ?";

        c = db.rawQuery(sQuery, new String[]{type});
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        jArry.put(c.getString(0));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;
    }

    /**
     * Returns each key1-store row of the given type as an object with key1, the type passed in,
     * the unparsed data_obj string and ts.
     */
    public JSONArray getNOSQLKEY1All(String type) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select key1,data_obj,ts FROM " + TABLE_CLOZINOSQLKEY1DATA + " WHERE   type= ?";

        c = db.rawQuery(sQuery, new String[]{type});
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("key1", c.getString(0));
                        object.put("type", type);
                        object.put("data_obj", c.getString(1));
                        object.put("ts", c.getLong(2));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;
    }

    /**
     * The same ts fills both ts and upddts, so a fresh row starts with equal creation and update
     * times, while qry_ts is stored separately. bindString rejects null for key1, type, jobj and
     * status. Returns the new key_ID or -1.
     */
    public long insertNOSQLKey1(String key1, String type, String jobj, long ts, String status, long qry_ts) {
        insertstmtKey1.bindString(1, key1);
        insertstmtKey1.bindString(2, type);
        insertstmtKey1.bindString(3, jobj);
        insertstmtKey1.bindLong(4, ts);
        insertstmtKey1.bindLong(5, ts);
        insertstmtKey1.bindString(6, status);
        insertstmtKey1.bindLong(7, qry_ts);
        return insertstmtKey1.executeInsert();
    }

    /**
     * Key2 version of insertNOSQLKey1: bind positions are the two keys, type, JSON text, ts twice,
     * status and qry_ts.
     */
    public long insertNOSQLKey2(String key1, String key2, String type, String jobj, long ts, String status, long qry_ts) {
        insertstmtKey2.bindString(1, key1);
        insertstmtKey2.bindString(2, key2);
        insertstmtKey2.bindString(3, type);
        insertstmtKey2.bindString(4, jobj);
        insertstmtKey2.bindLong(5, ts);
        insertstmtKey2.bindLong(6, ts);
        insertstmtKey2.bindString(7, status);
        insertstmtKey2.bindLong(8, qry_ts);
        return insertstmtKey2.executeInsert();
    }

    /**
     * Key3 version: three keys, type, JSON text, ts twice, status and qry_ts, nine binds in all.
     */
    public long insertNOSQLKey3(String key1, String key2, String key3, String type, String jobj, long ts, String status, long qry_ts) {
        insertstmtKey3.bindString(1, key1);
        insertstmtKey3.bindString(2, key2);
        insertstmtKey3.bindString(3, key3);
        insertstmtKey3.bindString(4, type);
        insertstmtKey3.bindString(5, jobj);
        insertstmtKey3.bindLong(6, ts);
        insertstmtKey3.bindLong(7, ts);
        insertstmtKey3.bindString(8, status);
        insertstmtKey3.bindLong(9, qry_ts);
        return insertstmtKey3.executeInsert();
    }

    /**
     * Key4 version: four keys, type, JSON text, ts twice, status and qry_ts, ten binds in all.
     */
    public long insertNOSQLKey4(String key1, String key2, String key3, String key4, String type, String jobj, long ts, String status, long qry_ts) {
        insertstmtKey4.bindString(1, key1);
        insertstmtKey4.bindString(2, key2);
        insertstmtKey4.bindString(3, key3);
        insertstmtKey4.bindString(4, key4);
        insertstmtKey4.bindString(5, type);
        insertstmtKey4.bindString(6, jobj);
        insertstmtKey4.bindLong(7, ts);
        insertstmtKey4.bindLong(8, ts);
        insertstmtKey4.bindString(9, status);
        insertstmtKey4.bindLong(10, qry_ts);
        return insertstmtKey4.executeInsert();
    }

    /**
     * Key5 version: five keys, type, JSON text, ts twice, status and qry_ts, eleven binds in all.
     */
    public long insertNOSQLKey5(String key1, String key2, String key3, String key4, String key5, String type, String jobj, long ts, String status, long qry_ts) {
        insertstmtKey5.bindString(1, key1);
        insertstmtKey5.bindString(2, key2);
        insertstmtKey5.bindString(3, key3);
        insertstmtKey5.bindString(4, key4);
        insertstmtKey5.bindString(5, key5);
        insertstmtKey5.bindString(6, type);
        insertstmtKey5.bindString(7, jobj);
        insertstmtKey5.bindLong(8, ts);
        insertstmtKey5.bindLong(9, ts);
        insertstmtKey5.bindString(10, status);
        insertstmtKey5.bindLong(11, qry_ts);
        return insertstmtKey5.executeInsert();
    }


    /**
     * Bind order follows the SQL: the SET values data_obj, upddts, qry_ts and status first, then
     * the WHERE values key1 and type, which differs from the parameter order. Every row matching
     * key1 and type is rewritten, and ts is left as stored.
     */
    public void updateNOSQLKey1(String jobj, long ts, String key1, String type, long qry_ts, String status) {
        updatestmtKey1.bindString(1, jobj);
        updatestmtKey1.bindLong(2, ts);
        updatestmtKey1.bindLong(3, qry_ts);
        updatestmtKey1.bindString(4, status);
        updatestmtKey1.bindString(5, key1);
        updatestmtKey1.bindString(6, type);
        updatestmtKey1.execute();
    }

    /**
     * Same bind layout as updateNOSQLKey1, with key1 and key2 followed by type in the WHERE
     * clause.
     */
    public void updateNOSQLKey2(String jobj, long ts, String key1, String key2, String type, long qry_ts, String status) {
        updatestmtKey2.bindString(1, jobj);
        updatestmtKey2.bindLong(2, ts);
        updatestmtKey2.bindLong(3, qry_ts);
        updatestmtKey2.bindString(4, status);
        updatestmtKey2.bindString(5, key1);
        updatestmtKey2.bindString(6, key2);
        updatestmtKey2.bindString(7, type);
        updatestmtKey2.execute();
    }

    /**
     * Same bind layout, matching on key1, key2, key3 and type.
     */
    public void updateNOSQLKey3(String jobj, long ts, String key1, String key2, String key3, String type, long qry_ts, String status) {
        updatestmtKey3.bindString(1, jobj);
        updatestmtKey3.bindLong(2, ts);
        updatestmtKey3.bindLong(3, qry_ts);
        updatestmtKey3.bindString(4, status);
        updatestmtKey3.bindString(5, key1);
        updatestmtKey3.bindString(6, key2);
        updatestmtKey3.bindString(7, key3);
        updatestmtKey3.bindString(8, type);
        updatestmtKey3.execute();
    }

    /**
     * Same bind layout, matching on key1 to key4 and type.
     */
    public void updateNOSQLKey4(String jobj, long ts, String key1, String key2, String key3, String key4, String type, long qry_ts, String status) {
        updatestmtKey4.bindString(1, jobj);
        updatestmtKey4.bindLong(2, ts);
        updatestmtKey4.bindLong(3, qry_ts);
        updatestmtKey4.bindString(4, status);
        updatestmtKey4.bindString(5, key1);
        updatestmtKey4.bindString(6, key2);
        updatestmtKey4.bindString(7, key3);
        updatestmtKey4.bindString(8, key4);
        updatestmtKey4.bindString(9, type);
        updatestmtKey4.execute();
    }

    /**
     * Same bind layout, matching on key1 to key5 and type.
     */
    public void updateNOSQLKey5(String jobj, long ts, String key1, String key2, String key3, String key4, String key5, String type, long qry_ts, String status) {
        updatestmtKey5.bindString(1, jobj);
        updatestmtKey5.bindLong(2, ts);
        updatestmtKey5.bindLong(3, qry_ts);
        updatestmtKey5.bindString(4, status);
        updatestmtKey5.bindString(5, key1);
        updatestmtKey5.bindString(6, key2);
        updatestmtKey5.bindString(7, key3);
        updatestmtKey5.bindString(8, key4);
        updatestmtKey5.bindString(9, key5);
        updatestmtKey5.bindString(10, type);
        updatestmtKey5.execute();
    }

    /**
     * Returns matching key1-store rows wrapped with the key1 and type passed in, plus data_obj as
     * a raw string and ts; an empty array when nothing matches.
     */
    public JSONArray getNOSQLKEY1(String key1, String type) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM " + TABLE_CLOZINOSQLKEY1DATA
                + " WHERE key1= ? AND type= ?";

        c = db.rawQuery(sQuery, new String[]{key1, type});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("key1", key1);
                        object.put("type", type);
                        object.put("data_obj", c.getString(0));
                        object.put("ts", c.getLong(1));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;

    }

    /**
     * Key2 counterpart of getNOSQLKEY1: the three lookup values are echoed from the parameters,
     * not read from the row.
     */
    public JSONArray getNOSQLKEY2(String key1, String key2, String type) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM " + TABLE_CLOZINOSQLKEY2DATA
                + " WHERE key1= ? AND key2= ?"
                + " AND type= ?";

        c = db.rawQuery(sQuery, new String[]{key1, key2, type});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("key1", key1);
                        object.put("key2", key2);
                        object.put("type", type);
                        object.put("data_obj", c.getString(0));
                        object.put("ts", c.getLong(1));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;

    }

    /**
     * Key3 counterpart: keys and type are echoed from the parameters, data_obj stays an unparsed
     * string.
     */
    public JSONArray getNOSQLKEY3(String key1, String key2, String key3, String type) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM " + TABLE_CLOZINOSQLKEY3DATA
                + " WHERE key1= ? AND key2= ?"
                + " AND key3= ? AND type= ?";

        c = db.rawQuery(sQuery, new String[]{key1, key2, key3, type});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("key1", key1);
                        object.put("key2", key2);
                        object.put("key3", key3);
                        object.put("type", type);
                        object.put("data_obj", c.getString(0));
                        object.put("ts", c.getLong(1));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;

    }

    /**
     * Key4 counterpart with the same output shape.
     */
    public JSONArray getNOSQLKEY4(String key1, String key2, String key3,
                                  String key4, String type) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM " + TABLE_CLOZINOSQLKEY4DATA
                + " WHERE key1= ? AND key2= ?"
                + " AND key3= ? AND key4= ? AND type= ?";

        c = db.rawQuery(sQuery, new String[]{key1, key2, key3, key4, type});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("key1", key1);
                        object.put("key2", key2);
                        object.put("key3", key3);
                        object.put("key4", key4);
                        object.put("type", type);
                        object.put("data_obj", c.getString(0));
                        object.put("ts", c.getLong(1));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;

    }

    /**
     * Key5 counterpart with the same output shape.
     */
    public JSONArray getNOSQLKEY5(String key1, String key2, String key3,
                                  String key4, String key5, String type) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM " + TABLE_CLOZINOSQLKEY5DATA
                + " WHERE key1= ? AND key2= ?"
                + " AND key3= ? AND key4= ?"
                + " AND key5= ? AND type= ?";

        c = db.rawQuery(sQuery, new String[]{key1, key2, key3, key4, key5, type});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("key1", key1);
                        object.put("key2", key2);
                        object.put("key3", key3);
                        object.put("key4", key4);
                        object.put("key5", key5);
                        object.put("type", type);
                        object.put("data_obj", c.getString(0));
                        object.put("ts", c.getLong(1));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;

    }

    /**
     * mastrID and ts are boxed Long values unboxed for bindLong, so a null throws
     * NullPointerException before anything is written. Returns the new SEARCH_ID or -1.
     */
    public long insertNOSQLSrchMstr(String search_name, String search_vlue, Long mastrID, String mastr_table, String type, Long ts) {
        insertStmtSrchMstr.bindString(1, search_name);
        insertStmtSrchMstr.bindString(2, search_vlue);
        insertStmtSrchMstr.bindLong(3, mastrID);
        insertStmtSrchMstr.bindString(4, mastr_table);
        insertStmtSrchMstr.bindString(5, type);
        insertStmtSrchMstr.bindLong(6, ts);
        return insertStmtSrchMstr.executeInsert();
    }

    /**
     * Binds the three new values first and the search_name and search_vlue pair last, matching the
     * SQL; a mastrID of null throws while unboxing.
     */
    public void updateNOSQLSrchMstr(Long mastrID, String mastr_table, String type, String search_name, String search_vlue) {
        updatestmtSrchMstr.bindLong(1, mastrID);
        updatestmtSrchMstr.bindString(2, mastr_table);
        updatestmtSrchMstr.bindString(3, type);
        updatestmtSrchMstr.bindString(4, search_name);
        updatestmtSrchMstr.bindString(5, search_vlue);
        updatestmtSrchMstr.execute();
    }

    /**
     * Lists each entry stored under search_name, with its value, mastr_id, mastr_table and type;
     * an empty array when the name is unknown.
     */
    public JSONArray getNOSQLSrchMstr(String search_name) {
        JSONArray jArry = new JSONArray();
        Cursor c = null;
        String sQuery = "select search_vlue,mastr_id,mastr_table,type FROM " + TABLE_CLOZINOSQLSRCHMSTR
                + " WHERE search_name= ?";

        c = db.rawQuery(sQuery, new String[]{search_name});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("search_name", search_name);
                        object.put("search_vlue", c.getString(0));
                        object.put("mastr_id", c.getLong(1));
                        object.put("mastr_table", c.getString(2));
                        object.put("type", c.getString(3));
                        jArry.put(object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return jArry;

    }

    /**
     * Same query as getNOSQLSrchMstr but keyed by search_vlue; if two rows share a search_vlue,
     * the one read later replaces the earlier in the map. The value objects leave out search_vlue
     * because it is the map key.
     */
    public HashMap<String, JSONObject> getNOSQLSrchMstrMap(String search_name) {
        HashMap<String, JSONObject> retMap = new HashMap<>();
        Cursor c = null;
        String sQuery = "select search_vlue,mastr_id,mastr_table,type FROM " + TABLE_CLOZINOSQLSRCHMSTR
                + " WHERE search_name= ?";

        c = db.rawQuery(sQuery, new String[]{search_name});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        JSONObject object = new JSONObject();
                        object.put("search_name", search_name);
                        object.put("mastr_id", c.getLong(1));
                        object.put("mastr_table", c.getString(2));
                        object.put("type", c.getString(3));
                        retMap.put(c.getString(0), object);
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return retMap;

    }

    /**
     * Parses each data_obj of the given type and converts it with CloZiUtil.toMap. A row whose
     * JSON fails to parse ends the loop through the outer catch, and the maps built before it are
     * returned.
     */
    public ArrayList<HashMap<String, String>> getNOSQLKEY1AllMapArry(String type) {
        ArrayList<HashMap<String, String>> maplist = new ArrayList<>();
        Cursor c = null;
        String sQuery = "select key1,data_obj,ts FROM " + TABLE_CLOZINOSQLKEY1DATA + " WHERE   type= ?";

        c = db.rawQuery(sQuery, new String[]{type});
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        maplist.add(CloZiUtil.toMap(new JSONObject(c.getString(1))));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return maplist;

    }

    /**
     * Returns the distinct values of one column in a keyed store, filtered by equality on each key
     * of CnddtnsJobj. The alias key1 to key5 picks the table case-insensitively, and any other
     * alias returns an empty array. column and the condition keys go into the SQL text as written,
     * so they must name columns of that table; only the condition values are bound.
     */
    public JSONArray getNOSQLDataDynDistinctQry(String tablename, String column, JSONObject CnddtnsJobj) {
        JSONArray tArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return tArry;
        }

        String sQuery = "select DISTINCT " + column + " FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        // Builds col = ? terms joined by AND in the JSONObject's key order and adds each value to
        // args in that same order; for example conditions type t and key1 k give type = ? AND key1
        // = ? with args t and k.
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                // Values are converted with toString, so a number 5 is bound as the text 5 and a
                // nested object as its JSON text.
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no conditions the WHERE clause is left out and the distinct values of the whole
        // table are returned.
        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        // toArray(new String[0]) hands over the bound values in placeholder order; an empty list
        // binds nothing.
        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(c.getString(0));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tArry;
    }

    /**
     * Upserts a search entry by its search_name and search_vlue pair: an existing row is
     * re-pointed through updateNOSQLSrchMstr and its SEARCH_ID returned; otherwise a row is
     * inserted with the current time as ts and its new id returned. -1 comes back if anything
     * throws. This overload takes a boxed Long and is chosen when the caller passes a Long object.
     */
    public long insertSrchMstr(Long mastrID, String mastr_table, String type, String search_name, String search_vlue) {
        Cursor c = null;
        long ret = -1;
        try {

            String sQuery = "SELECT SEARCH_ID FROM " + TABLE_CLOZINOSQLSRCHMSTR + " WHERE search_name = ?"
                    + " AND search_vlue= ?";

            c = db.rawQuery(sQuery, new String[]{search_name, search_vlue});
            // ts is taken before the branch but used only by the insert branch, so an update keeps
            // the row's first ts.
            long ts = new Date().getTime();
            if (c.moveToFirst()) {
                ret = c.getLong(0);
                updateNOSQLSrchMstr(mastrID, mastr_table, type, search_name, search_vlue);
            } else {

                ret = insertNOSQLSrchMstr(search_name, search_vlue, mastrID, mastr_table, type, ts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Primitive-long overload with the same steps; Java picks it for a long argument, and the
     * value is boxed when passed on to updateNOSQLSrchMstr and insertNOSQLSrchMstr.
     */
    public long insertSrchMstr(long mastrID, String mastr_table, String type, String search_name, String search_vlue) {
        Cursor c = null;
        long ret = -1;
        try {

            String sQuery = "SELECT SEARCH_ID FROM " + TABLE_CLOZINOSQLSRCHMSTR + " WHERE search_name = ?"
                    + " AND search_vlue= ?";

            c = db.rawQuery(sQuery, new String[]{search_name, search_vlue});
            long ts = new Date().getTime();
            if (c.moveToFirst()) {
                ret = c.getLong(0);
                updateNOSQLSrchMstr(mastrID, mastr_table, type, search_name, search_vlue);
            } else {

                ret = insertNOSQLSrchMstr(search_name, search_vlue, mastrID, mastr_table, type, ts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Fetches the key1-store row whose key_ID equals the given id and parses its data_obj; returns
     * null when no row matches or parsing fails. The id is a long, so concatenating it into the
     * SQL yields a plain number.
     */
    public JSONObject getNOSQLKEY1forMaterID(long materlID) {
        JSONObject retObj = null;
        Cursor c = null;
        String sQuery = "select data_obj FROM " + TABLE_CLOZINOSQLKEY1DATA
                + " WHERE key_ID= " + materlID;

        c = db.rawQuery(sQuery, null);
        try {
            if (c != null) {

                if (c.moveToFirst()) {

                    retObj = new JSONObject(c.getString(0));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return retObj;

    }

    /**
     * Like getNOSQLKEY1forMaterID but for any store alias key1 to key5, and it returns an empty
     * JSONObject rather than null when the alias is unknown, no row matches or parsing fails.
     */
    public JSONObject getNOSQLData4MaterID(long materlID, String table) {
        JSONObject retObj = new JSONObject();
        Cursor c = null;
        String tableName = null;
        if (table.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (table.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (table.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (table.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (table.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return retObj;
        }

        String sQuery = "select data_obj FROM " + tableName
                + " WHERE key_ID= " + materlID;

        c = db.rawQuery(sQuery, null);
        try {
            if (c != null) {

                if (c.moveToFirst()) {

                    retObj = new JSONObject(c.getString(0));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return retObj;

    }

    /**
     * Key1-store counterpart of getNOSQLKEY2Obj; the table name is written literally and equals
     * TABLE_CLOZINOSQLKEY1DATA. Returns the first matching data_obj parsed, or an empty object
     * when none matches or parsing fails.
     */
    public JSONObject getNOSQLKEY1Obj(String key1, String type) {
        JSONObject object = new JSONObject();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM tblclozinosqlkey1data"
                + " WHERE key1= ? AND type= ?";
        c = db.rawQuery(sQuery, new String[]{key1, type});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    object = new JSONObject(c.getString(0));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return object;

    }

    /**
     * Parses each key2-store row for this key1 and type, across all key2 values, into a map
     * through CloZiUtil.toMap; a parse failure ends the loop with the maps read so far.
     */
    public ArrayList<HashMap<String, String>> getNOSQLKEY2MapArry(String key1, String type) {
        ArrayList<HashMap<String, String>> maplist = new ArrayList<>();
        Cursor c = null;
        String sQuery = "select data_obj,ts FROM tblclozinosqlkey2data"
                + " WHERE key1= ? AND type= ?";
        c = db.rawQuery(sQuery, new String[]{key1, type});
        try {
            if (c != null) {

                if (c.moveToFirst()) {
                    do {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap = CloZiUtil.toMap(new JSONObject(c.getString(0)));
                        maplist.add(dataMap);
                    } while (c.moveToNext());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return maplist;

    }

    /**
     * Equality-filtered query on a keyed store chosen by alias, returning each matching data_obj
     * converted to a map; an unknown alias or no match gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getNOSQLDataDynQryArryList(String tablename, JSONObject CnddtnsJobj) {
        ArrayList<HashMap<String, String>> maplist = new ArrayList<>();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return maplist;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap = CloZiUtil.toMap(new JSONObject(c.getString(0)));
                        maplist.add(dataMap);
                    } while (c.moveToNext());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return maplist;

    }

    /**
     * Adds comparison filters to the equality filters: each tsArry item gives key, operator and
     * val, written into the SQL as key operator val. val is read with getLong, so it must be
     * numeric, and the number becomes part of the SQL text rather than a bound argument; for
     * example key upddts, operator > and val 1000 adds upddts > 1000.
     */
    public ArrayList<HashMap<String, String>> getNOSQLDataDynQryWthTSArryList(String tablename, JSONObject CnddtnsJobj, JSONArray tsArry) {
        ArrayList<HashMap<String, String>> maplist = new ArrayList<>();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return maplist;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        String sQueryJObj = "";
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The comparison terms are joined with AND among themselves and then attached after the
        // equality terms with AND, or stand alone when there are no equality terms.
        if (tsArry != null && tsArry.length() > 0) {
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < tsArry.length(); i++) {
                try {
                    jobj = tsArry.getJSONObject(i);
                    sQueryJObj += jobj.getString("key") + " " + " " + jobj.getString("operator") + " " + " " + jobj.getLong("val");
                    if (i < tsArry.length() - 1) {
                        sQueryJObj += " AND ";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sQueryParams.trim().length() > 0) {
                sQueryParams += (" AND " + sQueryJObj);
            } else {
                sQueryParams = (sQueryJObj);
            }

        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap = CloZiUtil.toMap(new JSONObject(c.getString(0)));
                        maplist.add(dataMap);
                    } while (c.moveToNext());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return maplist;

    }

    /**
     * Static and synchronized, so concurrent calls to it and to getLocationDataDynQryWthTSjArry
     * serialise on the DBUtilities class object, not on sync. It binds each comparison value as a
     * ? argument and returns parsed JSONObjects newest update first. It needs the static
     * connection to be open, and the query runs outside the try, so a failure there reaches the
     * caller.
     */
    synchronized public static JSONArray getNOSQLDataDynQryWthTSjArry(String tablename, JSONObject CnddtnsJobj, JSONArray tsArry) {
        JSONArray retJArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return retJArry;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        String sQueryJObj = "";
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tsArry != null && tsArry.length() > 0) {
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < tsArry.length(); i++) {
                try {
                    jobj = tsArry.getJSONObject(i);
                    // The operator is inserted as text and the value bound after the equality
                    // arguments, keeping args in placeholder order. The bound value is text;
                    // against an INTEGER column such as upddts SQLite applies the column's numeric
                    // affinity, so 1000 given as a string compares as the number 1000.
                    String condition = jobj.getString("key") + " " + " " + jobj.getString("operator") + "  ?";
                    String val = jobj.getString("val");
                    sQueryJObj += condition;
                    args.add(val);
                    if (i < tsArry.length() - 1) {
                        sQueryJObj += " AND ";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sQueryParams.trim().length() > 0) {
                sQueryParams += (" AND " + sQueryJObj);
            } else {
                sQueryParams = (sQueryJObj);
            }

        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE " + sQueryParams;
        }

        // Newest updates first; rows with equal upddts come back in no defined order.
        sQuery = sQuery + " ORDER BY upddts DESC";
        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        JSONObject jobj = new JSONObject(c.getString(0));
                        retJArry.put(jobj);
                    } while (c.moveToNext());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return retJArry;

    }

    /**
     * Builds and runs the same query as getNOSQLDataDynQryWthTSjArry, with bound comparisons and
     * newest-first order, as an instance method that takes no class lock.
     */
    public JSONArray getNOSQLDataDynQryWthTSjArryNoRepeat(String tablename, JSONObject CnddtnsJobj, JSONArray tsArry) {
        JSONArray retJArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return retJArry;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        String sQueryJObj = "";
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tsArry != null && tsArry.length() > 0) {
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < tsArry.length(); i++) {
                try {
                    jobj = tsArry.getJSONObject(i);
                    String condition = jobj.getString("key") + " " + " " + jobj.getString("operator") + "  ?";
                    String val = jobj.getString("val");
                    sQueryJObj += condition;
                    args.add(val);
                    if (i < tsArry.length() - 1) {
                        sQueryJObj += " AND ";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sQueryParams.trim().length() > 0) {
                sQueryParams += (" AND " + sQueryJObj);
            } else {
                sQueryParams = (sQueryJObj);
            }

        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE " + sQueryParams;
        }

        sQuery = sQuery + " ORDER BY upddts DESC";
        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        JSONObject jobj = new JSONObject(c.getString(0));
                        retJArry.put(jobj);
                    } while (c.moveToNext());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return retJArry;

    }

    /**
     * Upserts one key1-store row keyed by key1 and type under the shared lock. The status column
     * comes from CloZiUtil.getjObjFieldStr on the _sta field with ACT passed as the default. The
     * current time goes into ts and upddts on insert and into upddts on update, while the caller's
     * ts is stored as qry_ts. Returns the existing key_ID or the new row id, or -1 if anything
     * throws.
     */
    public long insertKey1NameValue(String key1, String type, JSONObject jObj, long ts) {
        Cursor c = null;
        long result = -1;
        try {

            String sta = CloZiUtil.getjObjFieldStr(jObj, "_sta", "ACT");
            String sQuery = "SELECT key_ID FROM " + TABLE_CLOZINOSQLKEY1DATA + " WHERE key1 = ?"
                    + " AND type= ?";

            synchronized (sync) {
                c = db.rawQuery(sQuery, new String[]{key1, type});
                // Worked example: a first call at time 5000 with ts 42 stores ts 5000, upddts 5000
                // and qry_ts 42; a second call at 9000 with ts 43 sets upddts to 9000 and qry_ts
                // to 43 while ts stays 5000.
                long upddts = new Date().getTime();
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                    // Concatenating with an empty string calls JSONObject.toString, so the object
                    // is stored as its JSON text.
                    updateNOSQLKey1(jObj + "", upddts, key1, type, ts, sta);
                } else {
                    result = insertNOSQLKey1(key1, type, jObj + "", upddts, sta, ts);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Same upsert for the key2 store, keyed by key1, key2 and type, with the same timestamp and
     * status handling.
     */
    public long insertKey2NameValue(String key1, String key2, String type, JSONObject jObj, long ts) {
        Cursor c = null;
        long result = -1;
        try {

            String sta = CloZiUtil.getjObjFieldStr(jObj, "_sta", "ACT");
            String sQuery = "SELECT key_ID FROM " + TABLE_CLOZINOSQLKEY2DATA + " WHERE key1 = ?"
                    + " AND key2= ? AND type= ?";
            synchronized (sync) {
                c = db.rawQuery(sQuery, new String[]{key1, key2, type});
                long upddts = new Date().getTime();
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                    updateNOSQLKey2(jObj + "", upddts, key1, key2, type, ts, sta);
                } else {
                    result = insertNOSQLKey2(key1, key2, type, jObj + "", upddts, sta, ts);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Same upsert for the key3 store, keyed by three keys and type.
     */
    public long insertKey3NameValue(String key1, String key2, String key3, String type, JSONObject jObj, long ts) {
        Cursor c = null;
        long result = -1;
        try {

            String sta = CloZiUtil.getjObjFieldStr(jObj, "_sta", "ACT");
            String sQuery = "SELECT key_ID FROM " + TABLE_CLOZINOSQLKEY3DATA + " WHERE key1 = ?"
                    + " AND key2= ? AND key3= ? AND type= ?";
            synchronized (sync) {
                c = db.rawQuery(sQuery, new String[]{key1, key2, key3, type});
                long upddts = new Date().getTime();
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                    updateNOSQLKey3(jObj + "", upddts, key1, key2, key3, type, ts, sta);
                } else {
                    result = insertNOSQLKey3(key1, key2, key3, type, jObj + "", upddts, sta, ts);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Same upsert for the key4 store, keyed by four keys and type.
     */
    public long insertKey4NameValue(String key1, String key2, String key3, String key4, String type, JSONObject jObj, long ts) {
        Cursor c = null;
        long result = -1;
        try {

            String sta = CloZiUtil.getjObjFieldStr(jObj, "_sta", "ACT");
            String sQuery = "SELECT key_ID FROM " + TABLE_CLOZINOSQLKEY4DATA + " WHERE key1 = ?"
                    + " AND key2= ? AND key3= ?"
                    + " AND key4= ? AND type= ?";

            synchronized (sync) {
                c = db.rawQuery(sQuery, new String[]{key1, key2, key3, key4, type});
                long upddts = new Date().getTime();
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                    updateNOSQLKey4(jObj + "", upddts, key1, key2, key3, key4, type, ts, sta);
                } else {
                    result = insertNOSQLKey4(key1, key2, key3, key4, type, jObj + "", upddts, sta, ts);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Same upsert for the key5 store, keyed by five keys and type.
     */
    public long insertKey5NameValue(String key1, String key2, String key3, String key4, String key5, String type, JSONObject jObj, long ts) {
        Cursor c = null;
        long result = -1;
        try {

            String sta = CloZiUtil.getjObjFieldStr(jObj, "_sta", "ACT");
            String sQuery = "SELECT key_ID FROM " + TABLE_CLOZINOSQLKEY5DATA + " WHERE key1 = ?"
                    + " AND key2= ? AND key3= ?"
                    + " AND key4= ? AND key5= ? AND type= ?";
            synchronized (sync) {
                c = db.rawQuery(sQuery, new String[]{key1, key2, key3, key4, key5, type});
                long upddts = new Date().getTime();
                if (c.moveToFirst()) {
                    result = c.getLong(0);
                    updateNOSQLKey5(jObj + "", upddts, key1, key2, key3, key4, key5, type, ts, sta);
                } else {
                    result = insertNOSQLKey5(key1, key2, key3, key4, key5, type, jObj + "", upddts, sta, ts);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }


    /**
     * Counts rows matched by the equality filters by running the full select and reading the
     * cursor's row count; returns 0 for an unknown alias, no match, or a failure while reading.
     */
    public long getNOSQLDataDynQryCount(String tablename, JSONObject CnddtnsJobj) {
        long lCount = 0;
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return lCount;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    // getCount is read only after moveToFirst succeeds, which leaves lCount at 0
                    // for an empty result.
                    lCount = c.getCount();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return lCount;

    }

    /**
     * Count counterpart of getNOSQLDataDynQryWthTSjArry's filtering: comparison values are bound
     * as ? arguments after the equality values.
     */
    public long getNOSQLDataDynQryCountTSArray(String tablename, JSONObject CnddtnsJObj, JSONArray tsArry) {
        long lCount = 0;
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return lCount;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        String sQueryJObj = "";

        Iterator<?> keys = CnddtnsJObj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJObj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tsArry != null && tsArry.length() > 0) {
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < tsArry.length(); i++) {
                try {
                    jobj = tsArry.getJSONObject(i);
                    String condition = jobj.getString("key") + " " + " " + jobj.getString("operator") + "  ?";
                    String val = jobj.getString("val");
                    sQueryJObj += condition;
                    args.add(val);
                    if (i < tsArry.length() - 1) {
                        sQueryJObj += " AND ";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sQueryParams.trim().length() > 0) {
                sQueryParams += (" AND " + sQueryJObj);
            } else {
                sQueryParams = (sQueryJObj);
            }

        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE " + sQueryParams;
        }

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    lCount = c.getCount();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return lCount;

    }

    /**
     * Count counterpart of getNOSQLDataDynQryWthTSArryList's filtering: comparison values are read
     * with getLong and written into the SQL text.
     */
    public long getNOSQLDataDynQryWthTSCount(String tablename, JSONObject CnddtnsJObj, JSONArray tsArry) {
        long lCount = 0;
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return lCount;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        String sQueryJObj = "";

        Iterator<?> keys = CnddtnsJObj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJObj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tsArry != null && tsArry.length() > 0) {
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < tsArry.length(); i++) {
                try {
                    jobj = tsArry.getJSONObject(i);
                    sQueryJObj += jobj.getString("key") + " " + " " + jobj.getString("operator") + " " + " " + jobj.getLong("val");
                    if (i < tsArry.length() - 1) {
                        sQueryJObj += " AND ";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sQueryParams.trim().length() > 0) {
                sQueryParams += (" AND " + sQueryJObj);
            } else {
                sQueryParams = (sQueryJObj);
            }

        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }


        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    lCount = c.getCount();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return lCount;

    }

    /**
     * Adds OR groups to the equality filters: each key of inCnddtnsJObj names a column whose
     * JSONArray of values becomes ( col = ? OR col = ? ... ), and the groups are joined by AND.
     * For example equality type t with in-list key2 [a, b] yields type = ? AND ( key2 = ? OR key2
     * = ? ) with args t, a, b.
     */
    public ArrayList<HashMap<String, String>> getNOSQLDataDynQryArryListINQry(String tablename, JSONObject CnddtnsJobj, JSONObject inCnddtnsJObj) {
        ArrayList<HashMap<String, String>> maplist = new ArrayList<>();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return maplist;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sQueryInParams = "";
        // Equality arguments were added first and the group arguments follow, matching their order
        // in the SQL text, where the equality clause comes first.
        keys = inCnddtnsJObj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                JSONArray jArry = CloZiUtil.getjObjFieldjArry(inCnddtnsJObj, key);
                if (jArry.length() > 0) {
                    sQueryInParams += " ( ";
                }
                for (int j = 0; j < jArry.length(); j++) {
                    // getString coerces numbers to text, so an array [1, 2] binds 1 and 2 as
                    // strings.
                    String value = jArry.getString(j);
                    sQueryInParams = sQueryInParams + " " + key + " = ? ";
                    args.add(value);
                    if (j < jArry.length() - 1) {
                        sQueryInParams = sQueryInParams + " OR ";
                    }
                }
                if (jArry.length() > 0) {
                    sQueryInParams += " ) ";
                }

                if (keys.hasNext()) {
                    sQueryInParams = sQueryInParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The groups are attached after the equality clause with AND, or form the WHERE clause
        // alone when there are no equality filters.
        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
            if (sQueryInParams.trim().length() > 0) {
                sQuery = sQuery + " AND "
                        + sQueryInParams;
            }
        } else if (sQueryInParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryInParams;
        }


        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        maplist.add(CloZiUtil.toMap(new JSONObject(c.getString(0))));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return maplist;

    }

    /**
     * Substring search over the listed columns of a keyed store: a row matches when any listed
     * column contains searchSring and its type equals type. SQLite's LIKE ignores ASCII case by
     * default and treats % and _ in the search text as wildcards. With searchCols null or empty no
     * WHERE clause is built, so every row of the table comes back regardless of type.
     */
    public ArrayList<HashMap<String, String>> getNOSQLDataDynQryArryListWithRegex(String tablename, String searchSring, String type, JSONArray searchCols) {
        ArrayList<HashMap<String, String>> maplist = new ArrayList<>();
        Cursor c = null;
        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        JSONObject jobj = new JSONObject();

        if (searchCols != null && searchCols.length() > 0) {
            // one LIKE condition per listed column, joined with OR
            sQueryParams = "(";
            for (int i = 0; i < searchCols.length(); i++) {
                try {
                    sQueryParams += searchCols.getString(i) + " like '%' || ? || '%' ";
                    args.add(searchSring);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (i < searchCols.length() - 1) {
                    sQueryParams += "OR ";
                }
            }

            // For example columns key1 and key2 with text ab and type t give (key1 like '%' || ?
            // || '%' OR key2 like '%' || ? || '%' ) AND type = ? with args ab, ab, t.
            sQueryParams += " ) AND ";
            sQueryParams += " type = ?";
            args.add(type);
        }

        // The alias is checked after the clause is built; an unknown alias still returns an empty
        // list before any query runs.
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return maplist;
        }

        String sQuery = "select data_obj FROM " + tableName;

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;

        }

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        maplist.add(CloZiUtil.toMap(new JSONObject(c.getString(0))));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return maplist;

    }

    /**
     * Deletes rows with this setting name through the compiled statement; a null key makes
     * bindString throw, which is caught and printed like any other failure.
     */
    public void deleteSettingsKey(String key) {
        try {
            deleteStmtSettingsKey.bindString(1, key);
            deleteStmtSettingsKey.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes key2-store rows matching all three values; errors, including a null argument, are
     * printed and swallowed.
     */
    public void deleteNoSqlKey2(String key1, String key2, String type) {
        try {
            deleteStmtNosqlKey2.bindString(1, key1);
            deleteStmtNosqlKey2.bindString(2, key2);
            deleteStmtNosqlKey2.bindString(3, type);
            deleteStmtNosqlKey2.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getValue4Key but as an instance method that returns an empty string instead
     * of null when the name is absent or the query fails.
     */
    public String getValue4KeyString(String setting_name) {
        String value = "";
        Cursor c = null;
        try {
            String sQuery = "SELECT setting_value FROM  " + TABLE_SETTING
                    + " where setting_name=?";
            c = db.rawQuery(sQuery, new String[]{setting_name});
            if (c.moveToFirst()) {
                value = c.getString(0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return value;
    }

    /**
     * @brief Read Setting Value For Key
     * @param setting_name
     * @return
     */
    public String getValue4KeyWithStatus(String setting_name, String status) {
        // Returns null unless a row matches both name and status; same query as
        // getValue4KeyStatus.
        String value = null;
        Cursor c = null;
        try {
            String sQuery = "SELECT setting_value FROM  " + TABLE_SETTING
                    + " where setting_name=?  " +
                    "AND status=?";
            c = db.rawQuery(sQuery, new String[]{setting_name, status});
            if (c.moveToFirst()) {
                value = c.getString(0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return value;
    }

    /**
     * @brief Read All Objects for TbaleName and Search String
     * @param tablename
     * @param CnddtnsJobj
     * @param orderBy
     * @param sort
     * @return
     */
    public JSONArray getNOSQLDataDynQry(String tablename, JSONObject CnddtnsJobj, String orderBy, String sort) {
        // Substring filter version: each condition key must contain its value through LIKE '%' ||
        // ? || '%', and the clauses are ANDed. orderBy is appended as SQL text when non-blank, and
        // sort, such as ASC or DESC, only when orderBy is present. Returns parsed data_obj
        // objects.
        JSONArray tArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return tArry;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " like '%' || ? || '%' ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sQuery += " ORDER BY " + orderBy;
            if (sort != null && !sort.trim().isEmpty()) {
                sQuery += " " + sort;
            }
        }

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(new JSONObject(c.getString(0)));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tArry;
    }

    /**
     * Exact-match filter ordered newest update first; returns parsed data_obj objects, or an empty
     * array for an unknown alias or no match.
     */
    public JSONArray getNOSQLDataDynQryWithSort(String tablename, JSONObject CnddtnsJobj) {
        JSONArray tArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return tArry;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        sQuery += " ORDER BY upddts DESC";

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(new JSONObject(c.getString(0)));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tArry;
    }

    /**
     * Exact-match filter with optional ordering and row limit. ORDER BY is added only when both
     * orderBy and sort are non-empty, and LIMIT only when lmt is above 0, so 0 or a negative lmt
     * returns all matches. Without ordering, which rows the limit keeps is left to SQLite.
     */
    public JSONArray getNOSQLDataDynQryOrderByNLimit(String tablename, JSONObject CnddtnsJobj, String orderBy, String sort, int lmt) {
        JSONArray tArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return tArry;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        if (orderBy != null && sort != null && !orderBy.isEmpty() && !sort.isEmpty()) {
            sQuery += " ORDER BY " + orderBy + " " + sort;
        }

        if (lmt > 0) {
            // lmt is an int, so concatenation writes a plain number; for example lmt 20 appends
            // LIMIT 20.
            sQuery += " LIMIT " + lmt;
        }
        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(new JSONObject(c.getString(0)));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tArry;
    }

    /**
     * Same as getNOSQLDataDynQryOrderByNLimit except that each condition is a substring match
     * through LIKE, which ignores ASCII case.
     */
    public JSONArray getNOSQLDataDynQryOrderByNLimitTextSearch(String tablename, JSONObject CnddtnsJobj, String orderBy, String sort, int lmt) {
        JSONArray tArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return tArry;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + "  LIKE  '%' || ? || '%'  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        if (orderBy != null && sort != null && !orderBy.isEmpty() && !sort.isEmpty()) {
            sQuery += " ORDER BY " + orderBy + " " + sort;
        }

        if (lmt > 0) {
            sQuery += " LIMIT " + lmt;
        }
        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(new JSONObject(c.getString(0)));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tArry;
    }

    /**
     * Exact-match filter with an optional row cap and no ordering; lmt of 0 or less returns all
     * matches.
     */
    public JSONArray getNOSQLDataDynQryLimit(String tablename, JSONObject CnddtnsJobj, int lmt) {
        JSONArray tArry = new JSONArray();
        Cursor c = null;
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return tArry;
        }

        String sQuery = "select data_obj FROM " + tableName;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            sQuery = sQuery + " WHERE "
                    + sQueryParams;
        }

        if (lmt > 0) {
            sQuery += " LIMIT " + lmt;
        }

        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(new JSONObject(c.getString(0)));
                    } while (c.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tArry;
    }

    /**
     * Deletes the rows of a keyed store that match every condition. With no conditions nothing is
     * deleted, since the delete call is skipped rather than run with a null where clause that
     * would empty the table. Returns a new empty JSONArray in each path.
     */
    public JSONArray deleteNOSQLDataDynQry(String tablename, JSONObject CnddtnsJobj) {
        JSONArray tArry = new JSONArray();
        String tableName = null;
        if (tablename.equalsIgnoreCase("key1")) {
            tableName = TABLE_CLOZINOSQLKEY1DATA;
        } else if (tablename.equalsIgnoreCase("key2")) {
            tableName = TABLE_CLOZINOSQLKEY2DATA;
        } else if (tablename.equalsIgnoreCase("key3")) {
            tableName = TABLE_CLOZINOSQLKEY3DATA;
        } else if (tablename.equalsIgnoreCase("key4")) {
            tableName = TABLE_CLOZINOSQLKEY4DATA;
        } else if (tablename.equalsIgnoreCase("key5")) {
            tableName = TABLE_CLOZINOSQLKEY5DATA;
        }

        if (tableName == null) {
            return tArry;
        }

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sQueryParams.trim().length() > 0) {
            db.delete(tableName, sQueryParams, args.toArray(new String[0]));
        }

        return tArry;
    }

    /**
     * lat and lon are boxed Double values unboxed for bindDouble, so a null throws
     * NullPointerException; timeStamp fills both ts and upddts. Returns the new row id or -1.
     */
    public long inserLocaData(Double lat, Double lon, String masrtId, String type, String jObjStr, long timeStamp, String status, long qry_ts) {
        insertstmtloc.bindDouble(1, lat);
        insertstmtloc.bindDouble(2, lon);
        insertstmtloc.bindString(3, masrtId);
        insertstmtloc.bindString(4, type);
        insertstmtloc.bindString(5, jObjStr);
        insertstmtloc.bindLong(6, timeStamp);
        insertstmtloc.bindLong(7, timeStamp);
        insertstmtloc.bindString(8, status);
        insertstmtloc.bindLong(9, qry_ts);
        return insertstmtloc.executeInsert();
    }

    /**
     * Rewrites coordinates, data and status of the location rows for a master_id and type,
     * stamping upddts with timeStamp; ts and qry_ts keep their stored values, and an unmatched
     * pair changes nothing.
     */
    public void updateLocation(Double lat, Double lon, String masrtId, String type, String jobjStr,
                               long timeStamp, String status) {
        updateStmtLoc.bindDouble(1, lat);
        updateStmtLoc.bindDouble(2, lon);
        updateStmtLoc.bindString(3, jobjStr);
        updateStmtLoc.bindLong(4, timeStamp);
        updateStmtLoc.bindString(5, status);
        updateStmtLoc.bindString(6, masrtId);
        updateStmtLoc.bindString(7, type);
        updateStmtLoc.execute();
    }

    /**
     * Filters the location table with equality conditions plus bound comparisons from tsArry, in
     * the same form as getNOSQLDataDynQryWthTSjArry, and returns parsed data_obj objects newest
     * update first. Static and synchronized on the class, and it needs the static connection to be
     * open.
     */
    synchronized public static JSONArray getLocationDataDynQryWthTSjArry(JSONObject CnddtnsJobj, JSONArray tsArry) {
        JSONArray retJArry = new JSONArray();
        Cursor c = null;

        String sQuery = "select data_obj FROM " + TABLE_CLOZILOCDATA;

        String sQueryParams = "";
        ArrayList<String> args = new ArrayList<>();
        String sQueryJObj = "";
        Iterator<?> keys = CnddtnsJobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = CnddtnsJobj.get(key).toString();
                sQueryParams = sQueryParams + key + " = ?  ";
                args.add(value);
                if (keys.hasNext()) {
                    sQueryParams = sQueryParams + " AND ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tsArry != null && tsArry.length() > 0) {
            JSONObject jobj = new JSONObject();
            for (int i = 0; i < tsArry.length(); i++) {
                try {
                    jobj = tsArry.getJSONObject(i);
                    String condition = jobj.getString("key") + " " + " " + jobj.getString("operator") + "  ?";
                    String val = jobj.getString("val");
                    sQueryJObj += condition;
                    args.add(val);
                    if (i < tsArry.length() - 1) {
                        sQueryJObj += " AND ";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (sQueryParams.trim().length() > 0) {
                sQueryParams += (" AND " + sQueryJObj);
            } else {
                sQueryParams = (sQueryJObj);
            }

        }

        if (sQueryParams.trim().length() > 0) {
            // Rebuilds the query from the base text plus the WHERE clause; the result is the same
            // text as appending to the base query.
            sQuery = "select data_obj FROM " + TABLE_CLOZILOCDATA + " WHERE " + sQueryParams;
        }

        sQuery = sQuery + " ORDER BY upddts DESC";
        c = db.rawQuery(sQuery, args.toArray(new String[0]));
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        JSONObject jobj = new JSONObject(c.getString(0));
                        retJArry.put(jobj);
                    } while (c.moveToNext());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return retJArry;

    }

    /**
     * Returns the data_obj of key1-store rows of type all_user_data that have an ACT location row
     * under the same key1, nearest first. Distance is the flat-earth approximation dLat squared
     * plus dLon squared times cos squared of the current latitude; ordering by this squared value
     * gives the same order as true distance without a square root.
     */
    public JSONArray getNearestFPO(double currentLatitude, double currentLongitude, String status) {
        JSONArray tArry = new JSONArray();

        Cursor c = null;
        String sQuery = "";

        double lattitude = currentLatitude;
        double longitude = currentLongitude;
        // cos squared of the latitude scales longitude gaps toward their ground length. At
        // latitude 60 degrees cos is 0.5 and kFactor 0.25, so a 2-degree longitude gap weighs like
        // a 1-degree latitude gap: 2 squared times 0.25 is 1.
        double kFactor = Math.pow(Math.cos(Math.toRadians(lattitude)), 2);


        String tableName1 = TABLE_CLOZINOSQLKEY1DATA;
        String tableName2 = TABLE_CLOZILOCDATA;

        // The current coordinates are doubles written into the SQL text, so SQLite evaluates the
        // expression for each joined row.
        String distanceFormulae = "((" + lattitude + " - " + tableName2 + ".lat) * ( " + lattitude + "- " + tableName2 + ".lat) + " +
                " (" + longitude + " - " + tableName2 + ".lon) * (" + longitude + " - " + tableName2 + ".lon) * " + kFactor + ")";

        // A key1 value with several ACT location rows appears once per location row, because the
        // inner join pairs each of them.
        sQuery += ("SELECT " + tableName1 + ".data_obj from " + tableName1 + " INNER JOIN " + tableName2
                + " ON " + tableName1 + ".key1=" + tableName2 + ".master_id WHERE " + tableName2 + ".status = 'ACT'"
                + " AND " + tableName1 + ".type = 'all_user_data' ");

        // Rows whose lat or lon is NULL give a NULL distance, which SQLite sorts before every
        // number in ascending order.
        sQuery += (" ORDER BY " + distanceFormulae + " ASC");

        c = db.rawQuery(sQuery, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(new JSONObject(c.getString(0)));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tArry;
    }


    /**
     * Ranks key5-store rows of type all_sales_data whose key1 equals catNm and key2 equals itemNm
     * by the distance of the location row whose master_id equals their key3, nearest first. Both
     * the key5 row and the location row must have status ACT. The distance expression and kFactor
     * work as in getNearestFPO.
     */
    public JSONArray getNearestItemList(double currentLatitude, double currentLongitude,
                                        String status, String catNm, String itemNm) {
        JSONArray tArry = new JSONArray();

        Cursor c = null;
        String sQuery = "";

        double lattitude = currentLatitude;
        double longitude = currentLongitude;
        double kFactor = Math.pow(Math.cos(Math.toRadians(lattitude)), 2);


        String tableName1 = TABLE_CLOZINOSQLKEY5DATA;
        String tableName2 = TABLE_CLOZILOCDATA;

        String distanceFormulae = "((" + lattitude + " - " + tableName2 + ".lat) * ( " +
                lattitude + "- " + tableName2 + ".lat) + " +
                " (" + longitude + " - " + tableName2 + ".lon) * (" + longitude + " - " + tableName2 + ".lon) * " +
                kFactor + ")";

        sQuery += ("SELECT " + tableName1 + ".data_obj from " + tableName1 + " INNER JOIN " + tableName2
                + " ON " + tableName1 + ".key3=" + tableName2 + ".master_id "
                + "WHERE " + tableName1 + ".status = 'ACT' AND " + tableName2 + ".status = 'ACT' "
                + "AND " + tableName1 + ".type = 'all_sales_data' AND "
                + tableName1 + ".key1  = ? AND " + tableName1 + ".key2 = ?");

        sQuery += (" ORDER BY " + distanceFormulae + " ASC");

        // catNm and itemNm are bound in the order of the two placeholders, key1 then key2.
        c = db.rawQuery(sQuery, new String[]{catNm, itemNm});
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tArry.put(new JSONObject(c.getString(0)));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return tArry;
    }

}
