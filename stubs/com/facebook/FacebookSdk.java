// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the SDK's settings. The Graph data the stand-in answers from is facebook_graph.json in the
 * app's files folder, which a run or a test writes:
 * {"me":{"id","name","email"},"friends":[…],"invitable_friends":[…]}.
 */
public final class FacebookSdk {

    private static String sGraphApiVersion = null;
    private static Context sContext = null;

    public static void setGraphApiVersion(String graphApiVersion) {
        sGraphApiVersion = graphApiVersion;
    }

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static JSONObject readGraphData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(graphFile().toPath()), StandardCharsets.UTF_8));
    }

    public static void writeGraphData(JSONObject graph) throws IOException {
        Files.write(graphFile().toPath(), graph.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static File graphFile() {
        return new File(sContext.getFilesDir(), "facebook_graph.json");
    }
}
