package com.dalnotix.axis

class OrgFeatures  {
    var s9id: String? = null

    /**
     * Null or empty makes isFeatureEnabled false for every feature; matching is exact and
     * case-sensitive.
     */
    var enabledFeatures: List<String>? = null

    /**
     * check if feature is enabled. feature must correspond to a string in [enabledFeatures] for this to return true
     */
    fun isFeatureEnabled(feature: String): Boolean = !enabledFeatures.isNullOrEmpty() && enabledFeatures?.contains(feature) == true
}
