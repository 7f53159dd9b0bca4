/*
 * Stores workflow data as Gson JSON in a private shared preferences file, along with the chosen
 * team id. Writers serialize into DATA_KEY and SELECTED_TEAM. Readers parse DATA_KEY back and fall
 * back to an empty WorkflowsData when nothing is stored. With no saved selection, the first stored
 * team becomes the default team. Clearing removes both entries at once.
 */
package com.dalnotix.android.forms

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.dalnotix.android.forms.api.WorkflowsData
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson

private const val WORKFLOWS_DATA_KEY = "com.dalnotix.android.forms.WORKFLOWS_DATA_KEY"

const val DATA_KEY = "com.dalnotix.android.forms.DATA_KEY"

const val SELECTED_TEAM = "com.dalnotix.android.forms.SELECTED_TEAM"

class WorkFlowsDataHelper(context: Context) {
    /**
     * Keeps the application context so the helper does not hold on to a shorter-lived context.
     */
    private val appContext = context.applicationContext
    private val sharedPreferences: SharedPreferences =
        appContext.getSharedPreferences(WORKFLOWS_DATA_KEY, Context.MODE_PRIVATE)

    fun getSelectedTeam(): String? {
        val defaultTeam = getWorkFlowsData().teams.firstOrNull()
        return sharedPreferences.getString(SELECTED_TEAM, defaultTeam)
    }

    fun getSharedPreference(): SharedPreferences {
        return sharedPreferences
    }

    fun getWorkFlowsData(): WorkflowsData {
        sharedPreferences.getString(DATA_KEY, null)?.run {
            val workflowsType = object : TypeToken<WorkflowsData>() {}.type
            return Gson().fromJson<WorkflowsData>(this, workflowsType)!!
        }
        return WorkflowsData()
    }

    fun removeWorkFlowsData() {
        // Clears every key in this file, including the selected team, not just the workflow data.
        sharedPreferences.edit { clear() }
    }

    fun updateWorkFlowsData(data: WorkflowsData) = sharedPreferences.edit {
        val rawData = Gson().toJson(data)
        putString(DATA_KEY, rawData)
    }

    fun updatesSelectedTeam(teamId: String) = sharedPreferences.edit {
        putString(SELECTED_TEAM, teamId)
    }
}
