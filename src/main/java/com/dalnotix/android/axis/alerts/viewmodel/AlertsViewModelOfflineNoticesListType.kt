package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.api.Notice
import com.google.gson.reflect.TypeToken

/** Type token for a list of [Notice]s */
internal class AlertsViewModelOfflineNoticesListType : TypeToken<List<Notice>>()
