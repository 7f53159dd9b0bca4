/*
 * Searches user profiles by name and exposes the results and request state through LiveData.
 * Construction immediately starts a search for the given name, and fetchMemberByName can be called
 * again for another name. Each call posts LOADING, then either the result list with LOADED or an
 * error with a retry closure. Every update uses postValue, so it can come from any thread and is
 * applied later on the main thread.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.Response
import com.dalnotix.s9object.User

import api.service.DalnotixApiClient

import retrofit2.Call
import retrofit2.Callback

/**
 *
 * Fetches the users matching a user name
 *
 */
class UserWithUserNameDataSource (private val apiService: DalnotixApiClient, memberName: String) {
    private var retry: (() -> Any)? = null
    val networkState = MutableLiveData<NetworkState>()
    val searchMemberList = MutableLiveData<List<User>>()

    init {
        fetchMemberByName(memberName)
    }

    fun fetchMemberByName(name: String) {
        networkState.postValue(NetworkState.LOADING)
        val call = apiService.apiService.searchProfiles(name, "false")
        call.enqueue(object : Callback<Response<List<User>>>{
            override fun onFailure(call: Call<Response<List<User>>>, t: Throwable) {
                retry = {
                    fetchMemberByName(name)
                }
                // A transport failure clears earlier results, while an unsuccessful HTTP response
                // leaves the last list in place.
                searchMemberList.postValue(emptyList())
                networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
            }
            override fun onResponse(
                call: Call<Response<List<User>>>,
                response: retrofit2.Response<Response<List<User>>>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        // A null result yields an empty list rather than no update.
                        val items = response.body()?.result?.toMutableList() ?: mutableListOf()
                        this@UserWithUserNameDataSource.retry = null
                        networkState.postValue(NetworkState.LOADED)
                        searchMemberList.postValue(items.toList())
                    }
                } else {
                    retry = {
                        fetchMemberByName(name)
                    }
                    networkState.postValue(NetworkState.error(response.message() ?: "unknown error"))
                }
            }
        })
    }
}
