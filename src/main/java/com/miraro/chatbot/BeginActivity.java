/*
 * Splash screen that starts the chat SDK, shows a full-screen layout looked up by name, and then
 * hands off to the chat screen through a message posted to its own handler.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ResUtils;

public class BeginActivity extends Activity{
	
	// Opens the chat screen once the splash layout is shown
	private Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 111:
				Intent intent =new Intent(BeginActivity.this,ChatMainActivity.class);
				intent.putExtra("showType", 0);
				intent.putExtra("showConversationFlag", "0");
				startActivity(intent);
				// Finishing keeps the splash out of the back stack, so Back from the chat screen
				// does not return here.
				finish();
				break;
			}
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ELvaChatServiceSdk.init(BeginActivity.this, "YOUR_APP_KEY", "support.example", "YOUR_APP_ID");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResUtils.getId(BeginActivity.this, "layout", "ab__begin"));
		super.onCreate(savedInstanceState);
		
		// The message is queued, so the chat screen is launched only after onCreate returns.
		handler.sendEmptyMessage(111);
	}
}
