/*
 * Drives the résumé screens end to end against a test server, using the seeded user's résumé and
 * entries. Before each test, setUp logs in and waits until the dictionaries are in the local
 * database, because the popups list their rows. Each test taps through real screens built by
 * Robolectric. It then checks the server's tables through stored, stored2 and picks, and checks
 * the screens through text, texts and row. Replies arrive asynchronously, so steps that wait on
 * the server poll with TestServer.waitUntil before they assert.
 */
package com.valvadex.wedoli.archives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.lidroid.xutils.DbUtils;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.RegisterActivity;
import com.valvadex.wedoli.SaveCommonDictService;
import com.valvadex.wedoli.TestServer;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.DictCert;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictEduLevel;
import com.valvadex.wedoli.object.DictIndustry;
import com.valvadex.wedoli.object.DictLang;
import com.valvadex.wedoli.object.DictLangLevel;
import com.valvadex.wedoli.object.DictPositionCate;
import com.valvadex.wedoli.object.DictPositionLevel;
import com.valvadex.wedoli.object.DictSkill;
import com.valvadex.wedoli.object.DictWorkYear;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.ScrollerNumberPicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * My résumé (CV): the basic fields and avatar, work and education entries, certificates, IT skills
 * and languages, each edited through its own screen. Uses zhangsan's résumé and entries (seed: works
 * 北京星河科技 and 北京云途网络, schools 北京理工大学 and 清华大学, certificates 大学英语六级, 软件设计师 and
 * PMP项目管理认证, skills Java, Python and Spring Boot, languages 英语 and 日语).
 */
@RunWith(RobolectricTestRunner.class)
public class MyCVTest {

