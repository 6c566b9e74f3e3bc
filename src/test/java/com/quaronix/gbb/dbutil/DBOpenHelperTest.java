package com.quaronix.gbb.dbutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBOpenHelperTest {

	@Test
	public void upgradeFromVersionOneAddsTheChatTables() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBOpenHelper.DBNAME), null);
		old.execSQL("CREATE TABLE table_user_info (userId integer(64), landUsername varchar(255) NOT NULL, PRIMARY KEY (userId));");
		old.setVersion(1);
		old.close();

		new BaseDao(context);
		BaseDao.db.execSQL("INSERT INTO table_communication_msg (msgId, senderId, receiverId, receiverType, msgContent, msgType, msgseq)"
				+ " VALUES (1, 7, '8', 0, 'hi', 0, 1)");
		Cursor c = BaseDao.db.rawQuery("SELECT msgContent FROM table_communication_msg WHERE senderId = 7", null);
		c.moveToFirst();
		assertEquals("hi", c.getString(0));
		c.close();
		assertEquals(2, BaseDao.db.getVersion());
		BaseDao.closeDb();
	}
}
