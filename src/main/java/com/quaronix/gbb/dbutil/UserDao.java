/*
 * Keeps the profile of one user in table_user_info: both save methods clear the table before
 * inserting a single row, and the field setters update every row without a WHERE clause, relying
 * on that single-row state. The stored password always comes from LoginActivity.passWordSta rather
 * than from the saved object, so it must be set before a save. Lookups read columns by position,
 * tying them to the column order in DBOpenHelper's CREATE statement.
 */
package com.quaronix.gbb.dbutil;

import android.database.Cursor;
import android.text.TextUtils;

import com.quaronix.gbb.activity.LoginActivity;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.vo.BaseVo;

import java.io.IOException;

public class UserDao extends BaseDao{
    /**
     * Saves a server profile object; because deleteall runs first, REPLACE INTO never meets an
     * existing row here and the table ends with exactly one row.
     */
    public synchronized void saveUserVo(BaseVo.UserInfo user) throws IOException {
        deleteall();
        // An account with no login name but with a mobile number stores the mobile as
        // landUsername, which the table requires to be non-null; every other case uses the login
        // name.
        if(TextUtils.isEmpty(user.getLandUserName()) && !TextUtils.isEmpty(user.getMobile())){
            // The 27 placeholders line up one to one with the 27 listed columns, so adding a
            // column means adding a name, a ? and a value at the same position; portrait_local_url
            // is stored as an empty string.
            db.execSQL("REPLACE INTO " + DBOpenHelper.TABLE_USER_INFO +
                    " (userId,landUsername,landPassword, userType,nickName," +
                    "realName,sexuality,birthday,portrait_url,portrait_local_url," +
                    "userDescription,interest,school,schoolId,schoolDepartment,schoolDepartId,province," +
                    "province_id,city,city_id,mobile,email,homeplace,cerfType,cerfNo,pstnNo,updateTime" +
                    ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?)", new Object[]{user.getUserId(), user.getMobile(),
                    LoginActivity.passWordSta, user.getUserType(), user.getNickName(), user.getRealName(),
                    user.getSexuality(), user.getBirthday(), user.getPortraitUrl(), "",
                    user.getDescription(),user.getInterest(), user.getSchool(),
                    user.getSchoolId(),user.getSchoolDepartment(),
                    user.getSchoolDepartmentId(), user.getProvince(),
                    user.getProvinceId(),user.getCity(),user.getCityId(),
                    user.getMobile(),user.getEmail(), user.getHomeplace(),
                    user.getCerfType(),user.getCerfNo(),
                    user.getPstnNo(),user.getUpdateTime()});
        }else {
            db.execSQL("REPLACE INTO " + DBOpenHelper.TABLE_USER_INFO +
                    " (userId,landUsername,landPassword, userType,nickName," +
                    "realName,sexuality,birthday,portrait_url,portrait_local_url," +
                    "userDescription,interest,school,schoolId,schoolDepartment,schoolDepartId,province," +
                    "province_id,city,city_id,mobile,email,homeplace,cerfType,cerfNo,pstnNo,updateTime" +
                    ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?)", new Object[]{user.getUserId(), user.getLandUserName(),
                    LoginActivity.passWordSta, user.getUserType(), user.getNickName(),
                    user.getRealName(),user.getSexuality(), user.getBirthday(),
                    user.getPortraitUrl(), "", user.getDescription(),user.getInterest(),
                    user.getSchool(), user.getSchoolId(),user.getSchoolDepartment(),
                    user.getSchoolDepartmentId(), user.getProvince(), user.getProvinceId(),
                    user.getCity(),user.getCityId(),
                    user.getMobile(),user.getEmail(), user.getHomeplace(),
                    user.getCerfType(),user.getCerfNo(),
                    user.getPstnNo(),user.getUpdateTime()});
        }
    }

    /**
     * Saves an app-side UserInfo the same way, but every value, including portrait_local_url,
     * comes from the object's fields except the password, which again comes from
     * LoginActivity.passWordSta.
     */
    public synchronized void saveUser(UserInfo user) throws IOException {

        deleteall();
        db.execSQL("REPLACE INTO "+ DBOpenHelper.TABLE_USER_INFO
                +" (userId,landUsername,landPassword, userType,nickName," +
                "realName,sexuality,birthday,portrait_url,portrait_local_url," +
                "userDescription,interest,school,schoolId,schoolDepartment,schoolDepartId,province," +
                "province_id,city,city_id,mobile,email,homeplace,cerfType,cerfNo,pstnNo,updateTime" +
                ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?)", new Object[]{user.userId, user.landUsername,
                LoginActivity.passWordSta, user.userType, user.nickName,
                user.realName, user.sexuality, user.birthDate,
                user.portrait_url, user.portrait_local_url, user.user_description,
                user.interest, user.school, user.school_id,
                user.schoolDepart,user.schoolDepart_id,
                user.privonce, user.privonce_id,user.city, user.city_id,
                user.mobileNo, user.email, user.homePlace,
                user.cerfType, user.cerfNo,user.pstnNo,user.update_time});
    }

    public synchronized void deleteByLandUsername(String landUsername) {
        db.execSQL("DELETE FROM "+ DBOpenHelper.TABLE_USER_INFO +" WHERE landUsername=?", new String[]{landUsername});
    }

    public synchronized void deleteall(){
        db.execSQL("DELETE FROM "+ DBOpenHelper.TABLE_USER_INFO);
    }

    /**
     * Returns a non-null UserInfo: defaults when the table is empty, otherwise the first row.
     * Indices follow the CREATE order, e.g. 8 is portrait_url and 16 province; birthday (7),
     * portrait_local_url (9), interest (11) and the columns after city_id (19) are not read back.
     */
    public UserInfo findByLandUsername() throws IOException {
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("SELECT * FROM "+ DBOpenHelper.TABLE_USER_INFO,null);
            UserInfo userInfo = new UserInfo();
            if (cursor.moveToNext()) {
                userInfo.landUsername = cursor.getString(1);
                userInfo.landPassword = cursor.getString(2);
                userInfo.userId = cursor.getInt(0);
                userInfo.userType = cursor.getInt(3);
                userInfo.nickName = cursor.getString(4);
                userInfo.realName = cursor.getString(5);
                userInfo.sexuality = cursor.getInt(6);
                userInfo.portrait_url = cursor.getString(8);
                userInfo.user_description = cursor.getString(10);
                userInfo.school = cursor.getString(12);
                userInfo.school_id = cursor.getInt(13);
                userInfo.schoolDepart = cursor.getString(14);
                userInfo.schoolDepart_id = cursor.getInt(15);
                userInfo.privonce = cursor.getString(16);
                userInfo.privonce_id = cursor.getInt(17);
                userInfo.city = cursor.getString(18);
                userInfo.city_id = cursor.getInt(19);
            }
            return userInfo;
        }finally{
            if(cursor != null)cursor.close();
        }
    }


    /**
     * Null means no row with that login name; a match fills only the name from the argument plus
     * password, id and type.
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
     * No WHERE clause: the new URL goes to every row, which is the single saved user as long as
     * inserts go through the save methods above.
     */
    public synchronized void setPortraitUrl(String user_url) {
        db.execSQL("UPDATE "+ DBOpenHelper.TABLE_USER_INFO
                +" SET portrait_url= ?", new Object[]{user_url});
    }

    /**
     * Same all-rows update as setPortraitUrl, applied to nickName.
     */
    public synchronized void setNickName(String nickName) {
        db.execSQL("UPDATE "+ DBOpenHelper.TABLE_USER_INFO
                +" SET nickName= ?", new Object[]{nickName});
    }

    /**
     * Same all-rows update, applied to realName.
     */
    public synchronized void setRealName(String realname) {
        db.execSQL("UPDATE "+ DBOpenHelper.TABLE_USER_INFO
                +" SET realName= ?", new Object[]{realname});
    }

    /**
     * Replaces the key only where userId is 0, so a profile saved with id 0 can later take its
     * real id while rows with another id keep theirs.
     */
    public synchronized void setUserId(long userid) {
        db.execSQL("UPDATE "+ DBOpenHelper.TABLE_USER_INFO
                +" SET userId= ? WHERE userId=0", new Object[]{userid});
    }

    /**
     * Changes the stored password only for the matching login name; any later save overwrites it
     * with LoginActivity.passWordSta.
     */
    public synchronized void setNewPassword(String landUsername, String newPassword) {
        db.execSQL("UPDATE "+ DBOpenHelper.TABLE_USER_INFO
                +" SET landPassword= ? WHERE landUsername= ?", new Object[]{newPassword,landUsername});

    }
}
