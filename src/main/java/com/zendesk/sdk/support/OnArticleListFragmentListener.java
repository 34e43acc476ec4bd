package com.zendesk.sdk.support;

import com.zendesk.sdk.model.helpcenter.Article;

/**
 * Implemented by the activity that hosts an {@link ArticlesSearchResultsFragment}; told which article was picked.
 */
public interface OnArticleListFragmentListener {

    void onArticleSelected(Article article);
}
