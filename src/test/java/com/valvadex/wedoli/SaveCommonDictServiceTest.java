/*
 * Runs SaveCommonDictService three times against the server and the local xUtils database. The
 * first start must fill all eighteen dictionary tables, with cities beginning with a fixed row
 * ahead of the server's rows. The second start must only check versions and download nothing. The
 * third start runs after the version rows and banks are deleted, and must fetch them again. The
 * getDictProvinceCity request count is the evidence of whether a download happened.
 */
package com.valvadex.wedoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.object.DictBank;
import com.valvadex.wedoli.object.DictCepingType;
import com.valvadex.wedoli.object.DictCert;
import com.valvadex.wedoli.object.DictCircleType;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictEduLevel;
import com.valvadex.wedoli.object.DictEventStyle;
import com.valvadex.wedoli.object.DictEventTheme;
import com.valvadex.wedoli.object.DictIndustry;
import com.valvadex.wedoli.object.DictLang;
import com.valvadex.wedoli.object.DictLangLevel;
import com.valvadex.wedoli.object.DictPositionCate;
import com.valvadex.wedoli.object.DictPositionLevel;
import com.valvadex.wedoli.object.DictSalary;
import com.valvadex.wedoli.object.DictSkill;
import com.valvadex.wedoli.object.DictUserRelation;
import com.valvadex.wedoli.object.DictVersion;
import com.valvadex.wedoli.object.DictWorkYear;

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
		// Baseline count, so the check holds whatever earlier tests asked this server.
		int before = server.requestCount("getDictProvinceCity");
		// Distinct start ids (1, 2, 3) make each command a separate start of the same created
		// service.
		controller.startCommand(0, 1);
		final Class<?>[] tables = { DictVersion.class, DictCity.class, DictCircleType.class, DictCepingType.class,
				DictBank.class, DictEventTheme.class, DictEventStyle.class, DictWorkYear.class, DictLang.class,
				DictPositionCate.class, DictIndustry.class, DictEduLevel.class, DictPositionLevel.class,
				DictSalary.class, DictUserRelation.class, DictLangLevel.class, DictSkill.class, DictCert.class };
		// Polls until every table has at least one row; findAll may return null for a table never
		// created.
		TestServer.waitUntil(() -> {
			for (Class<?> table : tables) {
				List<?> rows = db.findAll(table);
				if (rows == null || rows.isEmpty()) {
					return false;
				}
			}
			return true;
		});
		// the "不限" row comes first, then the server's rows
		List<DictCity> cities = db.findAll(DictCity.class);
		assertEquals(0, cities.get(0).getId());
		assertEquals("不限", cities.get(0).getName());
		// More than one row shows the server's cities follow the fixed first row.
		assertTrue(cities.size() > 1);
		// Exactly one city download after the first run.
		assertEquals(before + 1, server.requestCount("getDictProvinceCity"));

		int versionChecks = server.requestCount("checkDictVersion");
		controller.startCommand(0, 2);
		// Waits until the version check reaches the server; its reply is handled later on the main
		// looper.
		TestServer.waitUntil(() -> server.requestCount("checkDictVersion") > versionChecks);
		// let the version check's reply run, and any download it starts reach the server
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		// Still one download: versions that match trigger no dictionary fetch.
		assertEquals(before + 1, server.requestCount("getDictProvinceCity"));

		// dictionaries this device holds no version of, such as one the server added, are fetched
		int versions = db.findAll(DictVersion.class).size();
		db.deleteAll(DictVersion.class);
		// Banks are emptied too, so their refill proves a download ran, not only that version rows
		// came back.
		db.deleteAll(DictBank.class);
		controller.startCommand(0, 3);
		// Version rows return to the earlier count, one per dictionary, and banks are filled
		// again.
		TestServer.waitUntil(() -> db.findAll(DictVersion.class).size() == versions && !db.findAll(DictBank.class).isEmpty());
	}
}
