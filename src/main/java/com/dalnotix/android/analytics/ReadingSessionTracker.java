package com.dalnotix.android.analytics;

import com.dalnotix.android.AppServices;
import com.dalnotix.android.library.Library;
import com.dalnotix.api.DateHelper;
import com.dalnotix.commons.EventIdGenerator;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Tracker for book and exhibit reading events.
 */
public class ReadingSessionTracker {
    /**
     * Minimum time between throttled logging events while scrolling within
     * the same exhibit.
     */
    private static final long THROTTLED_THRESHOLD_NANO = TimeUnit.MILLISECONDS.toNanos(500);

    /**
     * Minimum scroll distance, as a fraction of the screen height, to trigger
     * a throttled logged event. This is used in conjunction with
     * THROTTLED_THRESHOLD_NANO.
     */
    private static final double MIN_SCROLL_DELTA = 0.5;

    /**
     * Fraction of the screen height used to decide whether an exhibit is
     * dominant on the screen and should be switched to.
     */
    private static final double EXHIBIT_TRANSITION_THRESHOLD = 0.6;

    /**
     * Amount of time to wait since the last logged event to start a new
     * reading session.
     */
    private static final long SESSION_TIMEOUT = TimeUnit.MINUTES.toNanos(30);

    private static final String TAG = "b";

    /**
     * Information about the current exhibit's position and visibility.
     */
    public static class ExhibitPosition {
        public String chapterId;
        public String exhibitId;
        public int scrollOffsetWithinView;
        public int viewHeight;

        public boolean exhibitDisplayExceedsThreshold(int screenHeight) {
            // For a screenHeight of 1000, the thresholds are -400 and viewHeight - 600. With a
            // viewHeight of 3000, offsets from -400 to 2400 count as dominant.
            final int firstExhibitThreshold = (int)(-screenHeight * (1.0 - EXHIBIT_TRANSITION_THRESHOLD));
            final int lastExhibitThreshold = (int)(viewHeight - screenHeight * EXHIBIT_TRANSITION_THRESHOLD);

            return (scrollOffsetWithinView >= firstExhibitThreshold && scrollOffsetWithinView <= lastExhibitThreshold);
        }

        public boolean scrolledMinDelta(int lastScrollOffset, int screenHeight) {
            // For a screenHeight of 1000, the offset must move at least 500 since the last logged
            // offset.
            return Math.abs(lastScrollOffset - scrollOffsetWithinView) >= screenHeight * MIN_SCROLL_DELTA;
        }

        public boolean scrolledToEnd(int screenHeight, double lastScrollFractionLogged) {
            // True at the bottom unless a fraction of 1.0 was last logged, or at the top unless
            // 0.0 was. Each end is therefore logged once per arrival.
            return (scrollOffsetWithinView >= viewHeight - screenHeight && lastScrollFractionLogged != 1.0) ||
                    (scrollOffsetWithinView <= 0 && lastScrollFractionLogged != 0.0);
        }
    }

    private EventLogger mEventLogger;
    private String mBundleHistoryId;
    private Title mTitle;
    private String mCommit;
    private String mExhibitId;
    private String mChapterId;
    private long mExhibitReadingStartTime;
    private long mTitleReadingStartTime;
    private long mEngagementTime;
    private String mExhibitReadingSessionId;
    private String mTitleReadingSessionId;
    private long mLastLogTime;
    private int mLastExhibitScrollOffsetLogged;
    private double mLastExhibitScrollFractionLogged;

    public ReadingSessionTracker(String bundleHistoryId, EventLogger eventLogger) {
        mBundleHistoryId = bundleHistoryId;
        // nanoTime measures durations, while the engagement time is wall-clock millis.
        mTitleReadingStartTime = System.nanoTime();
        mTitleReadingSessionId = getSessionId();
        mLastLogTime = System.nanoTime();
        mEngagementTime = System.currentTimeMillis();
        mEventLogger = eventLogger;

        final Library library = AppServices.getInstance().getLibrary();
        mTitle = library.getTitleSummary(mBundleHistoryId);
        mCommit = library.getCommit(mBundleHistoryId);

        logBookOpenEvent();
    }

    private String getSessionId() {
        // A session id is a generated id joined with the current ISO date by "|".
        return EventIdGenerator.generate() + "|" + DateHelper.currentDateIsoString();
    }

    private void logBookOpenEvent() {
        if (mTitle != null) {
            mEventLogger.logEvent(new EventInfo.BookOpen(mBundleHistoryId,
                    mTitle.latestRevision, mTitle.shortName, mTitle.trackName, mCommit));
        }
    }

