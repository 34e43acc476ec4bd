package com.zendesk.sdk.support.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.HelpCenterSearch;
import com.zendesk.sdk.support.ArticlesSearchResultsFragment;
import com.zendesk.sdk.support.OnArticleListFragmentListener;

/**
 * Example host of {@link ArticlesSearchResultsFragment}: searches the articles for the "query" extra and shows
 * the title of the picked article as its own title.
 */
public class ArticlesSearchExampleActivity extends FragmentActivity implements OnArticleListFragmentListener {

    public static final String EXTRA_QUERY = "query";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HelpCenterSearch search = new HelpCenterSearch.Builder().withQuery(getIntent().getStringExtra(EXTRA_QUERY)).build();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ArticlesSearchResultsFragment.newInstance(search)).commit();
        }
    }

    @Override
    public void onArticleSelected(Article article) {
        setTitle(article.getTitle());
    }
}
