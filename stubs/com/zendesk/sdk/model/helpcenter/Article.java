// Stands in for the Zendesk SDK's help-center article model (com.zendesk.sdk.model.helpcenter.Article).
package com.zendesk.sdk.model.helpcenter;

public class Article {

    private final String title;
    private final String body;

    public Article(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
