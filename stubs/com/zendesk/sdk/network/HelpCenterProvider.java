// Stands in for the Zendesk help-center service (com.zendesk.sdk.network.HelpCenterProvider): it searches the
// few articles below instead of a help center.
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.HelpCenterSearch;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpCenterProvider {

    private static final Article[] ARTICLES = {
            new Article("Restoring purchases", "Sign in with the same account to restore the gems you bought."),
            new Article("Lost progress", "Your heroes are saved on the server. Sign in again to get your progress back."),
            new Article("Downloading assets", "The game downloads extra assets on first start. Use Wi-Fi for a faster download.")
    };

    private static final long ANSWER_DELAY_MS = 200;

    /**
     * Answers on the main thread a moment later, as a network service would: the articles whose title or body holds every word of the query,
     * or an error when there is no query.
     */
    public void searchArticles(final HelpCenterSearch search, final ZendeskCallback<List<SearchArticle>> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (search == null || !StringUtils.hasLength(search.getQuery())) {
            handler.postDelayed(() -> callback.onError("A search needs a query"), ANSWER_DELAY_MS);
            return;
        }
        final List<SearchArticle> found = new ArrayList<>();
        for (Article article : ARTICLES) {
            String text = (article.getTitle() + " " + article.getBody()).toLowerCase(Locale.US);
            boolean matches = true;
            for (String word : search.getQuery().toLowerCase(Locale.US).trim().split("\\s+")) {
                matches &= text.contains(word);
            }
            if (matches) {
                found.add(new SearchArticle(article));
            }
        }
        handler.postDelayed(() -> callback.onSuccess(found), ANSWER_DELAY_MS);
    }
}
