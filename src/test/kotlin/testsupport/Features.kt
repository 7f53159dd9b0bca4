package testsupport

/** Seeds organisation org1's features on the backend stand-in: the seed's own (teams, fieldReporting, notices) and [extra]. */
fun seedOrgFeatures(vararg extra: String) = TestApp.backend.seed(
    """{"orgFeatures": [{"s9id": "org1", "enabledFeatures": [${(listOf("teams", "fieldReporting", "notices") + extra).joinToString { "\"$it\"" }}]}]}"""
)
