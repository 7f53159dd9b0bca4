/*
 * Function value that reads the possibly null enable-workflows flag from workflow data.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.WorkflowsData

internal val enableWorkflows: (WorkflowsData) -> Boolean? = { data ->
    data.enableWorkflows
}
