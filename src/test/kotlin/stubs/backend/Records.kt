package stubs.backend

import com.google.gson.JsonObject

/** The stand-in's stored record [id] of [collection], for tests to check what a job left on the server. */
fun BackendServer.record(collection: String, id: String): JsonObject? = get(collection, id)

/** Every stored record of [collection]. */
fun BackendServer.records(collection: String): List<JsonObject> = find(collection) { true }
