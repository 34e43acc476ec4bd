// Stands in for the New Relic Android agent's com.newrelic.agent.android.background.ApplicationStateMonitor (called
// members only): it counts the started activities, so the app is in the foreground while the count is above zero.
package com.newrelic.agent.android.background;

public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();

    private int activityCount;

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    public void activityStarted() {
        activityCount++;
    }

    public void activityStopped() {
        if (activityCount > 0) {
            activityCount--;
        }
    }
}
