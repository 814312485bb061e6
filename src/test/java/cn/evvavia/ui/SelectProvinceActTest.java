/*
 * Tests the area picker opened from the login screen's area field. One activity steps through
 * province, city and zone lists, changing its title at each level, then starts SelectSchoolAct.
 * Choosing a school closes both pickers, writes city, zone and school into the area field, and
 * stores the school id. Back in the picker goes up one level and closes it at the province level.
 * A zone without schools gives a toast, and a search with no match empties the list. Each test
 * wipes local data, starts the replacement server and opens the login screen with empty fields.
 */
package cn.evvavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing province, city and zone from the area table, then the school from the school list. */
@RunWith(RobolectricTestRunner.class)
public class SelectProvinceActTest {

	private ReplacementServer server;
	private Activity login;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		// Account and password stay empty, since only the area field is used.
		login = Screens.typeLogin("", "");
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	private Activity openProvinces() {
		Screens.click(login, R.id.edt_area);
		// next returns the activity that the click on the area field started.
		return Screens.next();
	}

	private String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void choosingZoneAndSchoolFillsTheLoginScreen() {
		Activity provinces = openProvinces();
		assertEquals("选择省份", title(provinces));
		Screens.clickText(provinces, "新疆维吾尔自治区");
		Screens.clickText(provinces, "乌鲁木齐市");
		assertEquals("选择区域", title(provinces));
		Screens.clickText(provinces, "天山区");

		Activity schools = Screens.next();
		assertTrue(schools instanceof SelectSchoolAct);
		assertTrue(Screens.waitFor(() -> Screens.findText(schools, "乌鲁木齐市第一实验小学") != null));
		// A search typed in Latin letters still keeps the school listed, because the click below
		// finds it.
		Screens.type(schools, R.id.edt_search, "wlmq");
		Screens.clickText(schools, "乌鲁木齐市第一实验小学");

		assertTrue(schools.isFinishing());
		assertTrue(provinces.isFinishing());
		// The area text joins city, zone and school with hyphens and leaves the province out.
		assertEquals("乌鲁木齐市-天山区-乌鲁木齐市第一实验小学",
				((TextView) login.findViewById(R.id.edt_area)).getText().toString());
		assertEquals(100, AppConfig.getSch_id());
	}

	@Test
	public void backStepsUpOneLevelAtATime() {
		Activity provinces = openProvinces();
		// The province and the city carry the same name, so the same text is clicked at two
		// levels.
		Screens.clickText(provinces, "北京市");
		Screens.clickText(provinces, "北京市");
		assertEquals("选择区域", title(provinces));

		Screens.click(provinces, R.id.btn_back);
		assertEquals("选择城市", title(provinces));
		Screens.click(provinces, R.id.btn_back);
		assertEquals("选择省份", title(provinces));
		Screens.click(provinces, R.id.btn_back);
		assertTrue(provinces.isFinishing());
	}

	@Test
	public void zoneWithoutSchoolsOrSearchWithoutMatchShowsNone() {
		Activity provinces = openProvinces();
		Screens.clickText(provinces, "北京市");
		Screens.clickText(provinces, "北京市");
		Screens.clickText(provinces, "海淀区");
		// The school screen is started but left unused, because the no-schools toast is what this
		// step checks.
		Screens.next();
		assertTrue(Screens.waitFor(() -> "此区域下没有学校信息，请重新选择".equals(Screens.toast())));

		// The picker is still open on the zone list, so two backs return it to the province level.
		Screens.click(provinces, R.id.btn_back);
		Screens.click(provinces, R.id.btn_back);
		Screens.clickText(provinces, "新疆维吾尔自治区");
		Screens.clickText(provinces, "乌鲁木齐市");
		Screens.clickText(provinces, "天山区");
		Activity schools = Screens.next();
		assertTrue(Screens.waitFor(() -> Screens.findText(schools, "乌鲁木齐市第一实验小学") != null));
		Screens.type(schools, R.id.edt_search, "北京");
		// 100 ms lets the search filter run before the list is checked.
		Screens.runFor(100);
		assertEquals(null, Screens.findText(schools, "乌鲁木齐市第一实验小学"));
	}
}