    private void logEvent(ExhibitPosition exhibitPosition, int screenHeight) {
        final long currentNanos = System.nanoTime();
        // The effective height is the scrollable distance. For a view of 3000 on a 1000 screen it
        // is 2000, and an offset of 500 gives 0.25. A view no taller than the screen gives 0 and a
        // fraction of 1.0; others are clamped to [0, 1].
        final int effectiveViewHeight = Math.max(0, exhibitPosition.viewHeight - screenHeight);
        final double scrollFraction = effectiveViewHeight != 0 ?
                Math.max(0, Math.min(1, ((double)exhibitPosition.scrollOffsetWithinView) / effectiveViewHeight)) : 1.0;

        if (mTitle != null) {
            final EventInfo.ExhibitEngagement exhibitEngagement = new EventInfo.ExhibitEngagement(
                    mBundleHistoryId,
                    mTitleReadingSessionId,
                    mExhibitId,
                    mExhibitReadingSessionId,
                    exhibitPosition.viewHeight,
                    effectiveViewHeight,
                    scrollFraction,
                    (int)TimeUnit.NANOSECONDS.toMillis(currentNanos - mExhibitReadingStartTime),
                    (int)TimeUnit.NANOSECONDS.toMillis(currentNanos - mTitleReadingStartTime),
                    mTitle.latestRevision,
                    mTitle.shortName,
                    mTitle.trackName,
                    mCommit);

            mEventLogger.logEvent(exhibitEngagement);
        }
        // These values are the baseline for the timeout, throttle, minimum-delta and end checks.
        mLastLogTime = currentNanos;
        mLastExhibitScrollFractionLogged = scrollFraction;
        mLastExhibitScrollOffsetLogged = exhibitPosition.scrollOffsetWithinView;
    }

    private void logExhibitView() {
        if (mTitle != null) {
            mEventLogger.logEvent(new EventInfo.ExhibitView(mBundleHistoryId,
                    mChapterId, mExhibitId, "reading",
                    mTitle.latestRevision, mTitle.shortName, mTitle.trackName, mCommit));
        }
    }

    private void reset() {
        mTitleReadingStartTime = System.nanoTime();
        mTitleReadingSessionId = getSessionId();
        setExhibit(null, null);
    }

    private void setExhibit(String exhibitId, String chapterId) {
        if (!Objects.equals(exhibitId, mExhibitId)) {
            mExhibitId = exhibitId;
            mChapterId = chapterId;
            mExhibitReadingStartTime = System.nanoTime();
            mExhibitReadingSessionId = getSessionId();
            // For any non-negative offset and a screen height under 20000, this makes the first
            // minimum-delta check after a switch pass.
            mLastExhibitScrollOffsetLogged = -10000;
            mLastExhibitScrollFractionLogged = 0.0;

            // Clearing the exhibit (null) logs no view event.
            if (mExhibitId != null) {
                logExhibitView();
            }
        }
    }

    //---- Public Accessors/Mutators ---------------------------------------------------------------

    public String getBundleHistoryId() {
        return mBundleHistoryId;
    }

    public long getEngagementTime() {
        return mEngagementTime;
    }

    public String getTitleReadingSessionId() {
        return mTitleReadingSessionId;
    }

    public void updateExhibitMetrics(List<ExhibitPosition> exhibitPositions, int screenHeight, boolean leaveExhibit) {
        // More than 30 minutes since the last logged event starts a new title session and clears
        // the current exhibit.
        if ((System.nanoTime() - mLastLogTime) > SESSION_TIMEOUT) {
            reset();
        }

        ExhibitPosition currentExhibitPosition = null, dominantExhibitPosition = null;

        for (final ExhibitPosition exhibitPosition : exhibitPositions) {
            // First find the exhibit we are currently viewing
            if (Objects.equals(mExhibitId, exhibitPosition.exhibitId)) {
                currentExhibitPosition = exhibitPosition;
            }
            // Then find the exhibits that extend over most of the screen
            if (exhibitPosition.exhibitDisplayExceedsThreshold(screenHeight)) {
                // If several exhibits pass the threshold, the last one in the list wins.
                dominantExhibitPosition = exhibitPosition;
            }
        }

        // If we're no longer on the exhibit, then log one last event for
        // the view we just left.  This exhibit isn't on the screen anymore, but let's log
        // the engagement and render metrics before we trigger an event for the exhibit
        // we switch to
        if (currentExhibitPosition != null &&
                (leaveExhibit ||
                        (currentExhibitPosition != dominantExhibitPosition) ||
                        currentExhibitPosition.scrolledToEnd(screenHeight, mLastExhibitScrollFractionLogged))) {
            logEvent(currentExhibitPosition, screenHeight);
            if (leaveExhibit) {
                setExhibit(null, null);
                // After leaving, no new exhibit is chosen in this call.
                dominantExhibitPosition = null;
            }
        }

        if (currentExhibitPosition != null && currentExhibitPosition == dominantExhibitPosition) {
            // Throttle the events logged while scrolling
            if (System.nanoTime() - mLastLogTime >= THROTTLED_THRESHOLD_NANO &&
                    currentExhibitPosition.scrolledMinDelta(mLastExhibitScrollOffsetLogged, screenHeight)) {
                logEvent(currentExhibitPosition, screenHeight);
            }
        } else if (dominantExhibitPosition != null) {
            // Set the next exhibit when we first scroll into it
            setExhibit(dominantExhibitPosition.exhibitId, dominantExhibitPosition.chapterId);
            logEvent(dominantExhibitPosition, screenHeight);
        }
    }
}
