package com.dalnotix.android.ask.api

import android.content.Context
import api.service.DalnotixApiClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AskDalnotixApiService {
    companion object {

        /**
         * Retrofit needs the trailing slash so the relative "v1/..." paths resolve under this
         * base.
         */
        var baseUrl = "https://ai-gateway.example/"
            private set

        /**
         * Points the gateway at the backend of the "base_url" setting of the "dalnotix_api"
         * preferences when it is set (the gateway under ai/); an instance built for another address is dropped.
         */
        fun useBaseUrlSetting(context: Context) {
            val base = context.getSharedPreferences("dalnotix_api", Context.MODE_PRIVATE).getString("base_url", null)
            val url = if (base.isNullOrEmpty()) baseUrl else (if (base.endsWith("/")) base else "$base/") + "ai/"
            if (url != baseUrl) synchronized(this) {
                baseUrl = url
                instance = null
            }
        }

        private var instance: AskDalnotixApiService? = null

        /**
         * Checks again inside the lock, so two threads calling at once still get one instance.
         */
        fun getInstance(): AskDalnotixApiService =
            instance ?: synchronized(this) {
                instance ?: AskDalnotixApiService().also { instance = it }
            }
    }

    /**
     * Built only on first use, on top of the shared client builder's settings.
     */
    private val retrofit by lazy {
        val okhttpBuilder = DalnotixApiClient.baseClientBuilder

        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okhttpBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val askDalnotixApi: AskDalnotixApi by lazy {
        retrofit.create(AskDalnotixApi::class.java)
    }
}
