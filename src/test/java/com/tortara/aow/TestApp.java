package com.tortara.aow;

import com.parse.ParseTestHelper;

/** ParseApp for tests: each test's new Application first resets the Parse of the test before. */
public class TestApp extends ParseApp {
    @Override
    public void onCreate() {
        ParseTestHelper.reset();
        super.onCreate();
    }
}
