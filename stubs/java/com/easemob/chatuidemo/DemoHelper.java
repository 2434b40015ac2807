// Stand-in for the Easemob chat UI kit (not served by any registry): keeps the current user name.
package com.easemob.chatuidemo;

public class DemoHelper {
	private static final DemoHelper INSTANCE = new DemoHelper();
	private final UserProfileManager profileManager = new UserProfileManager();
	private String currentUserName;

	public static DemoHelper getInstance() {
		return INSTANCE;
	}

	public void setCurrentUserName(String userName) {
		currentUserName = userName;
	}

	public String getCurrentUserName() {
		return currentUserName;
	}

	public void registerGroupAndContactListener() {
	}

	public UserProfileManager getUserProfileManager() {
		return profileManager;
	}

	public static class UserProfileManager {
		public void asyncGetCurrentUserInfo() {
		}
	}
}
