/*
 * Reuses the registration screen with the retrieval title and API action 10003.
 */
package com.calsavik.sx.view.activity;

/**
 * 找回密码界面：手机号码、新密码、确认密码，和注册界面相同
 */
public class RetrieveActivity extends RegActivity {

	public RetrieveActivity() {
		title = "找回密码";
		action = 10003;
	}
}
