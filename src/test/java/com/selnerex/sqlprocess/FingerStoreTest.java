/*
 * Robolectric tests with two checks. The first inserts a row of finger data through
 * DataBaseOpenHelper's writable database and checks that the row comes back intact when queried by
 * its FPID. The second checks that sorting DataBean objects orders them by ascending FPID.
 */
package com.selnerex.sqlprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local store of finger data.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerStoreTest {

	@Test
	public void rowIsWrittenAndReadBack() {
		SQLiteDatabase db = new DataBaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put(DBSqlParame.SqlParames.FPID, 12);
		row.put(DBSqlParame.SqlParames.FINGER_NAME, "left thumb");
		row.put(DBSqlParame.SqlParames.FINGERDATA, new byte[] {1, 2, 3});
		db.insert(DBSqlParame.SqlParames.TABLE_INFO, null, row);
		// selectionArgs takes only strings, so FPID 12 is passed as "12".
		Cursor c = db.query(DBSqlParame.SqlParames.TABLE_INFO, null, DBSqlParame.SqlParames.FPID + " = ?",
				new String[] {"12"}, null, null, null);
		c.moveToFirst();
		assertEquals("left thumb", c.getString(c.getColumnIndexOrThrow(DBSqlParame.SqlParames.FINGER_NAME)));
		// getBlob returns the stored bytes, so assertArrayEquals compares the content rather than
		// the array identity.
		assertArrayEquals(new byte[] {1, 2, 3}, c.getBlob(c.getColumnIndexOrThrow(DBSqlParame.SqlParames.FINGERDATA)));
		c.close();
		db.close();
	}

	@Test
	public void beansSortByID() {
		List<DataBean> beans = new ArrayList<>();
		// Collections.sort compiles only if DataBean is Comparable. The assertion pins its order
		// to ascending FPID: 30, 4, 17 becomes 4, 17, 30.
		for (int id : new int[] {30, 4, 17}) {
			DataBean bean = new DataBean();
			bean.setInfo(id, "finger " + id);
			beans.add(bean);
		}
		// The sort reorders the beans list in place, and the stream below reads that reordered
		// list.
		Collections.sort(beans);
		assertEquals(List.of(4, 17, 30), beans.stream().map(DataBean::getFPID).toList());
	}
}
