/*
 * Declares string-based logging calls for events, screens, actions, errors, metrics and notation
 * statuses.
 */
package com.dalnotix.android;

public interface AnalyticsTracker {
    void logEvent(String category, String action);
    void logScreen(String viewName);
    void logAction(String action, String label);
    void logError(String code);
    void logMetric(String name, String value);
    void logStatus(String notation, String status);
}
