// Stands in for New Relic's Android agent (com.newrelic.agent.android, not served by Maven Central):
// HttpInstrumentation.openConnection, which the agent uses to wrap a connection for monitoring.
// Here the connection is handed on unchanged.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public final class HttpInstrumentation {
    private HttpInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
