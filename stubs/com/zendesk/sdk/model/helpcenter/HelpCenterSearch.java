// Stands in for the Zendesk SDK's help-center search model (com.zendesk.sdk.model.helpcenter.HelpCenterSearch).
package com.zendesk.sdk.model.helpcenter;

import java.io.Serializable;

public class HelpCenterSearch implements Serializable {

    private String query;

    public String getQuery() {
        return query;
    }

    public static class Builder {

        private String query;

        public Builder withQuery(String query) {
            this.query = query;
            return this;
        }

        /**
         * Only the query is carried; the SDK's builder also takes other filters, such as labels.
         */
        public HelpCenterSearch build() {
            HelpCenterSearch search = new HelpCenterSearch();
            search.query = query;
            return search;
        }
    }
}
