package com.dalnotix.android.api

/** The app's API client under the name some callers import. */
typealias ApiService = api.service.DalnotixApiClient
