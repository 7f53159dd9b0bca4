/*
 * Defines the payload objects for app analytics events, plus two checks that sort an event by the
 * simple name of its runtime class. Every payload type implements the empty Loggable marker and
 * holds only fields, with no behavior. Constructors fill those fields, except for DeepLinkOpened,
 * whose fields are assigned directly. canUntrack and isRealTimeEvent read two fixed, unmodifiable
 * name sets that are built once when the class loads. As a result they share no mutable state and
 * need no call order. A subclass of a listed event has its own simple name, so neither set matches
 * it.
 */
package com.dalnotix.s9object;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Acts only as a grouping scope; it has no instance state, and each nested type is static, so
 * payloads are built without an EventInfo instance.
 */
public class EventInfo {
    /**
     * Declares no methods; its only effect is as a type bound, so the checks below refuse at
     * compile time any argument that isn't an event payload.
     */
    public interface Loggable {
    }

    /**
     * Entries come from class literals, so renaming a listed class with a refactoring tool keeps
     * its entry in step; the unmodifiable wrapper makes add or remove throw
     * UnsupportedOperationException.
     */
    private static final Set<String> REAL_TIME_EVENTS_SET =
            Collections.unmodifiableSet(new HashSet<String>() {{
                // The double-brace form builds an anonymous HashSet subclass whose initializer
                // runs these add calls before unmodifiableSet wraps the result.
                add(ExhibitView.class.getSimpleName());
                add(BookOpen.class.getSimpleName());

                add(AssessmentResult.class.getSimpleName());
                add(CourseCompletion.class.getSimpleName());

                add(DeepLinkReceived.class.getSimpleName());
                add(DeepLinkOpened.class.getSimpleName());
                add(DeepLinkErrored.class.getSimpleName());

            }});

    // Events that stay tracked even when tracking can otherwise be turned off.
    private static final Set<String> ALWAYS_TRACKING_EVENTS_SET =
            Collections.unmodifiableSet(new HashSet<String>() {{

                // Each name here is also in REAL_TIME_EVENTS_SET, so both events are real-time as
                // well as never untrackable.
                add(AssessmentResult.class.getSimpleName());
                add(CourseCompletion.class.getSimpleName());
            }});

    /**
     * Returns false only when the simple name is AssessmentResult or CourseCompletion; every other
     * payload, field-less markers such as Nothing included, gives true. A null argument throws
     * NullPointerException at getClass.
     */
    public static boolean canUntrack(Loggable analyticsInfo) {
        return !ALWAYS_TRACKING_EVENTS_SET.contains(analyticsInfo.getClass().getSimpleName());
    }


    // Whether the event belongs to the set of real-time events.
    public static boolean isRealTimeEvent(Loggable analyticsInfo) {
        // Uses the same lookup as canUntrack: a DeepLinkErrored instance yields the name
        // "DeepLinkErrored", which is in the set, so true; a NoticeView yields false. A null
        // argument throws NullPointerException.
        return REAL_TIME_EVENTS_SET.contains(analyticsInfo.getClass().getSimpleName());
    }

    /**
     * noticeId has package access, unlike the three public fields, so code outside this package
     * can set it only through the constructor.
     */
    public static class NoticeLinkMobileDownloadBehavior implements Loggable {

        String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public boolean didWaitForCompletion;


