package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData

/** Reads the Polly flag from the org feature data, false when no data is present. */
private object PollyEnabledMapper : Function1<Pair<*, *>?, Boolean> {
  override fun invoke(state: Pair<*, *>?): Boolean {
    // A null state or null data gives false. Other value types fail the cast.
    val firestoreData = state?.c() as OrgFeatureData?
    return firestoreData?.enablePolly ?: false
  }
}
