// Stands in for the Zendesk SDK's loading states (com.zendesk.sdk.ui.LoadingState).
package com.zendesk.sdk.ui;

public enum LoadingState {
    LOADING, DISPLAYING, ERROR
}
