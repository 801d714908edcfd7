// Stand-in for the support-chat SDK (not served): a plain screen showing the app id and its extras.
package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.miraro.chatbot.sdk.ELvaChatServiceSdk;

public class ChatMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("Support chat, app " + ELvaChatServiceSdk.getAppId());
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            for (String key : extras.keySet())
                text.append('\n').append(key).append(": ").append(extras.get(key));
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
