/*
 * completeCourse submits sign-off parameters, and courseCompletionState reports that request's
 * network state.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.SignoffParams

interface CourseSignOffViewModelContract {
    val courseCompletionState: LiveData<NetworkState>
    fun completeCourse(signOffParameters: SignoffParams)
}
