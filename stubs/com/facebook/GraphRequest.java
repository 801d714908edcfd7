// Stand-in for the Facebook SDK (sign-in/social service; no Facebook app or servers here).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Answers from the Graph data (FacebookSdk): GET me with the asked fields, GET me/friends and
 * me/invitable_friends as {"data":[…]}, POST me/feed appended to "feed"; callbacks on the main thread.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;
    private Bundle mParameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object != null ? object.optJSONArray("data") : null, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * The request is answered on the calling thread and nothing is returned, unlike the SDK, whose
     * executeAsync sends it in the background and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null callback is not checked here, unlike the SDK, which skips the callback
                // when none was given.
                mCallback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (mAccessToken == null)
            return new GraphResponse(null, new FacebookRequestError(190, "no access token"));
        try {
            JSONObject graph = FacebookSdk.readGraphData();
            JSONObject me = graph.getJSONObject("me");
            if (mHttpMethod == HttpMethod.GET && mGraphPath.equals("me")) {
                JSONObject answer = new JSONObject();
                for (String field : mParameters.getString("fields", "id,name").split(","))
                    if (me.has(field))
                        answer.put(field, me.get(field));
                return new GraphResponse(answer, null);
            }
            if (mHttpMethod == HttpMethod.GET && (mGraphPath.equals("me/friends") || mGraphPath.equals("me/invitable_friends")))
                return new GraphResponse(new JSONObject().put("data", graph.getJSONArray(mGraphPath.substring(3))), null);
            if (mHttpMethod == HttpMethod.POST && mGraphPath.equals("me/feed")) {
                JSONObject post = new JSONObject();
                for (String key : mParameters.keySet())
                    post.put(key, mParameters.getString(key));
                JSONArray feed = graph.has("feed") ? graph.getJSONArray("feed") : new JSONArray();
                graph.put("feed", feed.put(post));
                FacebookSdk.writeGraphData(graph);
                return new GraphResponse(new JSONObject().put("id", me.getString("id") + "_" + feed.length()), null);
            }
            return new GraphResponse(null, new FacebookRequestError(803, "unknown path " + mHttpMethod + " " + mGraphPath));
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, "no graph data: " + e.getMessage()));
        }
    }
}
