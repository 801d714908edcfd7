package com.tortara.platform;

import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.tortara.aow.MainAct;

/** Support chat: initialises the chat SDK for MainAct with the app's key, domain and app id. */
public class FAQ {

	public static void initFAQ() {
		ELvaChatServiceSdk.init(MainAct.dipanMainAct, "YOUR_APP_KEY", "support.example", "YOUR_APP_ID");
	}
}
