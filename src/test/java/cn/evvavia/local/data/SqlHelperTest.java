/*
 * Checks the upgrade of a database left at version 16. A bare database holding only the area table
 * is made under the app's name, then opened through SqlHelper at the current version. The test
 * expects t_base_message to be readable by its level column, with three default rows. App state is
 * reset before and after the test.
 */
package cn.evvavia.local.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.evvavia.NewProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database kept by an older version of the app, opened by this one. */
@RunWith(RobolectricTestRunner.class)
public class SqlHelperTest {

	@Before
	public void setUp() {
		NewProcess.start();
	}

	@After
	public void tearDown() {
		NewProcess.start();
	}

	@Test
	public void version16GetsTheMessageTableWithItsLevelAndDefaultRows() {
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = app.openOrCreateDatabase(BaseSqlHelper.DB_NAME, Context.MODE_PRIVATE, null);
		old.execSQL("create table area (id integer, pid integer, name text)");
		old.setVersion(16);
		old.close();

		SQLiteDatabase db = SqlHelper.getInstance(app, BaseSqlHelper.DB_NAME, null, BaseSqlHelper.VERSION).getWritableDatabase();
		Cursor rows = db.rawQuery("select level from t_base_message", null);
		assertEquals(3, rows.getCount());
		rows.close();
	}
}
