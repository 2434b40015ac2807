// Stand-in for the Easemob chat SDK (not served by any registry). There is no chat server here:
// login keeps the user name and answers success through its callback.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(String userName, String password, EMCallBack callBack) {
		currentUser = userName;
		callBack.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void loadAllConversations() {
	}
}
