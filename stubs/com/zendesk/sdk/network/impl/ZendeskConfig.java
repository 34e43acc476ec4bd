// Stands in for the Zendesk SDK's configuration singleton (com.zendesk.sdk.network.impl.ZendeskConfig).
package com.zendesk.sdk.network.impl;

public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }
}
