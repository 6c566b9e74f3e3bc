/*
 * Reads and writes the user table through the db handle inherited from BaseDao: deleting by login
 * name or all rows, looking the stored user up with or without a login name, and updating its id
 * or password in place. Write methods are synchronized on the DAO instance, the lookups are not,
 * and each lookup closes its cursor in a finally block.
 */
package com.quaronix.gbb.dbutil;

import android.database.Cursor;

import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.bean.UserInfo;

import java.io.IOException;

public class FindDao extends BaseDao{
    public synchronized void saveUser(FirstPageMsgInfoDetail user,int len) throws IOException {


    }

    public synchronized void deleteByLandUsername(String landUsername) {
        db.execSQL("DELETE FROM "+ DBOpenHelper.TABLE_USER_INFO +" WHERE landUsername=?", new String[]{landUsername});
    }

    public synchronized void deleteall(){
        db.execSQL("DELETE FROM "+ DBOpenHelper.TABLE_USER_INFO);
    }

    /**
     * Never returns null: an empty table yields a UserInfo with default fields; otherwise login
     * name, id and type come from the first row at column indices 1, 0 and 3 of the CREATE order.
     */
    public UserInfo findByLandUsername() throws IOException {
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("SELECT * FROM "+ DBOpenHelper.TABLE_USER_INFO,null);
            UserInfo userInfo = new UserInfo();
            if (cursor.moveToNext()) {
                userInfo.landUsername = cursor.getString(1);
                userInfo.userId = cursor.getInt(0);
                userInfo.userType = cursor.getInt(3);

            }
            return userInfo;
        }finally{
            if(cursor != null)cursor.close();
        }
    }


    /**
     * Returns null when no row has this landUsername; on a match the name is copied from the
     * argument, and password, id and type are read from columns 2, 0 and 3.
     */
    public UserInfo findByLandUsername(String landUsername) throws IOException {
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("SELECT * FROM "+ DBOpenHelper.TABLE_USER_INFO
                    +" WHERE landUsername=?",new String[]{landUsername});
            UserInfo userInfo = null;
            if (cursor.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.landUsername = landUsername;
                userInfo.landPassword = cursor.getString(2);
                userInfo.userId = cursor.getInt(0);
                userInfo.userType = cursor.getInt(3);
            }
            return userInfo;
        }finally{
            if(cursor != null)cursor.close();
        }
    }

    /**
     * Only rows still holding userId 0 take the new id; rows with any other id are untouched, and
     * nothing changes when no row has 0.
     */
    public synchronized void setUserId(long userid) {
        db.execSQL("UPDATE "+ DBOpenHelper.TABLE_USER_INFO
                +" SET userId= ? WHERE userId=0", new Object[]{userid});
    }

    /**
     * Updates every row with that login name; when none matches, the statement changes nothing and
     * raises no error.
     */
    public synchronized void setNewPassword(String landUsername, String newPassword) {
        db.execSQL("UPDATE "+ DBOpenHelper.TABLE_USER_INFO
                +" SET landPassword= ? WHERE landUsername= ?", new Object[]{newPassword,landUsername});

    }
}
