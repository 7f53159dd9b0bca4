package app.sync;

/**
 * The kinds of client-side objects, each with the csoType name the server knows it by and the
 * scope its objects live in (per book, or global to the user).
 */
public enum CsoType
{
	ANSWER("answer", ScopeType.BUNDLE_HISTORY),
	WIDGET("widget", ScopeType.BUNDLE_HISTORY),
	FORM("form", ScopeType.BUNDLE_HISTORY),
	BOOKMARK("bookmark", ScopeType.BUNDLE_HISTORY),
	FAVORITE_TITLES("favoriteTitles", ScopeType.GLOBAL),
	LAST_READ("lastRead", ScopeType.GLOBAL);

	/** The csoType of this kind's objects on the server. */
	public final String typeName;

	/** The scope of this kind's objects; its value is their env. */
	public final ScopeType scope;

	CsoType(String typeName, ScopeType scope)
	{
		this.typeName = typeName;
		this.scope = scope;
	}
}