        /**
         * Stores arguments without checks, so each String may be null; didWaitForCompletion is a
         * primitive and always holds true or false.
         */
        public NoticeLinkMobileDownloadBehavior(String noticeId, String exhibitId, String bundleHistoryId, boolean didWaitForCompletion) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.didWaitForCompletion = didWaitForCompletion;
        }
    }

    /**
     * bundleVersion is a boxed Integer and may be null, while didStartDownload is primitive;
     * linkedContentDownloadState is a plain String that nothing here limits to set values.
     */
    public static class NoticeLinkMobileDownloadStatus implements Loggable {

        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String linkedContentDownloadState;
        public boolean didStartDownload;

        public NoticeLinkMobileDownloadStatus(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String linkedContentDownloadState, boolean didStartDownload) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.linkedContentDownloadState = linkedContentDownloadState;
            this.didStartDownload = didStartDownload;
        }
    }

    /**
     * This class, NoticeClickThrough and NoticeView have the same six fields and constructor
     * shape, so only the class, and thus the simple name the checks read, tells the three apart.
     */
    public static class NoticePushNotificationClickThrough implements Loggable{
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String organizationId;

        public NoticePushNotificationClickThrough(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String organizationId) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.organizationId = organizationId;
        }
    }
    /**
     * None of the three notice payloads is in either set, so for each canUntrack returns true and
     * isRealTimeEvent returns false.
     */
    public static class NoticeClickThrough implements Loggable{
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String organizationId;

        public NoticeClickThrough(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String organizationId) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.organizationId = organizationId;
        }
    }

    public static class NoticeView implements Loggable{
        public String noticeId;
        public String exhibitId;
        public String bundleHistoryId;
        public Integer bundleVersion;
        public String projectRevision;
        public String organizationId;

        public NoticeView(String noticeId, String exhibitId, String bundleHistoryId, Integer bundleVersion, String projectRevision, String organizationId) {
            this.noticeId = noticeId;
            this.exhibitId = exhibitId;
            this.bundleHistoryId = bundleHistoryId;
            this.bundleVersion = bundleVersion;
            this.projectRevision = projectRevision;
            this.organizationId = organizationId;
        }
    }

    /**
     * hasBadge is primitive, so an instance always reports true or false and never an unknown
     * state.
     */
    public static class NoticeListView implements Loggable{
        public boolean hasBadge;

        public NoticeListView(boolean hasBadge) {
            this.hasBadge = hasBadge;
        }
    }

    /**
     * Both fields have package access and no getters, so outside this package they are set only
     * through the constructor and cannot be read directly; the class is in the real-time set.
     */
    public static class DeepLinkReceived implements Loggable {
        String linkUrl;
        String referrer;

        public DeepLinkReceived(String linkUrl, String referrer) {
            this.linkUrl = linkUrl;
            this.referrer = referrer;
        }
    }

    /**
     * Declares no constructor, so only the implicit no-arg one exists and every field starts null
     * until assigned. Boxed Booleans keep an unassigned flag null rather than false.
     */
    public static class DeepLinkOpened implements Loggable {
        /**
         * redirectReason is a plain String, so nothing forces it to equal this constant or the
         * ones declared in DeepLinkErrored.
         */
        public static final String REDIRECT_REASON_EXHIBIT_UNSPECIFIED = "EXHIBIT_UNSPECIFIED";

        public String linkUrl;
        public Boolean loggedIn;
        public Boolean siteMismatch;
        public Boolean contentDownloaded;
        public String redirectDestination;
        public String redirectReason;
    }

    /**
     * Mirrors DeepLinkOpened field for field and is built from one, so the error event repeats
     * whatever the opened event held at copy time; it is also real-time.
     */
    public static class DeepLinkErrored implements Loggable {

        public static final String REDIRECT_REASON_EXHIBIT_NOT_FOUND = "EXHIBIT_NOT_FOUND";
        public static final String REDIRECT_REASON_BUNDLE_UNKNOWN = "BUNDLE_UNKNOWN";
        public static final String REDIRECT_REASON_BUNDLE_NOT_FOUND = "BUNDLE_NOT_FOUND";
        public static final String REDIRECT_REASON_MALFORMED_URL = "MALFORMED_URL";
        public static final String REDIRECT_REASON_SITE_NOT_FOUND = "SITE_NOT_FOUND";

        public String linkUrl;
        public Boolean loggedIn;
        public Boolean siteMismatch;
        public Boolean contentDownloaded;
        public String redirectDestination;
        public String redirectReason;

        /**
         * Each field takes the source's current reference. Because Strings and Booleans are
         * immutable, later assignments on the source leave this object unchanged. redirectReason
         * is copied as-is, so a different reason needs its own assignment after construction. A
         * null argument throws NullPointerException on the first read.
         */
        public DeepLinkErrored(DeepLinkOpened deepLinkOpened) {
            this.linkUrl = deepLinkOpened.linkUrl;
            this.loggedIn = deepLinkOpened.loggedIn;
            this.siteMismatch = deepLinkOpened.siteMismatch;
            this.contentDownloaded = deepLinkOpened.contentDownloaded;
            this.redirectDestination = deepLinkOpened.redirectDestination;
            this.redirectReason = deepLinkOpened.redirectReason;

        }
    }

    /**
     * Serves two search shapes: each constructor fills the shared fields plus its own optional
     * group and leaves the other group null.
     */
    public static class ContentSearch implements Loggable {
        public static final String SEARCH_METHOD_SUGGESTION = "suggestion";
        public static final String SEARCH_METHOD_KEYBOARD = "keyboard";
        public static final String SEARCH_METHOD_JUMP_TO = "jumpTo";
        public static final String SEARCH_METHOD_RECENT_SEARCH = "recent";
        public static final String INBOOK_SEARCH_EVENT_TYPE = "inbook";
        public static final String MY_LIBRARY_SEARCH_EVENT_TYPE = "library";

        public String searchedTerm;
        public String searchId;
        public String searchType;
        public Integer numberOfResults;

        public String bundleHistoryId;
        public String exhibitId;

        /**
         * matchWholePhrase, resultType, pageStart and count are set only by the second
         * constructor; pageStart and count are Strings, not numbers, and are stored without
         * parsing.
         */
        public Boolean matchWholePhrase;
        public String resultType;

        public String pageStart;
        public String count;

        /**
         * searchMethod through projectRevision are set only by the first constructor.
         */
        public String searchMethod;
        public String sortBy;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        /**
         * Takes 12 arguments and leaves matchWholePhrase, resultType, pageStart and count null.
         */
        public ContentSearch(String searchedTerm, String searchId, String searchType, Integer numberOfResults, String bundleHistoryId, String exhibitId, String searchMethod, String sortBy, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.searchMethod = searchMethod;
            this.sortBy = sortBy;
            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }

        /**
         * Takes 10 arguments and leaves searchMethod, sortBy, bundleRevision, shortName, trackName
         * and projectRevision null; the two argument counts differ, so overload choice is never
         * ambiguous.
         */
        public ContentSearch(String searchedTerm, String searchId, String searchType, Integer numberOfResults, String bundleHistoryId, String exhibitId,
                          Boolean matchWholePhrase, String resultType, String pageStart, String count) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.matchWholePhrase = matchWholePhrase;
            this.resultType = resultType;
            this.pageStart = pageStart;
            this.count = count;
        }
    }

    /**
     * Every field is a reference or boxed type, so any may be null; the constructor stores
     * arguments without checks.
     */
    public static class ContentSearchSubmitted implements Loggable {
        public String searchedTerm;
        public String typedTerm;

        public Integer numberOfSuggestions;

        public String searchId;

        public String searchType;
        public String searchMethod;

        public ContentSearchSubmitted(String searchedTerm, String typedTerm, Integer numberOfSuggestions, String searchId, String searchType, String searchMethod) {
            this.searchedTerm = searchedTerm;
            this.typedTerm = typedTerm;
            this.numberOfSuggestions = numberOfSuggestions;
            this.searchId = searchId;
            this.searchType = searchType;
            this.searchMethod = searchMethod;
        }
    }

    /**
     * Like ContentSearch, the two constructors fill different optional groups, but here both take
     * 14 arguments, so overloads are told apart by parameter type.
     */
    public static class ContentSearchSelected implements Loggable {

        /**
         * resultType is a plain String, so these constants are not enforced; any value is stored.
         */
        public static final String RESULT_TYPE_PAGE = "page";
        public static final String RESULT_TYPE_TITLE = "title";

        public String searchedTerm;
        public String searchId;
        public String searchType;
        public Integer resultIndex;

        public Integer numberOfResults;
        
        public String bundleHistoryId;
        public String exhibitId;
        public Boolean isDownloaded;

        public String resultType;
        public Boolean matchWholePhrase;

        public String searchMethod;
        public String sortBy;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;


        /**
         * The ninth and tenth arguments are searchMethod and sortBy, both String; resultType and
         * matchWholePhrase stay null.
         */
        public ContentSearchSelected(String searchedTerm, String searchId, String searchType, Integer resultIndex, Integer numberOfResults, String bundleHistoryId, String exhibitId, Boolean isDownloaded, String searchMethod, String sortBy, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.resultIndex = resultIndex;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.isDownloaded = isDownloaded;

            this.searchMethod = searchMethod;
            this.sortBy = sortBy;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }

        /**
         * Differs from the constructor above only in its tenth parameter, Boolean here and String
         * there. Passing a bare null as the tenth argument therefore matches both overloads and
         * fails to compile, so a cast such as (Boolean) null picks this one. searchMethod and
         * sortBy stay null.
         */
        public ContentSearchSelected(String searchedTerm, String searchId, String searchType, Integer resultIndex, Integer numberOfResults, String bundleHistoryId, String exhibitId, Boolean isDownloaded, String resultType, Boolean matchWholePhrases, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.searchedTerm = searchedTerm;
            this.searchId = searchId;
            this.searchType = searchType;
            this.resultIndex = resultIndex;
            this.numberOfResults = numberOfResults;
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.isDownloaded = isDownloaded;

            this.resultType = resultType;
            this.matchWholePhrase = matchWholePhrases;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Stores three Strings as given; no constants are declared for mode, so it takes any value.
     */
    public static class GlossaryEntryViewed implements Loggable {
        public String term;
        public String termKey;
        public String mode;

        public GlossaryEntryViewed(String term, String termKey, String mode) {
            this.term = term;
            this.termKey = termKey;
            this.mode = mode;
        }
    }

    /**
     * The constructor derives nothing: it does not compute exhibitScrollPosition from the two
     * heights, nor either reading time from the other.
     */
    public static class ExhibitEngagement implements Loggable {
        public String bundleHistoryId;
        public String titleReadingSessionId;
        public String exhibitId;
        public String exhibitReadingSessionId;

        /**
         * These measurements are boxed and may be null; nothing checks that exhibitScrollHeightPx
         * is at least exhibitHeightPx or that exhibitScrollPosition lies in any range.
         */
        public Integer exhibitHeightPx;
        public Integer exhibitScrollHeightPx;
        public Double exhibitScrollPosition;
        
        public Integer exhibitReadingTime;
        public Integer titleReadingTime;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public ExhibitEngagement(String bundleHistoryId, String titleReadingSessionId, String exhibitId, String exhibitReadingSessionId, Integer exhibitHeightPx, Integer exhibitScrollHeightPx, Double exhibitScrollPosition, Integer exhibitReadingTime, Integer titleReadingTime, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.titleReadingSessionId = titleReadingSessionId;
            this.exhibitId = exhibitId;
            this.exhibitReadingSessionId = exhibitReadingSessionId;
            this.exhibitHeightPx = exhibitHeightPx;
            this.exhibitScrollHeightPx = exhibitScrollHeightPx;
            this.exhibitScrollPosition = exhibitScrollPosition;
            this.exhibitReadingTime = exhibitReadingTime;
            this.titleReadingTime = titleReadingTime;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * bundleRevision is a String here, while DownloadAndInstallComplete and the other payloads
     * hold it as Integer, so a caller holding an Integer converts it before building this event.
     */
    public static class DownloadStart implements Loggable {
        public String bundleHistoryId;
        public String chapterId;

        public String bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public DownloadStart(String bundleHistoryId, String chapterId, String bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Has the same fields as DownloadStart except for bundleRevision, which is Integer here.
     */
    public static class DownloadAndInstallComplete implements Loggable {
        public String bundleHistoryId;
        public String chapterId;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public DownloadAndInstallComplete(String bundleHistoryId, String chapterId, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Has no fields; the event is carried wholly by its class, and since that name is in neither
     * set both checks return their default.
     */
    public static class StoreView implements Loggable {
    }

    /**
     * poptipType is a free String with no declared constants; the constructor stores every
     * argument as given.
     */
    public static class PoptipView implements Loggable {
        public String bundleHistoryId;
        public String chapterId;

        public String poptipId;
        public String poptipType;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public PoptipView(String bundleHistoryId, String chapterId, String poptipId, String poptipType, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;
            this.poptipId = poptipId;
            this.poptipType = poptipType;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Is in the real-time set but not the always-tracked one, so isRealTimeEvent returns true
     * while canUntrack still returns true.
     */
    public static class ExhibitView implements Loggable {

        public String bundleHistoryId;
        public String chapterId;
        public String exhibitId;
        public String exhibitType;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public ExhibitView(String bundleHistoryId, String chapterId, String exhibitId, String exhibitType, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.chapterId = chapterId;
            this.exhibitId = exhibitId;
            this.exhibitType = exhibitType;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Holds the bundle id and revision fields with no chapter or exhibit id; its set membership
     * matches ExhibitView's.
     */
    public static class BookOpen implements Loggable {
        public String bundleHistoryId;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public BookOpen(String bundleHistoryId, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    public static class CollectionNavigation implements Loggable {
        public String collectionId;
        public String collectionTitle;

        public CollectionNavigation(String collectionId, String collectionTitle) {
            this.collectionId = collectionId;
            this.collectionTitle = collectionTitle;
        }
    }

    /**
     * AppLogin, SignUp, FirstLaunch and AppActivated are field-less markers told apart only by
     * class; none is in either set.
     */
    public static class AppLogin implements Loggable {
    }
    public static class SignUp implements Loggable {
    }
    public static class FirstLaunch implements Loggable {
    }
    public static class AppActivated implements Loggable {
    }

    public static class FormSubmission implements Loggable {

        public String bundleHistoryId;
        public String exhibitId;
        public String interactiveId;
        public String formId;
        /**
         * A raw Map held by the same reference the caller passed, so later changes the caller
         * makes to that map show up in this event.
         */
        public Map formData;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public FormSubmission(String bundleHistoryId, String exhibitId, String interactiveId, String formId, Map formData, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.interactiveId = interactiveId;
            this.formId = formId;
            this.formData = formData;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * In both sets, so it is real-time and canUntrack returns false; assessment, like formData, is
     * a raw Map held by reference.
     */
    public static class CourseCompletion implements Loggable {
        public String bundleHistoryId;
        public String exhibitId;
        public String interactiveId;

        public Map assessment;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public CourseCompletion(String bundleHistoryId, String exhibitId, String interactiveId, Map assessment, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.interactiveId = interactiveId;
            this.assessment = assessment;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * In both sets, like CourseCompletion. revision and bundleRevision are separate fields, and
     * the constructor stores each as given.
     */
    public static class AssessmentResult implements Loggable {
        public String bundleHistoryId;
        public String exhibitId;

        public Integer revision;
        public Double revisionDate;
        public String assessmentId;
        public String additionalInfo;

        /**
         * Supplied by the caller next to additionalInfo; the constructor neither parses one into
         * the other nor checks that they agree.
         */
        public Map parsedAdditionalInfo;
        public Cmi cmi;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public AssessmentResult(String bundleHistoryId, String exhibitId, Integer revision, Double revisionDate, String assessmentId, String additionalInfo, Map parsedAdditionalInfo, Cmi cmi, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.revision = revision;
            this.revisionDate = revisionDate;
            this.assessmentId = assessmentId;
            this.additionalInfo = additionalInfo;
            this.parsedAdditionalInfo = parsedAdditionalInfo;
            this.cmi = cmi;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }

    }

    /**
     * Implements Loggable, so the checks accept it on its own; its name is in neither set. Its
     * fields use underscores instead of the camelCase used elsewhere in this file.
     */
    public static class Cmi implements Loggable {
        public String success_status;
        public String completion_status;
        public String learner_id;

        public Score score;

        public Cmi(String success_status, String completion_status, String learner_id, Score score) {
            this.success_status = success_status;
            this.completion_status = completion_status;
            this.learner_id = learner_id;

            this.score = score;
        }
    }

    public static class Score implements Loggable {
        public Integer raw;
        public Integer min;
        public Integer max;
        public Double scaled;

        /**
         * Stores scaled as given and never derives it: Score(8, 0, 10, null) keeps scaled null
         * rather than 0.8. Nothing checks that min ≤ raw ≤ max.
         */
        public Score(Integer raw, Integer min, Integer max, Double scaled) {
            this.raw = raw;
            this.min = min;
            this.max = max;
            this.scaled = scaled;
        }
    }

    /**
     * Every field has package access and there are no getters, so code outside this package fills
     * it only through the constructor and cannot read it directly.
     */
    public static class InteractiveEvent implements Loggable {
        String bundleHistoryId;
        String exhibitId;
        String action;
        String category;
        String interactiveId;
        String label;
        Integer value;

        Integer bundleRevision;
        String shortName;
        String trackName;
        String projectRevision;

        public InteractiveEvent(String bundleHistoryId, String exhibitId, String action, String category, String interactiveId, String label, Integer value, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.exhibitId = exhibitId;
            this.action = action;
            this.category = category;
            this.interactiveId = interactiveId;
            this.label = label;
            this.value = value;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Holds the bundle id alone, without the revision fields most bundle payloads carry.
     */
    public static class SimpleBundleHistory implements Loggable {
        public String bundleHistoryId;

        public SimpleBundleHistory(String bundleHistoryId) {
            this.bundleHistoryId = bundleHistoryId;
        }
    }

    /**
     * errorMessage is stored as given; the class is in neither set, so canUntrack returns true for
     * it.
     */
    public static class ContentUpdateError implements Loggable {
        public String bundleHistoryId;
        public String errorMessage;

        public Integer bundleRevision;
        public String shortName;
        public String trackName;
        public String projectRevision;

        public ContentUpdateError(String bundleHistoryId, String errorMessage, Integer bundleRevision, String shortName, String trackName, String projectRevision) {
            this.bundleHistoryId = bundleHistoryId;
            this.errorMessage = errorMessage;

            this.bundleRevision = bundleRevision;
            this.shortName = shortName;
            this.trackName = trackName;
            this.projectRevision = projectRevision;
        }
    }

    /**
     * Has no fields and is in neither set, so canUntrack returns true and isRealTimeEvent returns
     * false for it.
     */
    public static class Nothing implements Loggable {}
}
