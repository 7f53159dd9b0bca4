package testsupport

import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Sets organisation org1's features on the backend stand-in to exactly [features], so that a test has the ones it needs
 * on and every other off; with none given, back to the seed's own (stubs/seed.json).
 */
fun seedOrgFeatures(vararg features: String) = TestApp.backend.seed(
    if (features.isEmpty()) """{"orgFeatures": ${JsonParser.parseString(Files.readString(Paths.get("stubs/seed.json"))).asJsonObject["orgFeatures"]}}"""
    else """{"orgFeatures": [{"s9id": "org1", "enabledFeatures": [${features.joinToString { "\"$it\"" }}]}]}"""
)
