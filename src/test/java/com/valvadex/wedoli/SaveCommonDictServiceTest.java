package com.valvadex.wedoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.DbUtils;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.object.DictCepingType;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictEventStyle;
import com.valvadex.wedoli.object.DictIndustry;
import com.valvadex.wedoli.object.DictLang;
import com.valvadex.wedoli.object.DictVersion;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SaveCommonDictServiceTest {

	@Test
	public void fillsEveryTableThenDownloadsNothingWhenUnchanged() throws Exception {
		ApiServer server = TestServer.start();
		final DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		ServiceController<SaveCommonDictService> controller = Robolectric.buildService(SaveCommonDictService.class).create();
		int before = server.requestCount("getDictProvinceCity");
		controller.startCommand(0, 1);
		TestServer.waitUntil(() -> {
			List<DictVersion> versions = db.findAll(DictVersion.class);
			List<DictEventStyle> styles = db.findAll(DictEventStyle.class);
			List<DictCity> cities = db.findAll(DictCity.class);
			return versions != null && versions.size() == 17 && styles != null && cities != null;
		});
		Thread.sleep(500);
		// the "不限" row comes first, then the server's rows
		List<DictCity> cities = db.findAll(DictCity.class);
		assertEquals(0, cities.get(0).getId());
		assertEquals("不限", cities.get(0).getName());
		assertTrue(cities.size() > 1);
		assertTrue(db.findAll(DictIndustry.class).size() > 0);
		assertTrue(db.findAll(DictLang.class).size() > 0);
		assertTrue(db.findAll(DictCepingType.class).size() > 0);
		assertEquals(before + 1, server.requestCount("getDictProvinceCity"));

		int versionChecks = server.requestCount("checkDictVersion");
		controller.startCommand(0, 2);
		TestServer.waitUntil(() -> server.requestCount("checkDictVersion") > versionChecks);
		Thread.sleep(500);
		TestServer.waitUntil(() -> true);
		assertEquals(before + 1, server.requestCount("getDictProvinceCity"));
	}
}
