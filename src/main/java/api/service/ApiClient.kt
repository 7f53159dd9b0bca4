package api.service

/** The app's API client under the name some callers import. */
typealias ApiClient = DalnotixApiClient
