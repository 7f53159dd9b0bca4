package api

/** The app's API client under the name some callers import. */
typealias ApiClient = api.service.DalnotixApiClient
