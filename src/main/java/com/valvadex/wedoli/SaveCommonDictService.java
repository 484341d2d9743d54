/*
 * Keeps local database copies of the server's lookup dictionaries in step with the server.
 * Starting the service requests the version list. getCallBack parses that list and calls
 * SaveOrUpdateDict, which compares each server version with the stored DictVersion rows and
 * requests each dictionary that is new or changed. Each dictionary response comes back through
 * getCallBack and goes to a three-thread pool, which parses it, replaces that dictionary's whole
 * table and then records the new version through updateDictVersion. SaveOrUpdateDict sets the db
 * handle before it issues any dictionary request, and the worker tasks rely on that.
 */
package com.valvadex.wedoli;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.DictBank;
import com.valvadex.wedoli.object.DictCepingChild;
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
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started service only. It also serves as the GetCallBack that receives every HTTP
 * response it requests, so one callback method handles the version list and all dictionary
 * payloads.
 */
public class SaveCommonDictService extends Service implements GetCallBack {
	/**
	 * Holds the server version for each dictionary key, filled from the version response. It is
	 * not cleared on a new start, so a repeated key simply overwrites the earlier value.
	 */
	private HashMap<String, Integer> allVersionMap = new HashMap<String, Integer>();
	/**
	 * Each code tags one request so getCallBack can tell which payload it is parsing. Every
	 * dictionary code is paired with one key in SaveOrUpdateDict and with one table type in
	 * getCallBack.
	 */
	private static final int CONN_DICTVERSION = 1;
	private static final int CONN_DICTPROVINCECITY = 2;
	private static final int CONN_DICTWORKYEAR = 3;
	private static final int CONN_DICTPOSITIONCATE = 4;
	private static final int CONN_GETDICTINDUSTRY = 5;
	private static final int CONN_GETDICTEDULEVEL = 6;
	private static final int CONN_GETDICTPOSITIONLEVEL = 7;
	private static final int CONN_GETDICTSALARY = 8;
	private static final int CONN_GETDICTUSERRELATION = 9;
	private static final int CONN_GETDICTLANGLEVEL = 10;
	private static final int CONN_GETDICTSKILL = 11;
	private static final int CONN_GETDICTCERT = 12;
	private static final int CONN_DICTLANG=13;
	private static final int CONN_GETCIRCLETYPE = 14;
	private static final int CONN_GETCEPINGTYPE = 15;
	private static final int CONN_GETBANK = 16;
	private static final int CONN_GETEVENTTHEME = 17;
	private static final int CONN_GETEVENTSTYLE = 18;
	/**
	 * Versions as sent by the server in the current run.
	 */
	private List<DictVersion> dictVersions = new ArrayList<DictVersion>();
	/**
	 * Versions read back from the DictVersion table.
	 */
	private List<DictVersion> oldDictVersions = new ArrayList<DictVersion>();
	/**
	 * The subset of dictVersions whose dictionaries must be downloaded in this run.
	 */
	private List<DictVersion> needChangedDictVersions = new ArrayList<DictVersion>();
	
