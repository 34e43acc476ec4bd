// Stands in for the Zendesk SDK's cancellable callback wrapper (com.zendesk.service.SafeZendeskCallback).
package com.zendesk.service;

public class SafeZendeskCallback<T> extends ZendeskCallback<T> {

    private final ZendeskCallback<T> callback;
    private boolean cancelled;

    public SafeZendeskCallback(ZendeskCallback<T> callback) {
        this.callback = callback;
    }

    public static <T> SafeZendeskCallback<T> from(ZendeskCallback<T> callback) {
        return new SafeZendeskCallback<>(callback);
    }

    /** Results that come after this are dropped. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onSuccess(T result) {
        if (!cancelled) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(String reason) {
        if (!cancelled) {
            callback.onError(reason);
        }
    }
}
