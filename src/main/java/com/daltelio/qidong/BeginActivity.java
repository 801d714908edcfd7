/*
 * Launch screen that initializes the chat SDK, shows a fullscreen layout looked up by name, then
 * posts a message to its own handler, which opens the chat main screen and finishes itself.
 */
package com.daltelio.qidong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.utils.ResUtils;

public class BeginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ELvaChatServiceSdk.init(this, "elva", "elva.net",
				"YOUR_APP_ID");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResUtils.getId(this, "layout", "ab__begin"));
		super.onCreate(savedInstanceState);
		
		// Posting instead of starting directly defers the launch until onCreate has returned and
		// the main loop handles the message.
		handler.sendEmptyMessage(111);
	}
	
    /**
     * 開啟聊天畫面並關閉本畫面
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 111:
    			Intent intent = new Intent(BeginActivity.this, ChatMainActivity.class);
    			// showType travels as an int but showConversationFlag as a string, so the chat
    			// screen must read each with the matching getter.
    			intent.putExtra("showType", 0);
    			intent.putExtra("showConversationFlag", "0");
    			startActivity(intent);
    			BeginActivity.this.finish();
    			break;
            }
        };
    };
}