	/**
	 * Assigned only in SaveOrUpdateDict. The worker tasks and updateDictVersion use it, which is
	 * safe only because dictionary requests are issued after that assignment.
	 */
	private DbUtils db;
	/**
	 * Returning null means no component can bind; the work is driven only by onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	/**
	 * Pool that runs the parse-and-store tasks, so database writes stay off the thread that
	 * delivers the callback.
	 */
	private ExecutorService service;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Each start makes a fresh pool of three threads, so at most three dictionaries are parsed
		// and written at once in that run.
		service = Executors.newFixedThreadPool(3);
		// Each start compares afresh, so nothing queued by an earlier start is fetched again.
		dictVersions.clear();
		needChangedDictVersions.clear();
		// Only the version list is requested here. Its response is what triggers the individual
		// dictionary requests, so nothing else is fetched until it arrives.
		getDict("https://api.dictserver.example/v2/checkDictVersion",CONN_DICTVERSION);
		return super.onStartCommand(intent, flags, startId);
	}
	

	/**
	 * Parses the response as JSON and acts only when "status" reads "200", compared ignoring case.
	 * Any other status is dropped without a retry. A top-level parse failure is caught and printed
	 * below, so a malformed response just ends this call.
	 */
	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject=new JSONObject(result);
			final String status=jsonObject.getString("status");
			if("200".equalsIgnoreCase(status)){
				// The version list is parsed on the calling thread, not in the pool. If any entry
				// lacks "key" or "version", getString or getInt throws before SaveOrUpdateDict is
				// reached, and no dictionaries are requested in this run.
				if(resultCode==CONN_DICTVERSION){
					JSONArray allVersionArray=jsonObject.getJSONArray("allversion");
					for (int i = 0; i < allVersionArray.length(); i++) {
						JSONObject checkDict=allVersionArray.optJSONObject(i);
						allVersionMap.put(checkDict.getString("key"), checkDict.getInt("version"));
						DictVersion dictVersion=new DictVersion();
						dictVersion.setKey(checkDict.getString("key"));
						dictVersion.setVersion(checkDict.getInt("version"));
						dictVersions.add(dictVersion);
					}
					// Runs only after every entry has been added, so the comparison sees the
					// complete server list.
					SaveOrUpdateDict();
					
				}else if(resultCode==CONN_DICTPROVINCECITY){
					// Like every dictionary branch below, this one builds the full list before
					// touching the table, then deletes, saves and finally records the version. A
					// failure at any step skips the version update, so the next start sees the old
					// version and downloads the dictionary again.
					service.execute(new Runnable(){

						@Override
						public void run() {
							List<DictCity> dictCities=new ArrayList<DictCity>();
							try {
								JSONArray cities=jsonObject.getJSONArray("cities");
								// A synthetic row with id 0, upid 0, level 1 and name "不限" goes
								// first. For example, a response with two cities saves three rows.
								DictCity dictCity0=new DictCity();
								dictCity0.setId(0);
								dictCity0.setUpid(0);
								dictCity0.setLevel(1);
								dictCity0.setName("不限");
								dictCities.add(dictCity0);
								for (int i = 0; i < cities.length(); i++) {
									JSONObject city=cities.optJSONObject(i);
									DictCity dictCity=new DictCity();
									dictCity.setId(city.getInt("id"));
									dictCity.setUpid(city.getInt("upid"));
									dictCity.setName(city.getString("name"));
									dictCity.setLevel(city.getInt("level"));
									dictCities.add(dictCity);
								}
								// The table is cleared so that rows the server no longer sends do
								// not remain.
								db.deleteAll(DictCity.class);
								db.saveAll(dictCities);
								// The key written here must be the same string the server uses and
								// SaveOrUpdateDict matches on; otherwise the next comparison never
								// finds this version.
								updateDictVersion(jsonObject.getInt("version"), "getDictProvinceCity");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}});
				
			}else if(resultCode==CONN_GETCIRCLETYPE){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictCircleType> circleTypeList = new ArrayList<DictCircleType>();
						try {
							JSONArray circleTypeJSONArray = jsonObject.getJSONArray("circletypes");
							// Prepends a "不限" entry with value "0" ahead of the server's circle
							// types.
							DictCircleType circleType0 = new DictCircleType();
							circleType0.setName("不限");
							circleType0.setValue("0");
							circleTypeList.add(circleType0);
							for (int i = 0; i < circleTypeJSONArray.length(); i++) {
								JSONObject circleJSONObject = circleTypeJSONArray.optJSONObject(i);
								DictCircleType circleType = new DictCircleType();
								circleType.setName(circleJSONObject.getString("name"));
								circleType.setValue(circleJSONObject.getString("value"));
								circleTypeList.add(circleType);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictCircleType.class);
							db.saveAll(circleTypeList);
							updateDictVersion(jsonObject.getInt("version"), "getCircleType");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETCEPINGTYPE){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictCepingType> cepingTypeList = new ArrayList<DictCepingType>();
						try {
							// Ceping types arrive under "data". Each type carries a nested "child"
							// array that is parsed into its own list before the type is added. No
							// "不限" entry is added here.
							JSONArray cepingTypeJSONArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < cepingTypeJSONArray.length(); i++) {
								JSONObject cepingJSONObject = cepingTypeJSONArray.optJSONObject(i);
								DictCepingType cepingType = new DictCepingType();
								cepingType.setId(cepingJSONObject.getString("id"));
								cepingType.setName(cepingJSONObject.getString("name"));
								// getJSONArray throws when a type has no "child" array. The catch
								// below then drops the whole dictionary, and its version is not
								// recorded.
								JSONArray cepingTypeChildJSONArray = cepingJSONObject.getJSONArray("child");
								ArrayList<DictCepingChild> cepingChlidList = new ArrayList<DictCepingChild>();
								for (int j = 0; j < cepingTypeChildJSONArray.length(); j++) {
									JSONObject cepingChildJSONObject = cepingTypeChildJSONArray.optJSONObject(j);
									DictCepingChild cepingChild = new DictCepingChild();
									cepingChild.setId(cepingChildJSONObject.getString("id"));
									cepingChild.setName(cepingChildJSONObject.getString("name"));
									cepingChlidList.add(cepingChild);
								}
								System.out.println("cepingChlidList.size="+cepingChlidList.size());
								cepingType.setChild(cepingChlidList);
								cepingTypeList.add(cepingType);
							}
							System.out.println("cepingTypeList.size="+cepingTypeList.size());
							//先清空数据表中的数据再存入
							db.deleteAll(DictCepingType.class);
							db.saveAll(cepingTypeList);
							updateDictVersion(jsonObject.getInt("version"), "getDictCepingType");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETBANK){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictBank> dictBankList = new ArrayList<DictBank>();
						try {
							// Bank entries are saved exactly as sent, with no leading placeholder
							// row. An empty "data" array leaves the table empty but still records
							// the version.
							JSONArray jsonDictBankArray = jsonObject.getJSONArray("data");
							
							for (int i = 0; i < jsonDictBankArray.length(); i++) {
								JSONObject jsonDictBank = jsonDictBankArray.optJSONObject(i);
								DictBank dictBank = new DictBank();
								dictBank.setValue(jsonDictBank.getString("value"));
								dictBank.setName(jsonDictBank.getString("name"));
								dictBankList.add(dictBank);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictBank.class);
							db.saveAll(dictBankList);
							updateDictVersion(jsonObject.getInt("version"), "getDictBank");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETEVENTTHEME){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictEventTheme> dictEventThemeList = new ArrayList<DictEventTheme>();
						try {
							JSONArray jsonEventThemeArray = jsonObject.getJSONArray("data");
							// The event theme list begins with a "不限" row whose value is "0".
							DictEventTheme dictEventTheme0 = new DictEventTheme();
							dictEventTheme0.setName("不限");
							dictEventTheme0.setValue("0");
							dictEventThemeList.add(dictEventTheme0);
							for (int i = 0; i < jsonEventThemeArray.length(); i++) {
								JSONObject jsonDictEventTheme = jsonEventThemeArray.optJSONObject(i);
								DictEventTheme dictEventTheme = new DictEventTheme();
								dictEventTheme.setValue(jsonDictEventTheme.getString("value"));
								dictEventTheme.setName(jsonDictEventTheme.getString("name"));
								dictEventThemeList.add(dictEventTheme);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictEventTheme.class);
							db.saveAll(dictEventThemeList);
							updateDictVersion(jsonObject.getInt("version"), "getDictEventTheme");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETEVENTSTYLE){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictEventStyle> dictEventStyleList = new ArrayList<DictEventStyle>();
						try {
							JSONArray jsonEventStyleArray = jsonObject.getJSONArray("data");
							// The event style list begins with a "不限" row whose value is "0".
							DictEventStyle dictEventStyle0 = new DictEventStyle();
							dictEventStyle0.setName("不限");
							dictEventStyle0.setValue("0");
							dictEventStyleList.add(dictEventStyle0);
							for (int i = 0; i < jsonEventStyleArray.length(); i++) {
								JSONObject jsonEventStyle = jsonEventStyleArray.optJSONObject(i);
								DictEventStyle dictEventStyle = new DictEventStyle();
								dictEventStyle.setValue(jsonEventStyle.getString("value"));
								dictEventStyle.setName(jsonEventStyle.getString("name"));
								dictEventStyleList.add(dictEventStyle);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictEventStyle.class);
							db.saveAll(dictEventStyleList);
							updateDictVersion(jsonObject.getInt("version"), "getDictEventStyle");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_DICTWORKYEAR){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictWorkYear> dictWorkYears=new ArrayList<DictWorkYear>();
						try {
							// Work years are read from "years", with a "不限" row whose value is "0"
							// placed first.
							JSONArray years=jsonObject.getJSONArray("years");
							DictWorkYear dictWorkYear0 = new DictWorkYear();
							dictWorkYear0.setName("不限");
							dictWorkYear0.setValue("0");
							dictWorkYears.add(dictWorkYear0);
							for (int i = 0; i < years.length(); i++) {
								JSONObject year=years.optJSONObject(i);
								DictWorkYear dictWorkYear=new DictWorkYear();
								dictWorkYear.setValue(year.getString("value"));
								dictWorkYear.setName(year.getString("name"));
								dictWorkYears.add(dictWorkYear);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictWorkYear.class);
							db.saveAll(dictWorkYears);
							updateDictVersion(jsonObject.getInt("version"), "getDictWorkYear");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_DICTLANG){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictLang> dictLangs=new ArrayList<DictLang>();
						try {
							// The language array is read from the "lans" field. Entries take an
							// integer id and a name, with no placeholder row.
							JSONArray langs=jsonObject.getJSONArray("lans");
							for (int i = 0; i < langs.length(); i++) {
								JSONObject lang=langs.optJSONObject(i);
								DictLang dictLang=new DictLang();
								dictLang.setId(lang.getInt("id"));
								dictLang.setName(lang.getString("name"));
								dictLangs.add(dictLang);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictLang.class);
							db.saveAll(dictLangs);
							updateDictVersion(jsonObject.getInt("version"), "getDictLang");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_DICTPOSITIONCATE){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictPositionCate> dictPositionCates=new ArrayList<DictPositionCate>();
						try {
							JSONArray categories=jsonObject.getJSONArray("categories");
							// The placeholder category uses id 0 rather than a value string,
							// because DictPositionCate is keyed by an integer id.
							DictPositionCate dictPositionCate0 = new DictPositionCate();
							dictPositionCate0.setId(0);
							dictPositionCate0.setName("不限");
							dictPositionCates.add(dictPositionCate0);
							for (int i = 0; i < categories.length(); i++) {
								JSONObject category=categories.optJSONObject(i);
								DictPositionCate dictPositionCate=new DictPositionCate();
								dictPositionCate.setId(category.getInt("id"));
								dictPositionCate.setName(category.getString("name"));
								dictPositionCates.add(dictPositionCate);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictPositionCate.class);
							db.saveAll(dictPositionCates);
							updateDictVersion(jsonObject.getInt("version"), "getDictPositionCate");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTINDUSTRY){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictIndustry> dictIndustries=new ArrayList<DictIndustry>();
						try {
							// Industries form a tree through id, upid and level, and they are
							// stored flat in server order with no root row added.
							JSONArray industries=jsonObject.getJSONArray("industries");
							for (int i = 0; i < industries.length(); i++) {
								JSONObject industry=industries.optJSONObject(i);
								DictIndustry dictIndustry=new DictIndustry();
								dictIndustry.setId(industry.getInt("id"));
								dictIndustry.setUpid(industry.getInt("upid"));
								dictIndustry.setName(industry.getString("name"));
								dictIndustry.setLevel(industry.getInt("level"));
								dictIndustries.add(dictIndustry);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictIndustry.class);
							db.saveAll(dictIndustries);
							updateDictVersion(jsonObject.getInt("version"), "getDictIndustry");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTEDULEVEL){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictEduLevel> dictEduLevels=new ArrayList<DictEduLevel>();
						try {
							// Education levels are read from "levels". The position level,
							// language level, skill and certificate payloads below also use a
							// field of that name, so each depends on its own request to tell them
							// apart.
							JSONArray levels=jsonObject.getJSONArray("levels");
							for (int i = 0; i < levels.length(); i++) {
								JSONObject level=levels.optJSONObject(i);
								DictEduLevel dictEduLevel = new DictEduLevel();
								dictEduLevel.setValue(level.getString("value"));
								dictEduLevel.setName(level.getString("name"));
								dictEduLevels.add(dictEduLevel);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictEduLevel.class);
							db.saveAll(dictEduLevels);
							updateDictVersion(jsonObject.getInt("version"), "getDictEduLevel");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTPOSITIONLEVEL){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictPositionLevel> dictPositionLevels=new ArrayList<DictPositionLevel>();
						try {
							// Same value and name shape as education levels, stored in the
							// DictPositionLevel table.
							JSONArray levels=jsonObject.getJSONArray("levels");
							for (int i = 0; i < levels.length(); i++) {
								JSONObject level=levels.optJSONObject(i);
								DictPositionLevel dictPositionLevel = new DictPositionLevel();
								dictPositionLevel.setValue(level.getString("value"));
								dictPositionLevel.setName(level.getString("name"));
								dictPositionLevels.add(dictPositionLevel);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictPositionLevel.class);
							db.saveAll(dictPositionLevels);
							updateDictVersion(jsonObject.getInt("version"), "getDictPositionLevel");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTSALARY){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictSalary> dictSalaries=new ArrayList<DictSalary>();
						try {
							JSONArray salaries=jsonObject.getJSONArray("salaries");
							// The salary list begins with a "不限" row whose value is "0".
							DictSalary dictSalary0 = new DictSalary();
							dictSalary0.setValue("0");
							dictSalary0.setName("不限");
							dictSalaries.add(dictSalary0);
							for (int i = 0; i < salaries.length(); i++) {
								JSONObject salary=salaries.optJSONObject(i);
								DictSalary dictSalary=new DictSalary();
								dictSalary.setValue(salary.getString("value"));
								dictSalary.setName(salary.getString("name"));
								dictSalaries.add(dictSalary);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictSalary.class);
							db.saveAll(dictSalaries);
							updateDictVersion(jsonObject.getInt("version"), "getDictSalary");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTUSERRELATION){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictUserRelation> dictUserRelations=new ArrayList<DictUserRelation>();
						try {
							// Relations are value and name pairs, stored as sent.
							JSONArray relations=jsonObject.getJSONArray("relations");
							for (int i = 0; i < relations.length(); i++) {
								JSONObject relation=relations.optJSONObject(i);
								DictUserRelation dictUserRelation = new DictUserRelation();
								dictUserRelation.setValue(relation.getString("value"));
								dictUserRelation.setName(relation.getString("name"));
								dictUserRelations.add(dictUserRelation);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictUserRelation.class);
							db.saveAll(dictUserRelations);
							updateDictVersion(jsonObject.getInt("version"), "getDictUserRelation");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTLANGLEVEL){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictLangLevel> dictLangLevels=new ArrayList<DictLangLevel>();
						try {
							// Language levels are value and name pairs under "levels", stored as
							// sent.
							JSONArray levels=jsonObject.getJSONArray("levels");
							for (int i = 0; i < levels.length(); i++) {
								JSONObject level=levels.optJSONObject(i);
								DictLangLevel dictSalary=new DictLangLevel();
								dictSalary.setValue(level.getString("value"));
								dictSalary.setName(level.getString("name"));
								dictLangLevels.add(dictSalary);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictLangLevel.class);
							db.saveAll(dictLangLevels);
							updateDictVersion(jsonObject.getInt("version"), "getDictLangLevel");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTSKILL){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictSkill> dictSkills=new ArrayList<DictSkill>();
						try {
							// Skills are a tree under "levels", using id, upid and level like
							// industries.
							JSONArray levels=jsonObject.getJSONArray("levels");
							for (int i = 0; i < levels.length(); i++) {
								JSONObject level=levels.optJSONObject(i);
								DictSkill dictSkill = new DictSkill();
								dictSkill.setId(level.getInt("id"));
								dictSkill.setUpid(level.getInt("upid"));
								dictSkill.setName(level.getString("name"));
								dictSkill.setLevel(level.getInt("level"));
								dictSkills.add(dictSkill);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictSkill.class);
							db.saveAll(dictSkills);
							updateDictVersion(jsonObject.getInt("version"), "getDictSkill");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}else if(resultCode==CONN_GETDICTCERT){
				service.execute(new Runnable(){

					@Override
					public void run() {
						List<DictCert> dictCerts=new ArrayList<DictCert>();
						try {
							// Certificates share the skill payload shape (id, upid, name, level
							// under "levels").
							JSONArray levels=jsonObject.getJSONArray("levels");
							for (int i = 0; i < levels.length(); i++) {
								JSONObject level=levels.optJSONObject(i);
								DictCert dictCert = new DictCert();
								dictCert.setId(level.getInt("id"));
								dictCert.setUpid(level.getInt("upid"));
								dictCert.setName(level.getString("name"));
								dictCert.setLevel(level.getInt("level"));
								dictCerts.add(dictCert);
							}
							//先清空数据表中的数据再存入
							db.deleteAll(DictCert.class);
							db.saveAll(dictCerts);
							updateDictVersion(jsonObject.getInt("version"), "getDictCert");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
				
			}
				
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	// Compares stored dictionary versions with the server's and downloads the dictionaries that changed
	private void SaveOrUpdateDict(){
		// Sets the shared db handle before anything below or in the worker tasks needs it.
		db = DBHelp.getInstance(this);
		try {
			oldDictVersions = db.findAll(DictVersion.class);
			// On a first run no version rows exist yet. Every dictionary is fetched, and each
			// version is stored once its dictionary has been saved.
			if (oldDictVersions == null) {
				needChangedDictVersions.addAll(dictVersions);
			} else {
				// Indexes the stored versions by key. For example, with stored {getDictBank: 3}
				// and a server list of getDictBank 4 and getDictLang 1, both are queued: the first
				// because 3 differs from 4, the second because it has no stored row.
				HashMap<String, Integer> oldVersionMap = new HashMap<String, Integer>();
				for (DictVersion dictVersion : oldDictVersions) {
					oldVersionMap.put(dictVersion.getKey(), dictVersion.getVersion());
				}
				// Keys present locally but missing from the server list are neither fetched nor
				// removed. Their tables and version rows stay as they are.
				for (DictVersion dictVersion : dictVersions) {
					// Every key the server sent is compared here. A key is queued when it is not
					// stored locally or its stored version differs from the server's.
					Integer oldVersion = oldVersionMap.get(dictVersion.getKey());
					// The map lookup is case-sensitive, while the dispatch below ignores case. The
					// stored keys are the literal strings given to updateDictVersion, so they
					// match only when the server spells each key exactly that way.
					if (oldVersion == null || oldVersion.intValue() != dictVersion.getVersion()) {
						needChangedDictVersions.add(dictVersion);
					}
				}
			}
			// Each queued key issues one GET, tagged with its result code. A queued key that
			// matches none of these names is ignored.
			for (DictVersion dictVersion : needChangedDictVersions) {
				String key = dictVersion.getKey();
				if ("getDictProvinceCity".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictProvinceCity",CONN_DICTPROVINCECITY);
				} else if ("getCircleType".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getCircleType",CONN_GETCIRCLETYPE);
				} else if ("getDictCepingType".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictCepingType",CONN_GETCEPINGTYPE);
				} else if ("getDictBank".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictBank",CONN_GETBANK);
				} else if ("getDictEventTheme".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictEventTheme",CONN_GETEVENTTHEME);
				} else if ("getDictEventStyle".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictEventStyle",CONN_GETEVENTSTYLE);
				} else if ("getDictWorkYear".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictWorkYear",CONN_DICTWORKYEAR);
				} else if ("getDictLang".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictLang",CONN_DICTLANG);
				} else if ("getDictPositionCate".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictPositionCate",CONN_DICTPOSITIONCATE);
				} else if ("getDictIndustry".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictIndustry",CONN_GETDICTINDUSTRY);
				} else if ("getDictEduLevel".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictEduLevel",CONN_GETDICTEDULEVEL);
				} else if ("getDictPositionLevel".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictPositionLevel",CONN_GETDICTPOSITIONLEVEL);
				} else if ("getDictSalary".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictSalary",CONN_GETDICTSALARY);
				} else if ("getDictUserRelation".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictUserRelation",CONN_GETDICTUSERRELATION);
				} else if ("getDictLangLevel".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictLangLevel",CONN_GETDICTLANGLEVEL);
				} else if ("getDictSkill".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictSkill",CONN_GETDICTSKILL);
				} else if ("getDictCert".equalsIgnoreCase(key)) {
					getDict("https://api.dictserver.example/v2/getDictCert",CONN_GETDICTCERT);
				}
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses a new HttpConnectService per request, so several dictionary requests can be in flight
	 * at once. The result code set here is the value getCallBack's branches test when the response
	 * arrives.
	 */
	private void getDict(String url,int resultCode){
		HttpConnectService connectService=new HttpConnectService();
		connectService.setUrl(url);
		connectService.setResultCode(resultCode);
		connectService.connectGet(this, this, "");
	}

	/**
	 * Records the version carried by the dictionary response itself, not the one from the version
	 * list. It is called only after that dictionary's rows have been saved. It throws DbException
	 * to the calling task, whose catch handles it.
	 */
	private void updateDictVersion(int version,String key) throws DbException{
		// Only the version is set here. The update below writes just the "version" column, so the
		// object's other fields do not matter on that path.
		DictVersion dictVersion=new DictVersion();
		dictVersion.setVersion(version);
		// Only the version column of rows whose key equals the given key is written. If no row has
		// that key yet, a new row is saved.
		DictVersion stored = db.findFirst(Selector.from(DictVersion.class).where("key", "=", key));
		// With no row for the key yet, for example on a first run, the key is set and a full row
		// is saved. For example, updating getDictBank from 3 to 4 takes the else branch and
		// changes only that row's version.
		if (stored == null) {
			dictVersion.setKey(key);
			db.save(dictVersion);
		} else {
			db.update(dictVersion, WhereBuilder.b("key", "=", key),"version");
		}
	}
	
}
