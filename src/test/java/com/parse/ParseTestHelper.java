package com.parse;

import java.lang.reflect.Field;
import java.util.Map;

/** Reaches Parse's package-private state: its reset between tests, and the push hashes it has tracked. */
public class ParseTestHelper {

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // Its command cache had no connectivity notifier (ACCESS_NETWORK_STATE is not granted
            // here); the rest of the reset still has to run.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }

    @SuppressWarnings("unchecked")
    public static boolean tracked(String pushHash) throws ReflectiveOperationException {
        Field seen = ParseAnalytics.class.getDeclaredField("lruSeenPushes");
        seen.setAccessible(true);
        Map<String, Boolean> pushes = (Map<String, Boolean>) seen.get(null);
        synchronized (pushes) {
            return pushes.containsKey(pushHash);
        }
    }
}
