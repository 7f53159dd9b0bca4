/*
 * Turns workflow data held in shared preferences into observable LiveData, with
 * WorkFlowsDataHelper doing every read and the selected-team write. When it becomes active it
 * loads the stored value and starts listening for preference changes, reloading only when DATA_KEY
 * changes. It stops listening once inactive. get hands out one lazily created instance.
 */
package com.dalnotix.android.forms

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData

import com.dalnotix.android.forms.api.WorkflowsData

class WorkFlowsLiveData(private val workFlowsDataHelper: WorkFlowsDataHelper) :
    LiveData<WorkflowsData>() {
    private val listener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == DATA_KEY) {
                setLiveData(workFlowsDataHelper)
            }
        }

    private fun setLiveData(workFlowsDataHelper: WorkFlowsDataHelper) {
        value = workFlowsDataHelper.getWorkFlowsData()
    }

    fun getSelectedTeam(): String?{
        return workFlowsDataHelper.getSelectedTeam()
    }

    fun getValueFromPreferences(): WorkflowsData {
        return workFlowsDataHelper.getWorkFlowsData()
    }


    override fun onActive() {
        super.onActive()
        // Loading before registering gives new observers the current data even if no preference
        // change ever fires.
        setLiveData(workFlowsDataHelper)
        workFlowsDataHelper.getSharedPreference().registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        super.onInactive()
        workFlowsDataHelper.getSharedPreference().unregisterOnSharedPreferenceChangeListener(listener)
    }

    fun updateSelectedTeam(teamId: String) {
        workFlowsDataHelper.updatesSelectedTeam(teamId)
    }

    companion object {
        lateinit var sInstance: WorkFlowsLiveData
        fun get(context: Context): WorkFlowsLiveData {
            // Only the context from the first call is used; contexts passed on later calls are
            // ignored.
            if(this::sInstance.isInitialized.not()) {
                sInstance =
                    WorkFlowsLiveData(
                        WorkFlowsDataHelper(
                            context
                        )
                    );
            }
            return sInstance
        }
    }
}
