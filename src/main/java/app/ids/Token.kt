/*
 * Wraps a TokenProvider as a token whose identity is the provider's id. Constructing from a plain
 * id gets or creates the provider through the shared TokenRegistry. Equality, hashing and toString
 * all use that id alone.
 */
package app.ids

class Token(
    val provider: TokenProvider
) {
    val id: String get() = provider.id

    constructor(id: String) : this(TokenRegistry.instance().getOrCreateTokenProvider(id))

    // Tokens are equal when their ids match
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is Token) return false
        if (this === other) return true
        return id == other.id
    }

    override fun hashCode(): Int = provider.id.hashCode()

    override fun toString(): String = id

    companion object {
        /**
         * Returns the first entry of the registry's default list, and throws if that list is
         * empty.
         */
        fun createDefault(): Token {
            return TokenRegistry.instance().defaultTokenProviders().get(0)
        }
    }
}
