// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    public GraphResponse(JSONObject object, FacebookRequestError error) {
        mJSONObject = object;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
