// Stands in for the Facebook Android SDK 3.x class com.facebook.widget.WebDialog (called members only): a dialog
// whose WebView loads the Facebook dialog URL of the action, with the parameters and the session's access token.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.Session;

public class WebDialog extends Dialog {

    WebDialog(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        setContentView(webView);
    }

    public static class Builder {
        private final Context context;
        private final Uri.Builder url;

        public Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.url = Uri.parse("https://m.facebook.com/dialog/" + action).buildUpon();
            for (String key : parameters.keySet()) {
                url.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
            if (session != null && session.isOpened()) {
                url.appendQueryParameter("access_token", session.getAccessToken());
            }
        }

        public WebDialog build() {
            return new WebDialog(context, url.build().toString());
        }
    }
}
