package ke

/** Site slugs of the organisations whose launcher widget shows a bundled brand icon. */
object BrandedSlugs {
    fun getSlugs(): List<String> = listOf("servicenow")
}
