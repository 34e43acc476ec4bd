package com.zendesk.sdk.support;

import android.app.Activity;
import android.view.View;

import com.zendesk.logger.Logger;

/**
 * Handles the fragment's contact-us button by handing the click to the host activity, when it takes clicks.
 */
class ContactUsClickListener implements View.OnClickListener {

    private static final String LOG_TAG = ContactUsClickListener.class.getSimpleName();

    private final ArticlesSearchResultsFragment fragment;

    ContactUsClickListener(ArticlesSearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        if (activity instanceof View.OnClickListener) {
            ((View.OnClickListener) activity).onClick(view);
        } else {
            Logger.w(LOG_TAG, "The host activity offers no way to contact us");
        }
    }
}
