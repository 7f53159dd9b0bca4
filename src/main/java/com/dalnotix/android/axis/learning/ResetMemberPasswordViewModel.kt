/*
 * Fetches an organization's info and then resets one team member's password, exposing progress and
 * outcome as LiveData for the UI to observe. getTempPasswordAndResetMemberPassword sets
 * networkState to LOADING, asks the repository for the organization, stores its defaultPassword in
 * tempPassword and, only on success, calls resetMemberPassword. That call sends a JSON body to the
 * repository and, on success, sets networkState to LOADED and isPasswordReset to true. A failure
 * in either step puts the error message into networkState. Every update assigns LiveData.value,
 * which must run on the main thread, so the repository callbacks have to be delivered there.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.Response
import com.dalnotix.s9object.OrganizationResponse
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * ViewModel to fetch org's temp password and reset a user password.
 */
class ResetMemberPasswordViewModel(private val repository: LearningRepository) : ViewModel() {

    /**
     * Starts as LOADED, so an observer sees no request in progress until one of the calls below
     * begins.
     */
    private val _networkState: MutableLiveData<NetworkState> = MutableLiveData(NetworkState.LOADED)
    val networkState: LiveData<NetworkState> = _networkState

    private val _internetConnection: MutableLiveData<Boolean> = MutableLiveData(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    private val _isPasswordReset: MutableLiveData<Boolean> = MutableLiveData(false)
    val isPasswordReset: LiveData<Boolean> = _isPasswordReset

    private val _tempPassword: MutableLiveData<String> = MutableLiveData("")
    val tempPassword: LiveData<String> = _tempPassword

    fun setInternetConnection(isAvailable: Boolean) {
        _internetConnection.value = isAvailable
    }

    /**
     * Fetches the temp password for the org, and then resets the password for the user.
     */
    fun getTempPasswordAndResetMemberPassword(
        orgId: String?,
        teamMember: DraftTeamMember,
        currentTeamId: String,
    ) {
        _networkState.value = NetworkState.LOADING
        orgId?.let {
            repository.getOrganizationInfo(
                it,
                object : ResultCallback<OrganizationResponse> {
                    override fun onSuccess(result: OrganizationResponse) {
                        // Set before resetMemberPassword is called, so observers already have the
                        // value while the reset request is running.
                        _tempPassword.value = result.defaultPassword
                        LogUtils.logDebug(
                            TAG,
                            "fetch temp password successful"
                        )
                        // Chains the second request from this success callback, so networkState
                        // stays LOADING across both requests and is only cleared by the reset's
                        // own callbacks.
                        resetMemberPassword(teamMember, currentTeamId)
                    }

                    override fun onError(errorMessage: String) {
                        LogUtils.logDebug(TAG, "fetch temp password failed: $errorMessage")
                        _networkState.value = NetworkState.error(errorMessage)
                    }
                }
            )
        }
    }


    fun resetMemberPassword(teamMember: DraftTeamMember, currentTeamId: String) {
        // The body has two keys, password and teamId; it is turned into a JSON string and sent
        // with an application/json UTF-8 media type.
        val passwordMap = mapOf(PASSWORD to null, TEAM_ID to currentTeamId)
        val jsonObject = JSONObject(passwordMap).toString()
        val requestBody = jsonObject.toRequestBody("application/json; charset=utf-8".toMediaType())

        repository.resetMemberPassword(
            teamMember.userId,
            requestBody,
            object : ResultCallback<Response<*>> {
                override fun onSuccess(result: Response<*>) {
                    _networkState.value = NetworkState.LOADED
                    // Set to true on success and never set back in this class, so it stays true
                    // for the rest of the ViewModel's life.
                    _isPasswordReset.value = true
                    LogUtils.logDebug(TAG, "reset member password successful")
                }

                override fun onError(errorMessage: String) {
                    _networkState.value = NetworkState.error(errorMessage)
                    LogUtils.logDebug(TAG, "reset member password failed: $errorMessage")
                }
            }
        )
    }

    companion object {
        const val TAG = "ResetMemberPasswordViewModel"
        const val TEAM_ID = "teamId"
        const val PASSWORD = "password"
    }
}
