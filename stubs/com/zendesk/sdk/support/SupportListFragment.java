// Stands in for the Zendesk SDK's base list fragment (com.zendesk.sdk.support.SupportListFragment).
package com.zendesk.sdk.support;

import android.support.v4.app.ListFragment;
import android.view.View;

import com.zendesk.sdk.ui.LoadingState;

public abstract class SupportListFragment extends ListFragment {

    protected View mProgressView;
    protected View mEmptyView;

    /**
     * LOADING shows the progress view and hides the empty view; ERROR hides the progress view and shows the
     * empty view; DISPLAYING hides the progress view and leaves the empty view to the list.
     */
    protected void setLoadingState(LoadingState loadingState) {
        mProgressView.setVisibility(loadingState == LoadingState.LOADING ? View.VISIBLE : View.GONE);
        if (loadingState != LoadingState.DISPLAYING) {
            mEmptyView.setVisibility(loadingState == LoadingState.ERROR ? View.VISIBLE : View.GONE);
        }
    }
}
