/*
 * Delivers the result of an article search to the ArticlesSearchResultsFragment it was built with.
 * On success it installs a list adapter with one row per article and then moves the fragment to
 * the displaying state; on failure it logs the reason, puts the fragment's error message into its
 * empty view and moves it to the error state.
 */
package com.zendesk.sdk.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.ui.LoadingState;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

/**
 * Puts the found articles into the fragment's list, or shows the fragment's error message when the search fails.
 */
class SearchArticlesCallback extends ZendeskCallback<List<SearchArticle>> {

    private static final String LOG_TAG = SearchArticlesCallback.class.getSimpleName();

    private final ArticlesSearchResultsFragment fragment;

    SearchArticlesCallback(ArticlesSearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<SearchArticle> result) {
        // One row per article, showing its title.
        fragment.setListAdapter(new ArrayAdapter<SearchArticle>(fragment.getActivity(), android.R.layout.simple_list_item_1, result) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock simple_list_item_1 row is a lone TextView, so the cast holds; its
                // default text, the item's toString, is replaced by the article's title.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getArticle().getTitle());
                return row;
            }
        });
        fragment.setLoadingState(LoadingState.DISPLAYING);
    }

    @Override
    public void onError(String reason) {
        Logger.e(LOG_TAG, "Searching articles failed: " + reason);
        ((TextView) fragment.mEmptyView).setText(fragment.getErrorMessage());
        fragment.setLoadingState(LoadingState.ERROR);
    }
}
