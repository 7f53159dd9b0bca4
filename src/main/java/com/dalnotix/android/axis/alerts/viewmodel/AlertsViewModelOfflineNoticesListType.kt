package com.dalnotix.android.axis.alerts.viewmodel

import com.dalnotix.api.Notice
import fd.a_2

/** Type token for a list of [Notice]s */
internal class AlertsViewModelOfflineNoticesListType : a_2<List<Notice>>()
