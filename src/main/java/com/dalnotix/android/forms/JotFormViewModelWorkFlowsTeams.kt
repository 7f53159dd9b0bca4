/*
 * Function value that reads the possibly null team list from workflow data.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.WorkflowsData

internal val workFlowsTeams: (WorkflowsData) -> List<String>? = { data ->
    data.teams
}
