package app.coaching

import androidx.lifecycle.LiveData
import app.firebase.FirebaseManager
import coaching.loadCoachingSteps
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.utils.ResultCallback

/**
 * The coaching steps (user-generated content) that wait for the user's approval, grouped by
 * learner. They are loaded again each time the data gains an observer.
 */
class AppStorageProvider(private val app: DalnotixApplication) : LiveData<List<CoachingApprovalsStepsData>>() {

    override fun onActive() {
        val s9Id = app.apiContext?.account?.s9id ?: return
        loadCoachingSteps(s9Id, FirebaseManager.getInstance(app), app.pendingNoticeStore,
            object : ResultCallback<List<CoachingApprovalsStepsData>> {
                override fun onSuccess(result: List<CoachingApprovalsStepsData>) = postValue(result)
            })
    }
}
