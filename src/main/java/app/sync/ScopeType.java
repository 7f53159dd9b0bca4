package app.sync;

/**
 * Scopes of the CSO hierarchy, each with its string key.
 */
public enum ScopeType
{
	/** Resources that live under a bundle's history. */
	BUNDLE_HISTORY("bundleHistory"),

	/** Resources that live at the global level. */
	GLOBAL("global");

	/** The string key of this scope. */
	public final String value;

	/**
	 * Each constant keeps the key passed here as its value.
	 */
	ScopeType(String value) { this.value = value; }
}
