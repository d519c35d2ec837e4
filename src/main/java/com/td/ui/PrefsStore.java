/*
 * Wraps the private "renverex" SharedPreferences file with a typed getter and setter per stored
 * value. It covers session data such as the token, expiry, cookie, user id and credentials, plus
 * profile fields, filter and server settings, and cached server data with save times. Getters
 * never return null for missing keys; they fall back to "", "[]", -1 or 0 depending on the value.
 * Every setter opens its own editor and commits one key, so several setters in a row mean several
 * separate writes.
 */
package com.td.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class PrefsStore {

	/**
	 * Stored key names. A getter and its setter must use the same key, and changing one of these
	 * strings orphans values already saved under the old name.
	 */
	private final String keyListCate = "list_cate";
	private final String keyAccessToken = "access_token";
	private final String keyCusInfo = "cus_info";
	private final String keyCateSetting = "cate_setting";
	private final String keyCountriesSetting = "countries_setting";
	private final String keySoundSetting = "sound_setting";
	private final String keyTypeSetting = "type_setting";
	private final String keyYearSetting = "year_setting";
	private final String keyChooseServerSetting = "choose_server_setting";
	private final String keySubViet = "sub_viet";
	private final String keySubEng = "sub_eng";	
	private final String keyExpire = "expire";
	private final String keyAccessListFilmType = "access_list_film_type";
	private final String keyFilmTypeToRequest = "film_type_to_request";
	private final String keyChooseServerNetwork = "choose_server_network";
	private final String keyChooseServerRegionId = "choose_server_region_id";
	private final String keyUserName = "user_name";
	private final String keyPassword = "password";
	private final String keyFilmFilterRequest = "film_filter_request";
	private final String keyAccessCookie = "access_cookie";
	private final String keyAccessUserId = "access_userid";
	private final String keyCash = "cash";
	private final String keyUrlAvatar= "url_avatar";
	private final String keyTitleName = "title_name";
	private final String keyExpireAccount = "expire_account";
	private final String keyEmailUser = "email_user";
	private final String keyJoinDate = "join_date";
	private final String keyLastDateAction = "last_date_action";
	private final String keyHomeGotoPage = "home_action_goto_page";
	private final String keyDisableKeyboard = "disable_keyboard";
		
	/**
	 * Instances built from any Context read the same file, because the platform returns one
	 * SharedPreferences object per name in a process.
	 */
	private SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences("renverex", Context.MODE_PRIVATE);
	}
	
	/**
	 * Missing keys read as the empty string, so callers test for "" rather than null.
	 */
	public final String getDisableKeyboard() {
		return prefs.getString(keyDisableKeyboard, "");
	}
	
	public final String getLastDateAction() {
		return prefs.getString(keyLastDateAction, "");
	}
	
	public final String getJoinDate() {
		return prefs.getString(keyJoinDate, "");
	}
	
	public final String getEmailUser() {
		return prefs.getString(keyEmailUser, "");
	}
	
	public final String getTitleName() {
		return prefs.getString(keyTitleName, "");
	}
	
	public final String getUrlAvatar() {
		return prefs.getString(keyUrlAvatar, "");
	}
	
	public final String getAccessCookie() {
		return prefs.getString(keyAccessCookie, "");
	}

	public final String getAccessToken() {
		return prefs.getString(keyAccessToken, "");
	}
	
	/**
	 * Uses the literal "DFSV" key, which must stay equal to the one written in setDfsv.
	 */
	public final String getDfsv() {
		return prefs.getString("DFSV", "");
	}
	
	public final String getAccessUserId() {
		return prefs.getString(keyAccessUserId, "");
	}
	
	/**
	 * -1 is returned until setCash has stored a value, so it marks "unset".
	 */
	public final int getCash() {
		return prefs.getInt(keyCash, -1);
	}
	
	/**
	 * Defaults to "[]", so a caller parsing it as a JSON array gets an empty list before any
	 * setting is saved.
	 */
	public final String getCateSetting() {
		return prefs.getString(keyCateSetting, "[]");
	}
	
	/**
	 * -1 when nothing is stored, so a stored 0 stays distinct from unset.
	 */
	public final int getChooseServerSetting() {
		return prefs.getInt(keyChooseServerSetting, -1);
	}
	
	public final String getCountriesSetting() {
		return prefs.getString(keyCountriesSetting, "[]");
	}
	public final String getDataFilter() {
		return prefs.getString("DATA_FILTER","");
	}
	/**
	 * 0 when never saved; a caller comparing it with the current time sees the cached data as
	 * maximally old.
	 */
	public final long getDataFilterDate() {
		return prefs.getLong("DATA_FILTER_DATE", 0);
	}
	/**
	 * Cached server data uses the literal "DATA_SERVER" key, separate from the chosen-server
	 * settings.
	 */
	public final String getDataServer() {
		return prefs.getString("DATA_SERVER","");
	}
	public final long getDataServerDate() {
		return prefs.getLong("DATA_SERVER_DATE", 0);
	}	
	
	
	/**
	 * Stored as text next to the access token; both read as empty until set.
	 */
	public final String getExpire() {
		return prefs.getString(keyExpire, "");
	}

	/**
	 * Holds JSON array text by default, like the other settings that default to "[]".
	 */
	public final String getFilmTypeToRequest() {
		return prefs.getString(keyFilmTypeToRequest, "[]");
	}
	
	public final String getFilmFilterRequest() {
		return prefs.getString(keyFilmFilterRequest, "");
	}
	
	public final String getFilterName() {
		return prefs.getString("FILTER_NAME", "");
	}	
	
	public final String getPassword() {
		return prefs.getString(keyPassword, "");
	}
	
	public final String getSoundSetting() {
		return prefs.getString(keySoundSetting, "[]");
	}
	
	public final String getSubEng() {
		return prefs.getString(keySubEng, "[]");
	}

	public final String getTypeSetting() {
		return prefs.getString(keyTypeSetting, "[]");
	}

	public final String getUserName() {
		return prefs.getString(keyUserName, "");
	}

	

	public final String getYearSetting() {
		return prefs.getString(keyYearSetting, "[]");
	}

	

	/**
	 * commit writes to disk synchronously before returning, so each setter blocks its calling
	 * thread for the write; the same pattern repeats in every setter below.
	 */
	public final void setAccessCookie(String accessCookie) {
		Editor editor = prefs.edit();
		editor.putString(keyAccessCookie, accessCookie);
		editor.commit();
	}
	
	public final void setAccessToken(String access_token) {
		Editor editor = prefs.edit();
		editor.putString(keyAccessToken, access_token);
		editor.commit();
	}

	public final void setAccessUserId(String accessUserId) {
		Editor editor = prefs.edit();
		editor.putString(keyAccessUserId, accessUserId);
		editor.commit();
	}
	
	/**
	 * Storing -1 makes getCash report the same as never set.
	 */
	public final void setCash(int cash) {
		Editor editor = prefs.edit();
		editor.putInt(keyCash, cash);
		editor.commit();
	}
	
	public final void setCateSetting(String cateSetting) {
		Editor editor = prefs.edit();
		editor.putString(keyCateSetting, cateSetting);
		editor.commit();
	}
	
	/**
	 * Stored with putInt, so it must be read with getInt; reading this key as a string throws
	 * ClassCastException.
	 */
	public final void setChooseServerSetting(int serverSetting) {
		Editor editor = prefs.edit();
		editor.putInt(keyChooseServerSetting, serverSetting);
		editor.commit();
	}
	/**
	 * Network and region id are written under their own keys, separately from the int server
	 * choice.
	 */
	public final void setChooseServerNetwork(String chooseServerNetwork) {
		Editor editor = prefs.edit();
		editor.putString(keyChooseServerNetwork, chooseServerNetwork);
		editor.commit();
	}
	public final void setChooseServerRegionId(String chooseServerRegionId) {
		Editor editor = prefs.edit();
		editor.putString(keyChooseServerRegionId, chooseServerRegionId);
		editor.commit();
	}
	
	public final void setCountriesSetting(String countriesSetting) {
		Editor editor = prefs.edit();
		editor.putString(keyCountriesSetting, countriesSetting);
		editor.commit();
	}	
	
	public final void setExpire(String expire) {
		Editor editor = prefs.edit();
		editor.putString(keyExpire, expire);
		editor.commit();
	}
	
	
	public final void setFilmTypeToRequest(String listFilmTypeReq) {
		Editor editor = prefs.edit();
		editor.putString(keyFilmTypeToRequest, listFilmTypeReq);
		editor.commit();
	}
	
	public final void setFilmFilterRequest(String listFilterReq) {
		Editor editor = prefs.edit();
		editor.putString(keyFilmFilterRequest, listFilterReq);
		editor.commit();
	}
	
	/**
	 * Writes the literal "FILTER_NAME" key read by getFilterName.
	 */
	public final void setFilterName(String filterName) {
		Editor editor = prefs.edit();
		editor.putString("FILTER_NAME", filterName);
		editor.commit();
	}
	
	public final void setPassword(String password) {
		Editor editor = prefs.edit();
		editor.putString(keyPassword, password);
		editor.commit();
	}
	
	public final void setSoundSetting(String soundSetting) {
		Editor editor = prefs.edit();
		editor.putString(keySoundSetting, soundSetting);
		editor.commit();
	}
	public final void setSubEng(String subEng) {
		Editor editor = prefs.edit();
		editor.putString(keySubEng, subEng);
		editor.commit();
	}

	public final void setTypeSetting(String typeSetting) {
		Editor editor = prefs.edit();
		editor.putString(keyTypeSetting, typeSetting);
		editor.commit();
	}
	
	public final void setUserName(String username) {
		Editor editor = prefs.edit();
		editor.putString(keyUserName, username);
		editor.commit();
	}
	
	public final void setYearSetting(String yearSetting) {
		Editor editor = prefs.edit();
		editor.putString(keyYearSetting, yearSetting);
		editor.commit();
	}

	public final void setUrlAvatar(String urlAvatar) {
		Editor editor = prefs.edit();
		editor.putString(keyUrlAvatar, urlAvatar);
		editor.commit();
	}
	
	public final void setTitleName(String titleName) {
		Editor editor = prefs.edit();
		editor.putString(keyTitleName, titleName);
		editor.commit();
	}
	
	public final void setExpireAccount(String expireAccount) {
		Editor editor = prefs.edit();
		editor.putString(keyExpireAccount, expireAccount);
		editor.commit();
	}
	
	public final void setEmailUser(String emailUser) {
		Editor editor = prefs.edit();
		editor.putString(keyEmailUser, emailUser);
		editor.commit();
	}
	public final void setDfsv(String dfsv) {
		Editor editor = prefs.edit();
		editor.putString("DFSV", dfsv);
		editor.commit();
	}
	
	public final void setJoinDate(String joinDate) {
		Editor editor = prefs.edit();
		editor.putString(keyJoinDate, joinDate);
		editor.commit();
	}
	
	public final void setLastDateAction(String lastDateAction) {
		Editor editor = prefs.edit();
		editor.putString(keyLastDateAction, lastDateAction);
		editor.commit();
	}
	
	/**
	 * Cached filter data and its time are saved by separate calls, each committed on its own, so
	 * the two keys are not updated together.
	 */
	public final void setDataFilter(String data) {
		Editor editor = prefs.edit();
		editor.putString("DATA_FILTER", data);
		editor.commit();
	}
	
	public final void setDataFilterDate(long date) {
		Editor editor = prefs.edit();
		editor.putLong("DATA_FILTER_DATE", date);
		editor.commit();
	}
	
	/**
	 * Same two-call pattern as the filter cache; pair it with setDataServerDate.
	 */
	public final void setDataServer(String data) {
		Editor editor = prefs.edit();
		editor.putString("DATA_SERVER", data);
		editor.commit();
	}
	
	public final void setDataServerDate(long date) {
		Editor editor = prefs.edit();
		editor.putLong("DATA_SERVER_DATE", date);
		editor.commit();
	}
	
	/**
	 * Stored as a string, not a boolean, so getDisableKeyboard returns "" until something is set.
	 */
	public final void setDisableKeyboard(String disableKeyboard) {
		Editor editor = prefs.edit();
		editor.putString(keyDisableKeyboard, disableKeyboard);
		editor.commit();
	}
	
	
	
}