	/**
	 * A new server is started per test; its tables and request counts are what the assertions
	 * read.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// The password is read from the server's users table rather than written into the test.
		LoginActivity login = TestServer.login("zhangsan", stored("users", "loginname", "zhangsan").getString("password"));
		// the main screen the login opens
		shadowOf(login).getNextStartedActivity();
		// the dictionaries reach the local database as at every start of the app
		DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		// Runs the service's start command once, with flags 0 and start id 1, as an app start
		// would.
		Robolectric.buildService(SaveCommonDictService.class).create().startCommand(0, 1);
		Class<?>[] tables = { DictCity.class, DictWorkYear.class, DictIndustry.class, DictPositionCate.class,
				DictPositionLevel.class, DictEduLevel.class, DictCert.class, DictSkill.class, DictLang.class, DictLangLevel.class };
		// A null or empty result from findAll counts as not yet filled, so this returns only once
		// all ten tables have rows.
		TestServer.waitUntil(() -> {
			for (Class<?> table : tables) {
				List<?> rows = db.findAll(table);
				if (rows == null || rows.isEmpty()) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void editBasicFieldsThenReopen() throws Exception {
		MyCVActivity cv = openCV().get();
		((EditText) cv.findViewById(R.id.user_nameEditText)).setText("张三丰");
		cv.findViewById(R.id.user_sexLayout).performClick();
		choose(popup(), R.id.list_one, "女");

		cv.findViewById(R.id.user_birthdayLayout).performClick();
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so updateDate(1991, 2, 8) means March 8, which the
		// field shows as "1991-3-8".
		birthday.getDatePicker().updateDate(1991, 2, 8);
		confirm(birthday);
		assertEquals("1991-3-8", text(cv, R.id.user_birthdayTextView));

		cv.findViewById(R.id.user_currentAddrLayout).performClick();
		PopupWindow city = popup();
		choose(city, R.id.list_two_left, "上海");
		choose(city, R.id.list_two_right, "徐汇区");
		assertEquals("上海徐汇区", text(cv, R.id.user_currentAddrTextView));

		cv.findViewById(R.id.user_workExpLayout).performClick();
		choose(popup(), R.id.list_one, "3-5年");
		((EditText) cv.findViewById(R.id.user_emailEditText)).setText("sanfeng@example.com");
		((EditText) cv.findViewById(R.id.user_qqEditText)).setText("30003");

		cv.findViewById(R.id.save).performClick();
		// The screen finishes once the save reply arrives, so waiting on isFinishing orders the
		// toast and table checks after the save.
		TestServer.waitUntil(cv::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject resume = stored("resumes", "uid", "1");
		assertEquals("张三丰", resume.getString("realname"));
		assertEquals("2", resume.getString("gender"));
		// The birthday is stored as three fields; joining them lets one assertion compare the
		// date.
		assertEquals("1991-3-8", resume.getString("byear") + "-" + resume.getString("bmonth") + "-" + resume.getString("bday"));
		assertEquals("2/202", resume.getString("curprovid") + "/" + resume.getString("curcityid"));
		assertEquals("3", resume.getString("workexp"));
		assertEquals("sanfeng@example.com", resume.getString("email"));
		assertEquals("30003", resume.getString("qq"));

		// A fresh screen with a fresh getResume reply, so the values come from the server and not
		// from the edited screen.
		MyCVActivity again = openCV().get();
		assertEquals("张三丰", text(again, R.id.user_nameEditText));
		assertEquals("女", text(again, R.id.user_sexTextView));
		assertEquals("1991-3-8", text(again, R.id.user_birthdayTextView));
		assertEquals("上海徐汇区", text(again, R.id.user_currentAddrTextView));
		assertEquals("3-5年", text(again, R.id.user_workExpTextView));
		assertEquals("sanfeng@example.com", text(again, R.id.user_emailEditText));
		assertEquals("30003", text(again, R.id.user_qqEditText));
	}

	@Test
	public void newUserWithoutResumeSetsWorkYears() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.titleRightTextView).performClick();
		((EditText) login.findViewById(R.id.phoneEditText)).setText("13900003331");
		login.findViewById(R.id.getCodeTextView).performClick();
		// The server keeps the verification code in its phonecodes table, so the test reads it
		// from there.
		TestServer.waitUntil(() -> stored("phonecodes", "phone", "13900003331") != null);
		((EditText) login.findViewById(R.id.codeEditText)).setText(stored("phonecodes", "phone", "13900003331").getString("code"));
		((EditText) login.findViewById(R.id.passwordEditText)).setText("pass333");
		login.findViewById(R.id.loginTextView).performClick();
		// open also checks that logging in with an unknown phone leads to the register screen.
		RegisterActivity register = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).get();
		((EditText) register.findViewById(R.id.userNameEditText)).setText("钱七");
		register.findViewById(R.id.completeTextView).performClick();
		TestServer.waitUntil(register::isFinishing);

		// The user now has no résumé, and the CV must still save the chosen work years.
		MyCVActivity cv = openCV().get();
		((EditText) cv.findViewById(R.id.user_nameEditText)).setText("钱七");
		cv.findViewById(R.id.user_workExpLayout).performClick();
		choose(popup(), R.id.list_one, "1-3年");
		cv.findViewById(R.id.save).performClick();
		TestServer.waitUntil(cv::isFinishing);
		assertEquals("1-3年", text(openCV().get(), R.id.user_workExpTextView));
	}

	@Test
	public void invalidEmailIsRefusedAndNothingIsSaved() throws Exception {
		MyCVActivity cv = openCV().get();
		String email = stored("resumes", "uid", "1").getString("email");
		// Save requests counted before the tap; an unchanged count afterwards shows no request
		// went out.
		int saves = server.requestCount("editResume");
		((EditText) cv.findViewById(R.id.user_emailEditText)).setText("zhangsan.example.com");
		cv.findViewById(R.id.save).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// give a request that went out the time to arrive
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(saves, server.requestCount("editResume"));
		assertEquals(email, stored("resumes", "uid", "1").getString("email"));
		// A refused save keeps the screen open.
		assertFalse(cv.isFinishing());
	}

	@Test
	public void changeAvatarFromGallery() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyCVActivity cv = openCV().get();
		cv.findViewById(R.id.head_imgLayout).performClick();
		PopupWindow popup = popup();
		popup.getContentView().findViewById(R.id.select_picture).performClick();
		// Choosing the gallery closes the popup before the pick intent starts.
		assertFalse(popup.isShowing());
		IntentForResult gallery = shadowOf(cv).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/31");
		byte[] png = png();
		// The picked Uri is backed by the PNG bytes, so the activity can read the picture through
		// its content resolver.
		shadowOf(cv.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
		shadowOf(cv).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));

		// the crop screen writes the cropped picture to the file it is given
		IntentForResult crop = shadowOf(cv).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// The test plays the crop screen: it copies the picture to the "output" path the crop
		// intent names, then reports RESULT_OK.
		Uri output = crop.intent.getParcelableExtra("output");
		try (InputStream in = cv.getContentResolver().openInputStream(picture);
				OutputStream out = new FileOutputStream(output.getPath())) {
			out.write(readAll(in));
		}
		shadowOf(cv).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// Upload and toast come after the crop result, so the test waits for the success toast
		// before reading the users table.
		TestServer.waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = stored("users", "uid", "1").getString("avatar");
		// The stored name is passed as the failure message, so a mismatch shows the actual value.
		assertTrue(avatar, avatar.startsWith("avatar1-"));
		// The server serves avatars under /img/<name>.png; matching bytes show the upload kept the
		// PNG unchanged.
		String url = server.baseUrl() + "/img/" + avatar + ".png";
		assertArrayEquals(png, readAll(new URL(url).openStream()));
		// the résumé the CV opens with now hands out the new picture
		assertEquals(url, new JSONObject(getResume()).getJSONObject("data").getString("avatar"));
	}

	@Test
	public void addEditAndDeleteWorkExperiences() throws Exception {
		ActivityController<MyCVActivity> cvScreen = openCV();
		MyCVActivity cv = cvScreen.get();
		cv.findViewById(R.id.detailInfo_workExplLayout).performClick();
		ActivityController<DictWorkExpListActivity> listScreen = open(DictWorkExpListActivity.class, next(cv));
		DictWorkExpListActivity list = listScreen.get();
		ListView rows = (ListView) list.findViewById(R.id.expList);
		assertTrue(texts(rows, R.id.companyTextView).contains("北京云途网络有限公司"));

		// add one
		list.findViewById(R.id.addWorkExp).performClick();
		Intent addIntent = next(list);
		// The list marks a new entry with isAdd "Y"; the detail screen takes that to mean add
		// rather than edit.
		assertEquals("Y", addIntent.getStringExtra("isAdd"));
		DictWorkExpDetailActivity add = open(DictWorkExpDetailActivity.class, addIntent).get();
		// The placeholder in the time field shows the add screen has finished loading before it is
		// filled in.
		TestServer.waitUntil(() -> text(add, R.id.work_timeTextView).equals("必选"));
		String company = "杭州青禾信息技术有限公司";
		((EditText) add.findViewById(R.id.work_companyEditText)).setText(company);
		((EditText) add.findViewById(R.id.work_positionEditText)).setText("测试工程师");
		add.findViewById(R.id.work_levelLayout).performClick();
		choose(popup(), R.id.list_one, "主管");
		add.findViewById(R.id.work_timeLayout).performClick();
		pickRange(2012, 3, 2014, 6);
		assertEquals("2012.3-2014.6", text(add, R.id.work_timeTextView));
		add.findViewById(R.id.work_cityLayout).performClick();
		PopupWindow city = popup();
		choose(city, R.id.list_two_left, "上海");
		choose(city, R.id.list_two_right, "徐汇区");
		add.findViewById(R.id.work_industryLayout).performClick();
		PopupWindow industry = popup();
		choose(industry, R.id.list_two_left, "金融");
		choose(industry, R.id.list_two_right, "证券");
		assertEquals("金融证券", text(add, R.id.work_industryTextView));
		add.findViewById(R.id.work_typeLayout).performClick();
		choose(popup(), R.id.list_one, "产品");
		add.findViewById(R.id.work_identityLayout).performClick();
		choose(popup(), R.id.list_one, "否");
		((EditText) add.findViewById(R.id.job_desEditText)).setText("负责交易系统的接口测试。");
		add.findViewById(R.id.saveTextView).performClick();
		TestServer.waitUntil(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject work = stored("works", "company", company);
		assertEquals("1", work.getString("uid"));
		// Every stored column is joined with "|" so that one assertion checks them all. The
		// numbers are the ids and codes the server stored.
		assertEquals("测试工程师|3|2012.3|2014.6|2/202|2/22|2|0|负责交易系统的接口测试。",
				work.getString("position") + "|" + work.getString("joblevel") + "|" + work.getString("wyear") + "."
						+ work.getString("wmonth") + "|" + work.getString("lyear") + "." + work.getString("lmonth") + "|"
						+ work.getString("provid") + "/" + work.getString("cityid") + "|" + work.getString("tradefirid") + "/"
						+ work.getString("tradeid") + "|" + work.getString("jobtype") + "|" + work.getString("identity") + "|"
						+ work.getString("descp"));

		// back on the list: it is listed with its dates; open it and change the position
		back(listScreen);
		// rows is the same ListView after the reload, so its adapter now holds the reloaded
		// entries.
		assertTrue(texts(rows, R.id.companyTextView).contains(company));
		assertEquals("2012.3-2014.6", text(row(rows, R.id.companyTextView, company), R.id.dateTextView));
		row(rows, R.id.companyTextView, company).findViewById(R.id.ll_content).performClick();
		DictWorkExpDetailActivity edit = open(DictWorkExpDetailActivity.class, next(list)).get();
		TestServer.waitUntil(() -> text(edit, R.id.work_companyEditText).equals(company));
		assertEquals("测试工程师", text(edit, R.id.work_positionEditText));
		assertEquals("主管", text(edit, R.id.work_levelTextView));
		assertEquals("2012.3-2014.6", text(edit, R.id.work_timeTextView));
		assertEquals("上海徐汇区", text(edit, R.id.work_cityTextView));
		// The edit screen shows only the second-level industry name, while the add screen showed
		// both levels joined.
		assertEquals("证券", text(edit, R.id.work_industryTextView));
		assertEquals("产品", text(edit, R.id.work_typeTextView));
		assertEquals("否", text(edit, R.id.work_identityTextView));
		((EditText) edit.findViewById(R.id.work_positionEditText)).setText("高级测试工程师");
		edit.findViewById(R.id.saveTextView).performClick();
		TestServer.waitUntil(edit::isFinishing);
		assertEquals("高级测试工程师", stored("works", "company", company).getString("position"));
		// An unchanged id shows the edit updated the existing row instead of inserting a new one.
		assertEquals(work.getString("id"), stored("works", "company", company).getString("id"));
		// Fields not touched in the edit keep their stored values.
		assertEquals("22", stored("works", "company", company).getString("tradeid"));

		// delete one from the list, and the new one from its own screen
		back(listScreen);
		assertTrue(texts(rows, R.id.companyTextView).contains(company));
		// The list's delete button removes the entry directly; the wait covers the reply and the
		// list reload.
		row(rows, R.id.companyTextView, "北京星河科技有限公司").findViewById(R.id.delButton).performClick();
		TestServer.waitUntil(() -> !texts(rows, R.id.companyTextView).contains("北京星河科技有限公司"));
		assertNull(stored("works", "company", "北京星河科技有限公司"));
		row(rows, R.id.companyTextView, company).findViewById(R.id.ll_content).performClick();
		DictWorkExpDetailActivity delete = open(DictWorkExpDetailActivity.class, next(list)).get();
		TestServer.waitUntil(() -> text(delete, R.id.work_companyEditText).equals(company));
		delete.findViewById(R.id.delTextView).performClick();
		TestServer.waitUntil(delete::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(stored("works", "company", company));
		back(listScreen);
		// Only the seeded entry that was never touched remains.
		assertEquals(Arrays.asList("北京云途网络有限公司"), texts(rows, R.id.companyTextView));

		// the CV's summary follows
		list.finish();
		back(cvScreen);
		assertEquals("北京云途网络有限公司", text(cv, R.id.detailInfo_workExpTextView));
		// The count text gives the number of entries left, here 1.
		assertEquals("等1个", text(cv, R.id.detailInfo_workEtcTextView));
	}

	@Test
	public void addEditAndDeleteEducation() throws Exception {
		ActivityController<MyCVActivity> cvScreen = openCV();
		MyCVActivity cv = cvScreen.get();
		cv.findViewById(R.id.detailInfo_eduExplLayout).performClick();
		ActivityController<DictEduExpListActivity> listScreen = open(DictEduExpListActivity.class, next(cv));
		DictEduExpListActivity list = listScreen.get();
		ListView rows = (ListView) list.findViewById(R.id.expList);
		// The add button keeps the id used by the work list but shows the education label.
		assertEquals("新增教育经历", text(list, R.id.addWorkExp));
		assertTrue(texts(rows, R.id.companyTextView).contains("清华大学"));

		list.findViewById(R.id.addWorkExp).performClick();
		DictEduExpDetailActivity add = open(DictEduExpDetailActivity.class, next(list)).get();
		String school = "浙江大学";
		((EditText) add.findViewById(R.id.work_schoolEditText)).setText(school);
		((EditText) add.findViewById(R.id.work_specialtyEditText)).setText("统计学");
		add.findViewById(R.id.work_timeLayout).performClick();
		pickRange(2014, 9, 2018, 6);
		assertEquals("2014.9-2018.6", text(add, R.id.work_timeTextView));
		add.findViewById(R.id.work_edubgLayout).performClick();
		choose(popup(), R.id.list_one, "博士");
		add.findViewById(R.id.work_identityLayout).performClick();
		choose(popup(), R.id.list_one, "是");
		((EditText) add.findViewById(R.id.job_desEditText)).setText("研究方向为贝叶斯统计。");
		add.findViewById(R.id.saveTextView).performClick();
		TestServer.waitUntil(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject edu = stored("edus", "school", school);
		// The fields are joined as in the work test; eduid is the stored id of the chosen
		// education level.
		assertEquals("1|统计学|博士|4|2014.9|2018.6|1|研究方向为贝叶斯统计。",
				edu.getString("uid") + "|" + edu.getString("specialty") + "|" + edu.getString("edu") + "|"
						+ edu.getString("eduid") + "|" + edu.getString("schyear") + "." + edu.getString("schmonth") + "|"
						+ edu.getString("gradyear") + "." + edu.getString("gradmonth") + "|" + edu.getString("identity")
						+ "|" + edu.getString("descp"));

		back(listScreen);
		assertTrue(texts(rows, R.id.companyTextView).contains(school));
		assertEquals("2014.9-2018.6", text(row(rows, R.id.companyTextView, school), R.id.dateTextView));
		row(rows, R.id.companyTextView, school).findViewById(R.id.ll_content).performClick();
		DictEduExpDetailActivity edit = open(DictEduExpDetailActivity.class, next(list)).get();
		assertEquals(school, text(edit, R.id.work_schoolEditText));
		assertEquals("统计学", text(edit, R.id.work_specialtyEditText));
		assertEquals("博士", text(edit, R.id.work_edubgTextView));
		assertEquals("2014.9-2018.6", text(edit, R.id.work_timeTextView));
		assertEquals("是", text(edit, R.id.work_identityTextView));
		((EditText) edit.findViewById(R.id.work_specialtyEditText)).setText("应用统计");
		edit.findViewById(R.id.saveTextView).performClick();
		TestServer.waitUntil(edit::isFinishing);
		assertEquals("应用统计", stored("edus", "school", school).getString("specialty"));
		// eid is the key of an education row; keeping it shows the edit updated in place.
		assertEquals(edu.getString("eid"), stored("edus", "school", school).getString("eid"));
		// The start year is unchanged by the edit.
		assertEquals("2014", stored("edus", "school", school).getString("schyear"));

		back(listScreen);
		assertTrue(texts(rows, R.id.companyTextView).contains(school));
		row(rows, R.id.companyTextView, "北京理工大学").findViewById(R.id.delButton).performClick();
		TestServer.waitUntil(() -> !texts(rows, R.id.companyTextView).contains("北京理工大学"));
		assertNull(stored("edus", "school", "北京理工大学"));
		row(rows, R.id.companyTextView, school).findViewById(R.id.ll_content).performClick();
		DictEduExpDetailActivity delete = open(DictEduExpDetailActivity.class, next(list)).get();
		delete.findViewById(R.id.delTextView).performClick();
		TestServer.waitUntil(delete::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(stored("edus", "school", school));
		back(listScreen);
		assertEquals(Arrays.asList("清华大学"), texts(rows, R.id.companyTextView));

		list.finish();
		back(cvScreen);
		assertEquals("清华大学", text(cv, R.id.detailInfo_eduExpTextView));
		assertEquals("等1个", text(cv, R.id.detailInfo_eduEtcTextView));
	}

	@Test
	public void pickCertificatesAndSkillsAndAddOwnOnes() throws Exception {
		ActivityController<MyCVActivity> cvScreen = openCV();
		MyCVActivity cv = cvScreen.get();

		// certificates: pick 雅思, drop 软件设计师, add a new one of my own
		cv.findViewById(R.id.detailInfo_certlLayout).performClick();
		DictCertActivity certs = open(DictCertActivity.class, next(cv)).get();
		ListView certList = (ListView) certs.findViewById(R.id.dict_cert);
		// Waits until the seeded picks are drawn as selected, which happens only after the lists
		// have loaded.
		TestServer.waitUntil(() -> selected(label(certList, "大学英语六级")));
		assertTrue(selected(label(certList, "软件设计师")));
		assertTrue(selected(label(certList, "PMP项目管理认证")));
		assertFalse(selected(label(certList, "雅思")));
		// Tapping a label toggles its selection.
		label(certList, "雅思").performClick();
		label(certList, "软件设计师").performClick();
		assertTrue(selected(label(certList, "雅思")));
		assertFalse(selected(label(certList, "软件设计师")));
		// An entry of the user's own is selected as soon as it is added.
		addOwn(certs, "注册会计师");
		assertTrue(selected(label(certList, "注册会计师")));
		certs.findViewById(R.id.save).performClick();
		TestServer.waitUntil(certs::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The server assigns the id of a custom certificate in its customcerts table.
		String ownCert = stored("customcerts", "name", "注册会计师").getString("cid");
		// Each pick is saved as type-id; the custom certificate appears with type 1 and the id the
		// server gave it.
		assertEquals(Arrays.asList("0-11", "0-12", "1-1001", "1-" + ownCert), picks("resumecerts", "ctype", "cid"));
		back(cvScreen);
		// The summary follows the saved order shown above, not the order of the taps, joined with
		// "、".
		assertEquals("大学英语六级、雅思、PMP项目管理认证、注册会计师", text(cv, R.id.detailInfo_certTextView));
		assertEquals("等4个", text(cv, R.id.detailInfo_certEtcTextView));

		// IT skills: pick Photoshop, add one of my own
		cv.findViewById(R.id.detailInfo_ITSkilllLayout).performClick();
		// The skills screen reuses the certificate screen's list id.
		DictSkill2Activity skills = open(DictSkill2Activity.class, next(cv)).get();
		ListView skillList = (ListView) skills.findViewById(R.id.dict_cert);
		TestServer.waitUntil(() -> selected(label(skillList, "Java")));
		assertTrue(selected(label(skillList, "Spring Boot")));
		label(skillList, "Photoshop").performClick();
		assertTrue(selected(label(skillList, "Photoshop")));
		addOwn(skills, "Docker");
		assertTrue(selected(label(skillList, "Docker")));
		skills.findViewById(R.id.save).performClick();
		TestServer.waitUntil(skills::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String ownSkill = stored("customskills", "name", "Docker").getString("sid");
		assertEquals(Arrays.asList("0-11", "0-12", "0-21", "1-1001", "1-" + ownSkill), picks("resumeskills", "stype", "sid"));
		back(cvScreen);
		assertEquals("Java、Python、Photoshop、Spring Boot、Docker", text(cv, R.id.detailInfo_ITSkillTextView));
		assertEquals("等5个", text(cv, R.id.detailInfo_ITEtcTextView));

		// the reopened CV shows what the server keeps
		MyCVActivity again = openCV().get();
		assertEquals("大学英语六级、雅思、PMP项目管理认证、注册会计师", text(again, R.id.detailInfo_certTextView));
		assertEquals("Java、Python、Photoshop、Spring Boot、Docker", text(again, R.id.detailInfo_ITSkillTextView));
	}

	@Test
	public void addChangeAndDeleteLanguages() throws Exception {
		ActivityController<MyCVActivity> cvScreen = openCV();
		MyCVActivity cv = cvScreen.get();
		cv.findViewById(R.id.detailInfo_langLayout).performClick();
		// the database is busy until the screen is laid out; the tables are read after that, and the
		// list is filled without any thread crashing
		Intent langScreen = next(cv);
		DbUtils db = DBHelp.getInstance(RuntimeEnvironment.getApplication());
		DictLangActivity langs;
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Uncaught exceptions on any thread are collected instead of ending the run, and the old
		// handler is restored afterwards.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// While this thread holds the DbUtils monitor, any code locking the same instance waits
		// until the screen is built and the main looper has drained.
		synchronized (db) {
			langs = open(DictLangActivity.class, langScreen).get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView rows = (ListView) langs.findViewById(R.id.langList);
		TestServer.waitUntil(() -> rows.getAdapter() != null && texts(rows, R.id.langTextView).equals(Arrays.asList("英语", "日语")));
		// Gives background threads time to fail before the handler is restored.
		Thread.sleep(200);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		// Comparing with an empty list puts any collected crashes in the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
		assertEquals("一般", text(row(rows, R.id.langTextView, "英语"), R.id.listenTextView));
		assertEquals("熟练", text(row(rows, R.id.langTextView, "英语"), R.id.readTextView));

		// add 德语: spoken 一般, read and written 熟练
		langs.findViewById(R.id.addLang).performClick();
		View pickers = popup().getContentView();
		// The three pickers select the language, the spoken level and the read level.
		scrollTo(pickers, R.id.list_three_left, "德语");
		scrollTo(pickers, R.id.list_three_mid, "一般");
		scrollTo(pickers, R.id.list_three_right, "熟练");
		pickers.findViewById(R.id.sure).performClick();
		TestServer.waitUntil(() -> texts(rows, R.id.langTextView).contains("德语"));
		assertEquals("一般", text(row(rows, R.id.langTextView, "德语"), R.id.listenTextView));
		assertEquals("熟练", text(row(rows, R.id.langTextView, "德语"), R.id.readTextView));
		assertEquals("2/3", level(stored2("resumelangs", "uid", "1", "language", "德语")));

		// 英语's spoken level becomes 精通
		row(rows, R.id.langTextView, "英语").findViewById(R.id.ll_content).performClick();
		pickers = popup().getContentView();
		assertEquals("英语", ((ScrollerNumberPicker) pickers.findViewById(R.id.list_three_left)).getSelectedText());
		scrollTo(pickers, R.id.list_three_mid, "精通");
		pickers.findViewById(R.id.sure).performClick();
		// A changed language moves to the end of the list, so the order becomes 日语, 德语, 英语.
		TestServer.waitUntil(() -> texts(rows, R.id.langTextView).equals(Arrays.asList("日语", "德语", "英语")));
		assertEquals("精通", text(row(rows, R.id.langTextView, "英语"), R.id.listenTextView));
		assertEquals("熟练", text(row(rows, R.id.langTextView, "英语"), R.id.readTextView));
		assertEquals("4/3", level(stored2("resumelangs", "uid", "1", "language", "英语")));

		// 德语 may not become 日语, which is listed already: refused, and both entries stay
		row(rows, R.id.langTextView, "德语").findViewById(R.id.ll_content).performClick();
		pickers = popup().getContentView();
		scrollTo(pickers, R.id.list_three_left, "日语");
		pickers.findViewById(R.id.sure).performClick();
		// A language that is already listed is refused with the doubleAdd text, and the stored
		// levels stay as they were.
		TestServer.waitUntil(() -> langs.getString(R.string.doubleAdd).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("日语", "德语", "英语"), texts(rows, R.id.langTextView));
		assertEquals("2/3", level(stored2("resumelangs", "uid", "1", "language", "德语")));

		// delete 日语
		row(rows, R.id.langTextView, "日语").findViewById(R.id.delButton).performClick();
		TestServer.waitUntil(() -> texts(rows, R.id.langTextView).equals(Arrays.asList("德语", "英语")));
		assertNull(stored2("resumelangs", "uid", "1", "language", "日语"));

		langs.finish();
		back(cvScreen);
		// The summary lists the languages that remain, in list order.
		assertEquals("德语、英语", text(cv, R.id.detailInfo_langTextView));
		assertEquals("等2个", text(cv, R.id.detailInfo_langEtcTextView));
	}

	// ---- screens ----

	/** My CV, opened as the personal page opens it: with the getResume reply as "result". */
	private ActivityController<MyCVActivity> openCV() {
		// The raw getResume reply goes into the "result" extra, which the screen reads when it
		// starts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCVActivity.class).putExtra("result", getResume());
		return Robolectric.buildActivity(MyCVActivity.class, intent).setup();
	}

