/*
 * Exposes the network monitor's online state as a StateFlow tied to the ViewModel's scope, with a
 * factory that takes the monitor from the application object.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.NetworkMonitor
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class NetworkConnectivityViewModel(networkMonitor: NetworkMonitor) : ViewModel() {
    val isOnline = networkMonitor
        .isOnline()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    companion object {
        const val TAG = "NetworkConnectivityViewModel"

        val Factory =
            viewModelFactory {
                initializer {
                    // APPLICATION_KEY is filled in by the ViewModelProvider's creation extras.
                    val application = (this[APPLICATION_KEY] as Application)
                    val networkMonitor =
                        DalnotixApplication.from(application).networkMonitor
                    NetworkConnectivityViewModel(networkMonitor!!)
                }
            }
    }
}
