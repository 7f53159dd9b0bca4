package com.dalnotix.api

import java.net.URI

/**
 * These tags are the keys of PREPOPULATED_ENDPOINTS. getEndpoint resolves any other tag to
 * RELEASE_ENDPOINT's URIs, while Endpoint(tag) still keeps the given tag. For example,
 * Endpoint("x") has tag "x" and release URIs. Endpoint(null as Endpoint?) resolves to STABLE.
 */
const val STABLE = "stable"
const val TESTING = "testing"

/**
 * Holds different endpoint configurations. Pass an endpoint tag via the constructor to select which
 * one to use at a given time.
 */
data class Endpoint(
    @JvmField val tag: String = STABLE,
    @JvmField val apiEndpoint: URI = RELEASE_ENDPOINT.apiEndpoint,
    @JvmField val wwwEndpoint: URI = RELEASE_ENDPOINT.wwwEndpoint,
    @JvmField val storeEndpoint: URI = RELEASE_ENDPOINT.storeEndpoint,
    @JvmField val searchEndpoint: URI = RELEASE_ENDPOINT.searchEndpoint,
    @JvmField val accountsEndpoint: URI = RELEASE_ENDPOINT.accountsEndpoint,
    @JvmField val readEndpoint: URI = RELEASE_ENDPOINT.readEndpoint,
    @JvmField val pushEndpoint: URI = RELEASE_ENDPOINT.pushEndpoint,
    @JvmField val coursesEndpoint: URI = RELEASE_ENDPOINT.coursesEndpoint,
    @JvmField val noticeEndpoint: URI = RELEASE_ENDPOINT.noticeEndpoint,
    @JvmField val teamsEndpoint: URI = RELEASE_ENDPOINT.teamsEndpoint,
    @JvmField val feedbackEndpoint: URI = RELEASE_ENDPOINT.feedbackEndpoint) {
    
    /**
     * Leverages the prepopulated [Endpoint] collection by allowing an endpoint to be acquired 
     * simply by its tag.
     */
    constructor(tag: String) : this(tag,
            getEndpoint(tag).apiEndpoint,
            getEndpoint(tag).wwwEndpoint,
            getEndpoint(tag).storeEndpoint,
            getEndpoint(tag).searchEndpoint,
            getEndpoint(tag).accountsEndpoint,
            getEndpoint(tag).readEndpoint,
            getEndpoint(tag).pushEndpoint,
            getEndpoint(tag).coursesEndpoint,
            getEndpoint(tag).noticeEndpoint,
            getEndpoint(tag).teamsEndpoint,
            getEndpoint(tag).feedbackEndpoint)

    /**
     * Builds an endpoint from the given endpoint's tag, falling back to [STABLE] when it is null.
     */
    constructor(endpoint: Endpoint?) : this(endpoint?.tag ?: STABLE)

    /**
     * Every argument is passed explicitly because the constructor defaults read RELEASE_ENDPOINT,
     * which has no value while it is being built.
     */
    companion object {
        @JvmField
        val RELEASE_ENDPOINT = Endpoint(STABLE, 
                URI("https://api.textbooks.example"),
                URI("https://www.textbooks.example"),
                URI("https://www.textbooks.example"),
                URI("https://search.textbooks.example"),
                URI("https://accounts.textbooks.example"),
                URI("https://read.textbooks.example"),
                URI("https://push.textbooks.example"),
                URI("https://courses.textbooks.example"),
                URI("https://notices.textbooks.example"),
                URI("https://distribution.textbooks.example"),
                URI("https://feedback.textbooks.example"))
        
        // Both constants must stay above PREPOPULATED_ENDPOINTS, because companion initializers
        // run top to bottom and the map reads them.
        @JvmField
        val TESTING_ENDPOINT = Endpoint(TESTING,
                URI("https://api-testing.textbooks.example"),
                URI("https://www-testing.textbooks.example"),
                URI("https://www-testing.textbooks.example"),
                URI("https://search-testing.textbooks.example"),
                URI("https://accounts-testing.textbooks.example"),
                URI("https://read-testing.textbooks.example"),
                URI("https://push-testing.textbooks.example"),
                URI("https://courses-testing.textbooks.example"),
                URI("https://notices-testing.textbooks.example"),
                URI("https://distribution-testing.textbooks.example"),
                URI("https://feedback-testing.textbooks.example"))

        /**
         * A prepopulated collection of selected endpoints.
         */
        private val PREPOPULATED_ENDPOINTS = mapOf(RELEASE_ENDPOINT.tag to RELEASE_ENDPOINT, 
                TESTING_ENDPOINT.tag to TESTING_ENDPOINT)

        /** [JvmStatic] exposes the [getEndpoint] to java by making it a static method on the class */
        @JvmStatic
        fun getEndpoint(tag: String) = 
                PREPOPULATED_ENDPOINTS.getOrElse(tag) { RELEASE_ENDPOINT }
    }
}