	private static String getResume() {
		// A one-element array lets the callback lambda hand back the reply. A null reply would
		// leave the wait polling.
		String[] reply = new String[1];
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.careers.example/v2/getResume?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID);
		service.connectGet(RuntimeEnvironment.getApplication(), (code, result) -> reply[0] = result, null);
		TestServer.waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// Checking the target first makes a test fail at the wrong screen instead of later, at a
		// missing view.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The next screen the activity starts, once the reply it waits for has arrived. */
	private static Intent next(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns. Polling inside the lambda catches
		// a screen started only after an asynchronous reply.
		TestServer.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The user comes back to the screen from the one it opened; a list reloads under the loading dialog. */
	private static void back(ActivityController<?> screen) {
		// This lifecycle sequence is what a screen goes through when the user returns to it.
		screen.pause().stop().restart().start().resume();
		// The dialog is taken right after resume; if none has ever been shown it is null and there
		// is nothing to wait for.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestServer.waitUntil(() -> loading == null || !loading.isShowing());
	}

	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Taps the row showing the text in the popup's list. */
	private static void choose(PopupWindow popup, int listId, String text) {
		ListView list = (ListView) popup.getContentView().findViewById(listId);
		// Lists may fill only after a reply, so the rows are awaited first. Each row is then built
		// fresh with getView and matched on its select_text, and the tap uses the position as the
		// id.
		TestServer.waitUntil(() -> list.getAdapter().getCount() > 0);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (text(row, R.id.select_text).equals(text)) {
				list.performItemClick(row, p, p);
				return;
			}
		}
		// No row with the text fails the test here rather than at a later step.
		throw new AssertionError("no row " + text);
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The start and end pickers of the time dialog, turned to the months, then confirmed. */
	private static void pickRange(int startYear, int startMonth, int endYear, int endMonth) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		turn(dialog, R.id.start_year, startYear);
		turn(dialog, R.id.start_month, startMonth);
		turn(dialog, R.id.end_year, endYear);
		turn(dialog, R.id.end_month, endMonth);
		confirm(dialog);
	}

