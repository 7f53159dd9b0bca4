/*
 * Fetches the user's workflow document from Firestore and hands it to WorkFlowsDataHelper with
 * each team name cut at its first hyphen. A null uid does nothing, and a failed fetch is only
 * logged.
 */
package com.dalnotix.android.utils

import com.dalnotix.android.forms.WorkFlowsDataHelper
import com.dalnotix.android.forms.api.WorkflowsData
import app.firebase.FirebaseManager

object WorkflowUtils {

    @JvmStatic
    fun updateWorkflowsFromFirestore(
        firebaseManager: FirebaseManager,
        userUid: String?,
        workFlowsDataHelper: WorkFlowsDataHelper
    ) {
        userUid?.let {

            val collection = firebaseManager.workflowsCollection
            val document =  collection.document(userUid)
            val fetchTeamDataTask = document.get()

            fetchTeamDataTask
                .addOnSuccessListener { snapshot ->
                    var workflowsData =
                        snapshot.toObject(WorkflowsData::class.java)

                    // A missing document is replaced by a default WorkflowsData, so the helper is
                    // still updated.
                    if (workflowsData == null) {
                        workflowsData = WorkflowsData()
                    }

                    val modTeams = mutableListOf<String>()

                    val teams = workflowsData.teams
                    for (team in teams) {
                        // "sales-7" becomes "sales", and a name with no hyphen stays whole.
                        val split = team.substringBefore("-")
                        modTeams.add(split)
                    }

                    workFlowsDataHelper.updateWorkFlowsData(workflowsData.copy(teams = modTeams))

                }
                .addOnFailureListener {
                    LogUtils.logDebug("WorkFlowUtils", "Fetching workflow data failed " + it.localizedMessage)

                }
        }

    }

}
