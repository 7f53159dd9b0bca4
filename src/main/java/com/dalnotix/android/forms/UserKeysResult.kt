/*
 * Requests the user keys for a username by passing the username and admin key to the repository,
 * and returns its result as is.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.UserKey

internal class UserKeysResult(
    private val repository: JotFormRepository,
    private val username: String,
    private val adminKey: String
) {
    suspend operator fun invoke(): FormResult<List<UserKey>> =
        repository.getUserKeys(username, adminKey)
}
