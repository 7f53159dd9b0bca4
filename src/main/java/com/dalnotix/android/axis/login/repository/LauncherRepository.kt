/*
 * Decides which screen the app opens on. It weighs the stored access token and its password-reset
 * and security-question flags, the site's migration flag, and whether organization features are
 * known. When there is no usable session, it chooses between organization setup, login and welcome
 * based on how far the axis is configured.
 */
package com.dalnotix.android.axis.login.repository

import api.service.DalnotixApiClient
import com.dalnotix.android.AppServices
import com.dalnotix.android.axis.AxisManager
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.axis.Axis
import com.dalnotix.axis.OrgFeatures

class LauncherRepository(
    private val apiService: DalnotixApiClient,
    private val app: AppServices
) : DalnotixRepository {

    /**
     * A site whose migration flag is null does not count here, because null == false is false. A
     * missing orgFeatures alone forces the login flow, so callers relying on the default always
     * take that branch.
     */
    private fun shouldShowLoginFlowOnAxis(orgFeatures: OrgFeatures?): Boolean {
        return app.apiContext?.accessTokenContainer?.passwordResetNeeded == true
                || app.apiContext?.accessTokenContainer?.securityQuestionsNeeded == true
                || orgFeatures == null
                || app.apiContext?.site?.isMigrated == false
    }

    fun launcherState(
        axisManager: AxisManager?,
        orgFeatures: OrgFeatures? = null
    ): LaunchDestination {
        var destination = LaunchDestination.MAIN_ACTIVITY
        val noAccessToken = app.apiContext?.accessTokenContainer == null
        val needsLoginFlow = noAccessToken
                || shouldShowLoginFlowOnAxis(orgFeatures)
        if (!apiService.hasAccessToken() || needsLoginFlow) {
            val axis: Axis? = axisManager?.axis
            val site = axis?.site
            val axisIsFullyConfigured = axis?.brand != null && site != null && site.isMigrated
            destination = when {
                !axisIsFullyConfigured -> LaunchDestination.ORGANIZATION
                // This is reached only with a brand and a migrated site. An empty or null identity
                // provider id gives LOGIN, and any other id gives WELCOME.
                site?.identityProviderId.isNullOrEmpty() -> LaunchDestination.LOGIN
                else -> LaunchDestination.WELCOME
            }
        }
        return destination
    }
}
