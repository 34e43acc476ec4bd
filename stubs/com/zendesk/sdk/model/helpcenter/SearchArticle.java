// Stands in for the Zendesk SDK's search result model (com.zendesk.sdk.model.helpcenter.SearchArticle).
package com.zendesk.sdk.model.helpcenter;

public class SearchArticle {

    private final Article article;

    public SearchArticle(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }
}
