package com.zendesk.sdk.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.R;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.HelpCenterSearch;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.ui.LoadingState;
import com.zendesk.service.SafeZendeskCallback;

import java.io.Serializable;
import java.util.List;

/**
 * Shows an overview of search results for articles. Can be given a search term.
 */
public class ArticlesSearchResultsFragment extends SupportListFragment {

    private static final String EXTRA_SEARCH = "search";
    private static final String LOG_TAG = ArticlesSearchResultsFragment.class.getSimpleName();

    private OnArticleListFragmentListener mListener;
    private HelpCenterSearch mHelpCenterSearch;
    private SafeZendeskCallback<List<SearchArticle>> mSearchArticlesCallback;

    public ArticlesSearchResultsFragment() {
        //Required empty public constructor
    }

    /**
     * Use this factory method to create an instance of this fragment using the provided parameters.
     *
     * @param search The search parameters for the articles
     * @return A new instance of fragment ArticlesSearchResultsFragment.
     */
    public static ArticlesSearchResultsFragment newInstance(final HelpCenterSearch search) {
        ArticlesSearchResultsFragment fragment = new ArticlesSearchResultsFragment();

        Bundle args = new Bundle();
        // The search travels in the arguments so it is still there when the fragment is recreated.
        // onCreate reads it back.
        args.putSerializable(EXTRA_SEARCH, search);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Use this factory method to create an instance of this fragment using the provided parameters.
     *
     * @param query The query used for searching for articles.
     * @return A new instance of fragment ArticlesSearchResultsFragment.
     */
    @Deprecated
    public static ArticlesSearchResultsFragment newInstance(final String query) {
        // Wraps the plain query in a search that has only the query set.
        HelpCenterSearch search = new HelpCenterSearch.Builder().withQuery(query).build();
        return ArticlesSearchResultsFragment.newInstance(search);
    }

    private void setupCallback() {
        // Wrapped so the pending search can be cancelled in onPause.
        mSearchArticlesCallback = SafeZendeskCallback.from(new SearchArticlesCallback(this));
    }

    private void teardownCallback() {
        // Runs from onPause. The callback exists only because onResume created it, so this relies
        // on resume coming before pause.
        this.mSearchArticlesCallback.cancel();
        this.mSearchArticlesCallback = null;
    }

    protected String getErrorMessage() {
        return getString(R.string.articles_search_results_list_fragment_error_message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //check if the activity has implemented the OnArticleListFragmentListener and set it as the mListener
        if (activity instanceof OnArticleListFragmentListener){
            mListener = (OnArticleListFragmentListener) activity;
        } else {
            Logger.e(LOG_TAG, "Parent activity must implement OnArticleListFragmentListener()");
            // The hosting activity must implement the listener. Attaching to any other activity
            // fails at once.
            throw new IllegalStateException("Parent activity must implement OnArticleListFragmentListener()");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Restore the search model
            Serializable serializable = getArguments().getSerializable(EXTRA_SEARCH);

            // Missing or other-typed arguments leave mHelpCenterSearch null. That null is passed
            // to searchArticles as is.
            if (serializable instanceof HelpCenterSearch) {
                mHelpCenterSearch = (HelpCenterSearch) serializable;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_articles_search_results_list, container, false);

        //Set view references
        this.mProgressView = fragmentView.findViewById(R.id.articles_search_results_list_fragment_progress);
        this.mEmptyView = fragmentView.findViewById(android.R.id.empty);

        //Set a click listener on the contact us button
        fragmentView.findViewById(R.id.articles_search_results_list_fragment_contact_us).setOnClickListener(new ContactUsClickListener(this));

        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detach are logged and do not reach the old activity.
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object clickedItem = getListAdapter().getItem(position);

        // Only SearchArticle items open an article; anything else is logged and ignored.
        if (clickedItem instanceof SearchArticle) {
            if (mListener != null) {
                Article article = ((SearchArticle) clickedItem).getArticle();

                mListener.onArticleSelected(article);
            } else {
                Logger.e(LOG_TAG, "Listener is null, will not start article view activity");
            }
        } else {
            Logger.e(LOG_TAG, "List item was not an Article, ignoring click");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        teardownCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback must exist before refreshResources hands it to searchArticles. Every resume
        // runs the search again.
        setupCallback();
        refreshResources();
    }

    protected void refreshResources() {
        Logger.d(LOG_TAG, "refreshResources()");

        // The loading state stays until the callback reports a result.
        this.setLoadingState(LoadingState.LOADING);
        ZendeskConfig.INSTANCE.provider().helpCenterProvider().searchArticles(this.mHelpCenterSearch, this.mSearchArticlesCallback);
    }
}
