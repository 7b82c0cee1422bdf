/*
 * Keeps the logged-in uid and token plus the user profile in memory as one eagerly created
 * instance, and mirrors them in PrefUtils under logged_UID, logged_token and user_info. At startup
 * the login is restored only when all three stored values exist and agree. setLoggedInfo and
 * updateUserInfo write through to preferences, while logout clears the preferences and the
 * in-memory login. getUid, getToken and getUserInfo return 0 or null unless isLogged holds, so
 * mUser is not returned after logout even though it is left in place.
 */
package com.obrilio.baby;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obrilio.baby.common.utils.PrefUtils;
import com.obrilio.baby.model.UserInfo;
import com.obrilio.baby.model.UserLoggedInfo;

public class UserManager{

	private UserLoggedInfo mLoggedInfo;

	private UserInfo mUser;

	private static UserManager instance = new UserManager();

	private UserManager(){

	}

	public static UserManager getInstance(){
		return instance;
	}

	public void logout(){
		mLoggedInfo = null;
		PrefUtils prefUtils = PrefUtils.getInstance(MyApplication.getApplication());
		prefUtils.remove("logged_UID");
		prefUtils.remove("logged_token");
		prefUtils.remove("user_info");
	}

	/**
	 * Example: logged_UID 42, a non-empty logged_token and user_info whose uid is 42 restore the
	 * login. A uid of 0, a missing token or a uid mismatch leaves mLoggedInfo and mUser untouched.
	 * Malformed JSON is caught and printed, with the same result.
	 */
	public void loadCachedLoggedInfo(){
		PrefUtils prefUtils = PrefUtils.getInstance(MyApplication.getApplication());
		String userInfoString = prefUtils.getString("user_info", "");
		if(!TextUtils.isEmpty(userInfoString)) {
			try {
				long userId = prefUtils.getLong("logged_UID", 0);
				String userToken = prefUtils.getString("logged_token", null);

				Gson gson = new Gson();
				UserInfo userObj = gson.fromJson(userInfoString, UserInfo.class);
				if(userId > 0 && !TextUtils.isEmpty(userToken) && userObj != null && userObj.getUid() == userId){
					mLoggedInfo = new UserLoggedInfo();
					mLoggedInfo.setUid(userId);
					mLoggedInfo.setToken(userToken);
					mUser = userObj;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void saveLoggedUserInfo(UserLoggedInfo loggedInfo){
		// Invalid input returns without writing anything, so older stored values remain.
		if(loggedInfo == null || loggedInfo.getUid() <= 0 || TextUtils.isEmpty(loggedInfo.getToken())){
			//skip because of invalid logged info
			return;
		}

		PrefUtils prefUtils = PrefUtils.getInstance(MyApplication.getApplication());
		prefUtils.putLong("logged_UID", loggedInfo.getUid());
		prefUtils.putString("logged_token", loggedInfo.getToken());
	}

	/**
	 * Copies the fields into the held object rather than keeping the caller's reference; a null
	 * argument is ignored.
	 */
	public void setLoggedInfo(UserLoggedInfo loggedInfo){
		if (loggedInfo == null) {
			return;
		}
		if(mLoggedInfo == null){
			mLoggedInfo = new UserLoggedInfo();
		}
		mLoggedInfo.setToken(loggedInfo.getToken());
		mLoggedInfo.setUid(loggedInfo.getUid());
		saveLoggedUserInfo(mLoggedInfo);
	}

	public boolean isLogged() {
		return mLoggedInfo != null && mLoggedInfo.getUid() > 0 && !TextUtils.isEmpty(mLoggedInfo.getToken());
	}

	public long getUid(){
		if(isLogged()){
			return mLoggedInfo.getUid();
		}else{
			return 0;
		}
	}

	public String getToken() {
		if(isLogged()){
			return mLoggedInfo.getToken();
		}else {
			return null;
		}
	}

	public void updateUserInfo(UserInfo user){
		mUser = user;
		if(user != null){
			Gson gson = new Gson();
			String userJson = gson.toJson(user);
			PrefUtils.getInstance(MyApplication.getApplication()).putString("user_info", userJson);
		}
	}

	public UserInfo getUserInfo(){
		if(isLogged()){
			return mUser;
		}else{
			return null;
		}
	}

}
