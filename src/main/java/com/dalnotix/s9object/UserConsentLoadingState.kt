/*
 * Sealed loading states for user consent: Loading, a state with only the form URL, and one with
 * the consent plus URL.
 */
package com.dalnotix.s9object

sealed class UserConsentLoadingState {
    object Loading: UserConsentLoadingState()
    class ConsentFormUrlLoaded(val consentFormUrl: String): UserConsentLoadingState()
    class Loaded(val userConsent: UserConsent, val consentFormUrl: String): UserConsentLoadingState()
}
