/*
 * A mutable site record with ids, access flags, allowed referers, identity provider, API key,
 * branding and consent form data. Nested BrandInfo and ConsentForm group the last two, and every
 * property is nullable or starts false.
 */
package com.dalnotix.axis

class Site {

    class BrandInfo {
        @JvmField var appName: String? = null
        @JvmField var logoUrl: String? = null
        @JvmField var titleColor: String? = null
        @JvmField var accentColor: String? = null
        @JvmField var backgroundColor: String? = null
        @JvmField var darkColor: String? = null
        var version: String? = null
    }

    /**
     * Nested consent details; the code does not link this object's s9id to consentFormId below.
     */
    class ConsentForm {
        var s9id: String? = null
        var name: String? = null
        var description: String? = null
        var organizationId: String? = null
        var url: String? = null
    }

    @JvmField var s9id: String? = null
    var name: String? = null
    @JvmField var slug: String? = null
    @JvmField var organizationId: String? = null
    // allow a local user access to all content, regardless of who they are associated with
    var accessAllContent: Boolean = false
    @JvmField var retainContentOnLogout: Boolean = false
    var httpReferers: Array<String>? = null
    @JvmField var identityProviderId: String? = null
    var apiKey: String? = null
    @JvmField var brandInfo: BrandInfo? = null
    @JvmField var consentForm: ConsentForm? = null
    @JvmField var consentFormId: String? = null

    @JvmField var isMigrated: Boolean =  false
}
