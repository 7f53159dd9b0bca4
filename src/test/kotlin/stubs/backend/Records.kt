package stubs.backend

import com.google.gson.JsonObject

/** The stand-in's stored record [id] of [collection], for tests to check what a job left on the server. */
fun BackendServer.record(collection: String, id: String): JsonObject? = get(collection, id)

/** The stand-in's stored records of [collection] that [where] picks (all of them by default). */
fun BackendServer.records(collection: String, where: (JsonObject) -> Boolean = { true }): List<JsonObject> = find(collection, where)
