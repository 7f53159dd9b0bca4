/*
 * Defines the services and the repository factory that callers look up through a process-wide
 * holder. The holder's companion object creates a DefaultServiceLocator on the first request, and
 * swap lets another locator replace it.
 */
package com.dalnotix.android.axis.serviceLocator

import android.content.Context
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.library.Library
import com.dalnotix.android.library.LibraryManager
import com.dalnotix.android.utils.AlertsManager
import com.dalnotix.android.utils.BitmapLoader
import api.service.DalnotixApiClient
import app.prefs.UserProfile
import java.util.concurrent.Executor

interface ServiceLocator {
    fun getRepository(type: DalnotixRepository.Type): DalnotixRepository
    val alertsManager: AlertsManager
    val library: Library
    val libraryManager: LibraryManager
    val bitmapFetcher: BitmapLoader
    val networkExecutor: Executor
    val diskIOExecutor: Executor
    val apiService: DalnotixApiClient
    val whatsNewApiService: DalnotixApiClient
    val userProfile: UserProfile?
    val isDevModeEnabled: Boolean

    companion object {
        private var instance: ServiceLocator? = null
        private val LOCK = Any()

        /**
         * Creating the instance under LOCK ensures concurrent first calls build only one instance.
         * The application context is stored, so no Activity is held, and later calls ignore their
         * context and return the existing instance.
         */
        fun instance(context: Context): ServiceLocator {
            synchronized(LOCK) {
                if (instance == null) {
                    instance = DefaultServiceLocator(context.applicationContext)
                }
                return instance!!
            }
        }

        /**
         * Replaces the held instance, so later instance() calls return this locator instead of
         * creating a default one.
         */
        fun swap(locator: ServiceLocator) {
            instance = locator
        }
    }
}
