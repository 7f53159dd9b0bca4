package app.sync;

import com.dalnotix.s9object.Cso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the in-memory {@link Cso} model and the plain-Java
 * {@link Map} form.
 *
 * <p>All public methods are static.
 */
public abstract class CsoMapper
{
	// ==========================================================================
	// Outbound CSO -> Map
	// ==========================================================================

	/**
	 * Converts a single {@link Cso} to its map form, or returns {@code null}
	 * if the input is {@code null}.
	 */
	private static Map toMap(Cso cso)
	{
		// Only subObjectId, csoType and data are carried. rootId, objectId, active and the dates
		// are dropped, and data is put even when null.
		if (cso == null) return null;

		Map out = new HashMap();
		if (cso.subObjectId != null) out.put("subObjectId", cso.subObjectId);
		out.put("csoType", cso.csoType);	//	always set this
		out.put("data", cso.data);

		return out;
	}

	/**
	 * Partitions the active objects of a list into maps. Objects with a null
	 * {@code objectId} are placed in {@link Partition#rootOnly}; all others
	 * go into {@link Partition#withObject}. Returns {@code null} for a
	 * {@code null} list.
	 */
	public static Partition partition(List objects)
	{
		if (objects == null) return null;

		Partition output = new Partition();
		for (Cso cso : (List<Cso>)objects) {
			// Inactive objects are left out of both lists.
			if (! cso.active) continue; //	skip over non-active objects

			Map map = toMap(cso);

			if (cso.objectId != null) {
				output.withObject.add(map);
			} else {
				output.rootOnly.add(map);
			}
		}

		return output;
	}

	/**
	 * Holds the two lists of objects that make up a partition:
	 * root-only objects (no {@code objectId}) and root+object objects.
	 */
	public static class Partition
	{
		/** Objects with a rootId but no objectId. */
		public final List rootOnly;

		/** Objects with both a rootId and an objectId. */
		public final List withObject;

		public Partition()
		{
			this.rootOnly   = new ArrayList();
			this.withObject = new ArrayList();
		}
	}

	public static com.google.gson.Gson buildDatabase()
	{
		return (new com.google.gson.GsonBuilder()).serializeNulls().create();
	}

	// ==========================================================================
	// Inbound Map -> CSO
	// ==========================================================================

	private static Cso fromMap(Map map, String rootId, String objectId)
	{
		Cso obj = new Cso();
		obj.rootId   = rootId;
		obj.objectId = objectId;

		Object value;

		value = map.get("subObjectId");
		if (value instanceof String) obj.subObjectId = (String)value;

		value = map.get("csoType");
		if (value instanceof String) obj.csoType = (String)value;

		value = map.get("data");
		if (value instanceof Map) obj.data = (Map)value;

		obj.active           = true;
		obj.env              = CsoType.WIDGET.scope.value;
		// Every object comes back active, with the env of CsoType.WIDGET and the current time in
		// seconds. createdAt and updatedAt stay at their defaults.
		obj.clientUpdateDate = (new Date()).getTime() / 1000.0;

		return obj;
	}

	/**
	 * Converts a list of maps to {@link Cso} instances, injecting
	 * {@code rootId} and {@code objectId} which are not present in the map body.
	 */
	public static List fromMaps(List maps, String rootId, String objectId)
	{
		// rootId and objectId are the same for every object in the list. A null list throws
		// NullPointerException.
		List objects = new ArrayList();
		for (Map map : (List<Map>)maps) {
			objects.add(CsoMapper.fromMap(map, rootId, objectId));
		}

		return objects;
	}
}