	private static void turn(Dialog dialog, int id, int value) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(id);
		int old = picker.getValue();
		// NumberPicker.setValue does not notify its listener, so the listener is called by hand
		// with the old and new values.
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** Taps the picker's next row up or down until it shows the text. */
	private static void scrollTo(View popup, int id, String text) {
		ScrollerNumberPicker picker = (ScrollerNumberPicker) popup.findViewById(id);
		float rowHeight = picker.getResources().getDimensionPixelSize(R.dimen.views_picker_item_height);
		// Direction 1 taps one row below the centre and -1 one row above. Each direction runs
		// until the text shows or the selection stops changing at an end. For a target above the
		// start, the first pass runs down to the end and the second then climbs to it.
		for (int direction : new int[] { 1, -1 }) {
			String before = null;
			while (!picker.getSelectedText().equals(text) && !picker.getSelectedText().equals(before)) {
				before = picker.getSelectedText();
				float y = picker.getHeight() / 2f + direction * rowHeight;
				// A DOWN then UP at the same point is a tap with no drag.
				picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
				picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
			}
		}
		assertEquals(text, picker.getSelectedText());
	}

	/** Adds an entry of my own through the add dialog; it shows among my own labels. */
	private static void addOwn(Activity screen, String name) {
		screen.findViewById(R.id.add_certTextView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_text)).setText(name);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// The dialog closes only after the entry is added, so the entry exists once the wait
		// returns.
		TestServer.waitUntil(() -> !dialog.isShowing());
	}

	/** The label showing the text, in the list's rows as they are drawn (my own ones in the header). */
	private static TextView label(ListView list, String text) {
		// Positions start at 0, so header rows, where the user's own labels are, are searched too.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			TextView label = find(list.getAdapter().getView(p, null, list), text);
			if (label != null) {
				return label;
			}
		}
		throw new AssertionError("no label " + text);
	}

	private static TextView find(View view, String text) {
		// Depth-first search; the first TextView whose text matches wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A selected label shows white text. */
	private static boolean selected(TextView label) {
		return label.getCurrentTextColor() == Color.WHITE;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Header and footer positions are skipped, so the index of an entry here is relative to
		// the data rows.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			texts.add(text(list.getAdapter().getView(p, null, list), id));
		}
		return texts;
	}

	private static View row(ListView list, int id, String text) {
		int p = texts(list, id).indexOf(text);
		assertTrue("no row " + text, p >= 0);
		// The header count is added back to turn the data index into an adapter position.
		return list.getAdapter().getView(list.getHeaderViewsCount() + p, null, list);
	}

	private static String text(Activity screen, int id) {
		// Searching the decor view reaches any view in the window.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	// ---- what the server stored ----

	private JSONObject stored(String table, String key, String value) {
		return stored2(table, key, value, null, null);
	}

	/** The first row of the server's table with the values (key2 null: only the first), or null. */
	private JSONObject stored2(String table, String key, String value, String key2, String value2) {
		// Rows are scanned in table order and the first match is returned; null means no row
		// matches.
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString(key).equals(value) && (key2 == null || row.optString(key2).equals(value2))) {
				return row;
			}
		}
		return null;
	}

	/** My certificates or skills as the server keeps them: "type-id", in the order saved. */
	private List<String> picks(String table, String type, String id) {
		List<String> picks = new ArrayList<String>();
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			// uid "1" is the uid the other assertions find on the logged-in user's rows, so rows
			// of other users are left out.
			if (row.optString("uid").equals("1")) {
				picks.add(row.optString(type) + "-" + row.optString(id));
			}
		}
		return picks;
	}

	/** "speaklevel/readlevel" */
	private static String level(JSONObject lang) {
		assertNotNull(lang);
		// Both levels are joined with "/" so that one assertion checks them together.
		return lang.optString("speaklevel") + "/" + lang.optString("readlevel");
	}

	private static byte[] png() {
		// A solid 24×24 bitmap, compressed to PNG; the quality argument has no effect on PNG.
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads 4096-byte chunks until read returns -1, then closes the stream.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
