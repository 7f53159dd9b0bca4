package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.ask.AskDalnotixData
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData

/** Maps the org feature data to [AskDalnotixData]; every flag is false when no data is present. */
private object AskDalnotixDataMapper : Function1<Pair<*, *>?, AskDalnotixData> {
  override fun invoke(state: Pair<*, *>?): AskDalnotixData {
    // A null state yields null data, which makes every flag false. A value that isn't
    // OrgFeatureData fails the cast.
    val firestoreData = state?.second as OrgFeatureData?
    return AskDalnotixData(enableAskDalnotix = firestoreData?.enableAskDalnotix == true,  enableFAQ = firestoreData?.enableFAQ == true, enableSummary = firestoreData?.enableSummary == true)
  }
}
