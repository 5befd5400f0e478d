/*
 * Welcome screen whose button starts the login screen and then closes the welcome screen itself.
 */
package com.weltaro.cotton.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weltaro.cottonphone.R;

/**
 * 欢迎页面，按钮进入登录页面
 */
public class Cotton_WelcomeAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome);
		findViewById(R.id.btnWelcome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Cotton_WelcomeAct.this, Cotton_LoginAct.class));
				// Finishing takes the welcome screen off the back stack, so pressing Back on the
				// login screen does not come back here.
				finish();
			}
		});
	}
}
