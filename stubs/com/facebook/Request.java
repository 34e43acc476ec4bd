// Stands in for the Facebook Android SDK 3.x class com.facebook.Request (called members only). Facebook's Graph API
// cannot be reached here: a request is answered from what a test's own call gave for its Graph path (answer: a JSON
// body; fail: an error of a category), and fails when its session is not open or nothing was given. As in the SDK,
// executeAsync delivers the response later on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final Map<String, Object> answers = new HashMap<String, Object>();

    private final Session session;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private Request(Session session, String graphPath, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** Stand-in control (a test's call): from now on, requests for graphPath get this JSON body. */
    public static void answer(String graphPath, JSONObject body) {
        answers.put(graphPath, body);
    }

    /** Stand-in control (a test's call): from now on, requests for graphPath fail with an error of this category. */
    public static void fail(String graphPath, FacebookRequestError.Category category) {
        answers.put(graphPath, new FacebookRequestError(category, "Graph error for " + graphPath));
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
                }
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, callback);
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void executeAsync() {
        Object answer = answers.get(graphPath);
        final Response response;
        if (session == null || !session.isOpened()) {
            response = new Response(null, new FacebookRequestError(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION,
                    "An active access token must be used to query information about the current user."));
        } else if (answer instanceof JSONObject) {
            response = new Response(GraphObject.Factory.create((JSONObject) answer), null);
        } else if (answer instanceof FacebookRequestError) {
            response = new Response(null, (FacebookRequestError) answer);
        } else {
            response = new Response(null, new FacebookRequestError(FacebookRequestError.Category.CLIENT, "No answer for " + graphPath));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
