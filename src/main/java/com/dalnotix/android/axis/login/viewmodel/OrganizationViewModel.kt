/*
 * Drives the organization screen. getSiteInfo starts a site lookup for the typed slug and bridges
 * the data source's site and network state into mediator LiveData; alert and not-operational
 * events are sent as one-shot values. A fetched site is stored through the repository before it is
 * published, and a site the repository rejects becomes a configuration-error alert instead. Dev
 * mode and operational status are read once, at construction, and are not refreshed afterwards.
 */
package com.dalnotix.android.axis.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.SiteResponseState
import com.dalnotix.android.axis.SiteResponseStatus
import com.dalnotix.android.axis.login.repository.SiteRepository
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.Endpoint
import com.dalnotix.axis.Site

class OrganizationViewModel(private val repository: SiteRepository) : ViewModel() {

    private val _devModeEnabled = MutableLiveData(repository.isDevModeEnabled)
    val devModeEnabled: LiveData<Boolean> get() = _devModeEnabled

    private val _isOperational = MutableLiveData(repository.isOperational())
    val isOperational: LiveData<Boolean> get() = _isOperational

    private val _updateSiteResponseState = MediatorLiveData<SiteResponseState>()
    val updateSiteResponseState: MediatorLiveData<SiteResponseState> get() = _updateSiteResponseState

    private val _site = MediatorLiveData<Site>()
    val site: MediatorLiveData<Site> get() = _site

    private val _handleAlertEvent = MutableLiveData<OneShotValue<SiteResponseState>>()
    val handleAlertEvent: LiveData<OneShotValue<SiteResponseState>> get() = _handleAlertEvent

    private val _handleNotOperationalEvent = MutableLiveData<OneShotValue<Unit>>()
    val handleNotOperationalEvent: LiveData<OneShotValue<Unit>> get() = _handleNotOperationalEvent

    fun getSiteInfo(originalInput: String) {
        // Lowercasing and then trimming turns "  MyOrg " into "myorg".
        val slug = originalInput.lowercase().trim()
        // LOADING is shown at once; the data source then emits its own LOADING when it starts the
        // request.
        updateSiteResponseState.setValue(SiteResponseState.LOADING)
        val source = repository.getSiteDataSource(slug)
        site.addSource(source.site, Observer<Site> {
            if (repository.setSite(it)) {
                _site.setValue(it)
            } else {
                val state = SiteResponseState.error(R.string.organization_configuration_error)
                _handleAlertEvent.setValue(OneShotValue(state))
            }
            // Only the first site delivered by the data source is handled
            _site.removeSource(source.site)
        })
        // States are forwarded unchanged. SUCCESS and ERROR end the bridge, and ERROR also raises
        // an alert; any other state keeps the source attached.
        updateSiteResponseState.addSource(source.networkState, Observer<SiteResponseState> { state ->
            updateSiteResponseState.setValue(state)
            when (state.status) {
                SiteResponseStatus.SUCCESS -> _updateSiteResponseState.removeSource(source.networkState)
                SiteResponseStatus.ERROR -> {
                    _handleAlertEvent.setValue(OneShotValue(state))
                    _updateSiteResponseState.removeSource(source.networkState)
                }
                else -> { }
            }
        })
    }

    fun resetAuthSessionAndSite() {
        repository.resetAuthSessionAndSite()
    }

    fun resetUserProfile() {
        repository.resetUserProfile()
        // The not-operational event fires only after the profile has been reset.
        _handleNotOperationalEvent.setValue(OneShotValue(Unit))
    }

    fun switchEndpoint(endpoint: Endpoint) {
        repository.switchEndpoint(endpoint)
    }
}
