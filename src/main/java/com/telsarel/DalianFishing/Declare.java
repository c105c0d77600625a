/*
 * Holds the signed-in user's id, email, QQ and score as plain string fields on the application
 * object. FishingActivity casts its application context to this class to read and write them, and
 * each field starts null.
 */
package com.telsarel.DalianFishing;

import android.app.Application;

// 自定义全局公共变量
public class Declare extends Application {

	private String EMail;

	public void setUID(String uid) {
		this.UID = uid;
	}

	public String getUID() {
		return UID;
	}

	private String UID;

	public void setEMail(String email) {
		this.EMail = email;
	}

	public String getEmail() {
		return EMail;
	}

	private String QQ;

	public void setQQ(String qq) {
		this.QQ = qq;
	}

	public String getQQ() {
		return QQ;
	}

	private String Score;

	public void setScore(String score) {
		Score = score;
	}

	public String getScore() {
		return Score;
	}
}
