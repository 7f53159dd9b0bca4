/*
 * Builds one Retrofit client per base URL and exposes both API interfaces from it. The client and
 * each interface are created only on first use. The companion keeps two lazily built singletons,
 * one on the forms base URL and one on the sheets base URL. For useBaseUrlSetting to apply, it
 * must run before the first access to the matching instance.
 */
package com.dalnotix.android.forms.api

import android.content.Context
import retrofit2.Retrofit

class JotFormApiService private constructor(private val baseUrl: String) {

    val jotFormApi: JotFormApi by lazy {
        retrofit.create(JotFormApi::class.java)
    }

    /**
     * The Gson converter maps JSON bodies onto the response data classes. It is declared after
     * jotFormApi, but because it is lazy it is built when jotFormApi is first read.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build()
    }

    val spreadsheetsApi: SpreadSheetsApi by lazy {
        retrofit.create(SpreadSheetsApi::class.java)
    }

    companion object {
        private var formsBaseUrl = "https://forms.example/API/"
        private var sheetsBaseUrl = "https://app-widgets.jotform.io/"

        /**
         * Points both services at the backend of the "base_url" setting of the "dalnotix_api"
         * preferences when it is set (the forms server under forms/API/, the sheet widget under
         * sheets/). Takes effect for instances not built yet.
         */
        fun useBaseUrlSetting(context: Context) {
            val base = context.getSharedPreferences("dalnotix_api", Context.MODE_PRIVATE).getString("base_url", null)
            if (!base.isNullOrEmpty()) {
                // Retrofit rejects a base URL that does not end in a slash, so one is added. A
                // stored value x becomes x/forms/API/ and x/sheets/.
                val root = if (base.endsWith("/")) base else "$base/"
                formsBaseUrl = root + "forms/API/"
                sheetsBaseUrl = root + "sheets/"
            }
        }

        private var instanceRef: JotFormApiService? = null
        /**
         * Reads the field, then reads it again under the companion's lock, so concurrent first
         * calls build one instance. Later calls skip the lock.
         */
        val instance
            get() = instanceRef ?: synchronized(this) {
                instanceRef ?: JotFormApiService(
                    formsBaseUrl
                ).also {
                    instanceRef = it
                }
            }

        private var sheetInstanceRef: JotFormApiService? = null

        val sheetInstance
            get() = sheetInstanceRef ?: synchronized(this) {
                sheetInstanceRef ?: JotFormApiService(
                    sheetsBaseUrl
                ).also {
                    sheetInstanceRef = it
                }
            }
    }
}
