/*
 * Defines and creates the app's local SQLite schema of eight tables, from a single user-profile
 * row keyed by userId to communication contacts and messages. The DAO classes build their SQL from
 * the table-name constants here, while onCreate and onUpgrade spell out the same names literally,
 * so a constant and its CREATE statement must change together. SQLiteOpenHelper calls onCreate
 * when the database file does not exist yet and onUpgrade when the stored version is lower than
 * VERSION.
 */
package com.quaronix.gbb.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Database file name passed to SQLiteOpenHelper; changing it makes the helper open a fresh,
     * empty file and run onCreate there instead of upgrading the existing database.
     */
    public static final String DBNAME = "dblocalres";
    /**
     * Schema version read when the constructor runs; it is not final, so an assignment only takes
     * effect for helpers constructed afterwards. Raising it makes SQLiteOpenHelper call onUpgrade
     * on existing databases, so onUpgrade must handle the previous value.
     */
    public static int VERSION = 2;

    /**
     * Table names used by the DAOs; each string must match the name in the CREATE statements below
     * character for character, e.g. TABLE_FIRSTPAGE_SEND is table_fistpage_send there as well.
     */
    public static final String TABLE_USER_INFO = "table_user_info";
    public static final String TABLE_FIRSTPAGE_MSGINFO = "table_firstpag_msginfo";
    public static final String TABLE_FIRSTPAGE_PIC = "table_firstpag_pic";
    public static final String TABLE_FIRSTPAGE_SEND = "table_fistpage_send";
    public static final String TABLE_FIRSTPAGE_SEND_PIC = "table_firstpag_send_pic";
    public static final String TABLE_FIND_CHARTSSEND = "table_find_chartsend";
    public static final String TABLE_COMMUNICATION_USER = "table_communication_user";
    public static final String TABLE_COMMUNICATION_MSG = "table_communication_msg";
    /**
     * Passing a null cursor factory makes queries return the default cursor type; SQLiteOpenHelper
     * opens or creates the file only when a database is first requested, not here.
     */
    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per userId. SQLite ignores the lengths in integer(n) and varchar(n), so values
        // are neither cut nor rejected for size. The column order fixes the indices the DAOs read
        // after SELECT *: userId 0, landUsername 1, landPassword 2, userType 3, and so on up to
        // city_id 19, so reordering columns breaks those reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_user_info ( " +
                "userId integer(64), landUsername varchar(255) NOT NULL," +
                "landPassword varchar(255), userType integer(10), " +
                "nickName varchar(255),realName varchar(255), " +
                "sexuality integer(2),birthday varchar(255), " +
                "portrait_url varchar(255),portrait_local_url varchar(255)," +
                "userDescription varchar(255), interest varchar(255), " +
                "school varchar(255),schoolId integer(10), " +
                " schoolDepartment varchar(255),schoolDepartId integer(10)," +
                "province varchar(255),province_id integer(10)," +
                "city varchar(255),city_id integer(10)," +
                "mobile integer(11) ,email varchar(255), " +
                "homeplace varchar(255), cerfType integer(10), " +
                "cerfNo varchar(255),  pstnNo varchar(255)," +
                "updateTime varchar(255), PRIMARY KEY (userId));");

        // Keyed by msg_id, so storing a message whose id already exists needs REPLACE or a prior
        // delete; coordinates and time are kept as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_firstpag_msginfo ( " +
                "msg_id integer(64), msg_type integer(2) ,send_user_id integer(64), " +
                "nick_name varchar(255), sexuality integer(2),relation  integer(2)," +
                "portrait_url varchar(255), school_department varchar(255), praise_sum integer(64)," +
                "comment_sum integer(64),forward_sum integer(64), content varchar(255), " +
                "lon varchar(20), lat varchar(20), address varchar(255)," +
                " label_type varchar(255) ,time varchar(20), " +
                "PRIMARY KEY (msg_id));");

        // The primary key on msg_id allows only one picture row per message; a second picture for
        // the same msg_id conflicts with the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_firstpag_pic ( " +
                "msg_id integer(64), thumbnail_url varchar(255)," +
                " thumbnail_id integer(64),image_url varchar(255)," +
                " image_id integer(64), PRIMARY KEY (msg_id));");
        
        // Same columns as the message table except sexuality, but keyed by a text uid instead of
        // msg_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_fistpage_send ( " +
                "uid varchar(255), msg_type integer(2) ,send_user_id integer(64), " +
                "nick_name varchar(255), relation  integer(2)," +
                "portrait_url varchar(255), school_department varchar(255), praise_sum integer(64)," +
                "comment_sum integer(64),forward_sum integer(64), content varchar(255), " +
                "lon varchar(20), lat varchar(20), address varchar(255)," +
                " label_type varchar(255) ,time varchar(20), " +
                "PRIMARY KEY (uid));");
        
        // Picture rows keyed by the same text uid, again at most one row per uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_firstpag_send_pic ( " +
                "uid varchar(255), thumbnail_url varchar(255)," +
                " thumbnail_id integer(64),image_url varchar(255)," +
                " image_id integer(64), PRIMARY KEY (uid));");


        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids and never
        // reuses one after deletion; no other column is unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_find_chartsend( " +
                "id integer primary key autoincrement , type integer(2), thumbnail_url varchar(255)," +
                " thumbnail_id integer(64),image_url varchar(255)," +
                " image_id integer(64));");

        // One row per contact userId carrying the latest message summary; lastMsgTime, lastMsgType
        // and type are required, and msgseq starts at 0 when an insert omits it.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_communication_user (userId integer(20) NOT NULL  PRIMARY KEY, userName varchar(32) NOT NULL,userType " +
                "integer(20) NOT NULL,sexuality integer(2),relation  integer(2)," +
                "portrait_url varchar(255), school_department varchar(255),msgCount integer(20),lastMsgContent varchar(500),lastMsgId integer(20),"
                +"lastMsgTime varchar(20) NOT NULL,lastMsgType integer(20) NOT NULL,type integer(100) NOT NULL,msgseq integer(20) default 0 NOT NULL);");

        // Composite key (msgId, receiverType): the same msgId can be stored once per receiver
        // type. msgseq, thresid and playDuration default to 0, so inserts may leave them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_communication_msg(msgId integer(20) NOT NULL, senderId integer(20) NOT NULL,receiverId varchar(500) NOT NULL,"
                +"receiverName varchar(20),receiverType integer NOT NULL,msgContent varchar(500) NOT NULL, msgType integer(20) NOT NULL,mediaUrl varchar(50),"
                +"msgTime varchar(20),localpath varchar(100),localpathsmall varchar(100),imageUrl varchar(100),thimageUrl varchar(100),resId integer(20),"
                +"msgseq integer(20) default 0 NOT NULL,thresid integer(20) default 0 NOT NULL,playDuration integer(10) default 0 NOT NULL, PRIMARY KEY(msgId,receiverType));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version-1 database is brought forward by creating the chart-send and both
        // communication tables with statements identical to onCreate's; IF NOT EXISTS keeps a
        // rerun from failing when a table is already there.
        if(oldVersion == 1){
            db.execSQL("CREATE TABLE IF NOT EXISTS table_find_chartsend( " +
                    "id integer primary key autoincrement , type integer(2), thumbnail_url varchar(255)," +
                    " thumbnail_id integer(64),image_url varchar(255)," +
                    " image_id integer(64));");

            db.execSQL("CREATE TABLE IF NOT EXISTS table_communication_user (userId integer(20) NOT NULL  PRIMARY KEY, userName varchar(32) NOT NULL,userType " +
                    "integer(20) NOT NULL,sexuality integer(2),relation  integer(2)," +
                    "portrait_url varchar(255), school_department varchar(255),msgCount integer(20),lastMsgContent varchar(500),lastMsgId integer(20),"
                    +"lastMsgTime varchar(20) NOT NULL,lastMsgType integer(20) NOT NULL,type integer(100) NOT NULL,msgseq integer(20) default 0 NOT NULL);");

            db.execSQL("CREATE TABLE IF NOT EXISTS table_communication_msg(msgId integer(20) NOT NULL, senderId integer(20) NOT NULL,receiverId varchar(500) NOT NULL,"
                    +"receiverName varchar(20),receiverType integer NOT NULL,msgContent varchar(500) NOT NULL, msgType integer(20) NOT NULL,mediaUrl varchar(50),"
                    +"msgTime varchar(20),localpath varchar(100),localpathsmall varchar(100),imageUrl varchar(100),thimageUrl varchar(100),resId integer(20),"
                    +"msgseq integer(20) default 0 NOT NULL,thresid integer(20) default 0 NOT NULL,playDuration integer(10) default 0 NOT NULL, PRIMARY KEY(msgId,receiverType));");

        }
    }

}
