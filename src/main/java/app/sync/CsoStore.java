package app.sync;

import com.dalnotix.s9object.Cso;

import graph.ArrayWriter;
import graph.GraphCursor;
import graph.GraphDatabase;
import graph.GraphListener;
import graph.GraphNode;
import graph.KeyPath;
import graph.Query;
import graph.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CSO store backed by a GraphDatabase.
 *
 * <p>CSOs are kept in the "objects" node of the global state node. The tree
 * structure mirrors the CSO identity hierarchy:
 * <pre>
 *   globalState
 *     "objects"             → stateRoot
 *       {rootId}            → object containing all objectIds under a root
 *         {objectId}        → object containing all subObjectIds under an objectId
 *           {subObjectId}   → the CSO fields object itself
 * </pre>
 * A null objectId or subObjectId maps to "__empty_id__".
 *
 * <p>CSOs can also be staged in the "objectsAwaitingMerge" list of the global
 * state node and written into the tree later.
 */
public class CsoStore
{
	/** Type this store is responsible for. */
	private final CsoType identity;

	private final GraphDatabase database;

	/** Shared root state node (also holds "objectsAwaitingMerge"). */
	private final GraphNode globalState;

	/**
	 * The "objects" subtree within globalState. Holds the hierarchical
	 * rootId → objectId → subObjectId tree.
	 */
	private GraphNode stateRoot;

	/**
	 * Batches of objects currently being written to the database. These are
	 * layered on top of committed database contents when reading, so callers
	 * see the effectively-current state even mid-merge.
	 */
	private final List activeMerges;

	/**
	 * Reads and writes of activeMerges must hold its lock, because StagedMerge registers and
	 * unregisters batches from listener callbacks.
	 */
	public CsoStore(CsoType ident, GraphDatabase db, GraphNode state)
	{
		identity = ident;
		database = db;
		globalState = state;

		// Ensure the "objects" subtree exists.
		db.execute(new GraphListener()
		{
			@Override
			public void run(GraphDatabase db, GraphDatabase.Editor editor)
			{
				GraphNode objects = (GraphNode)globalState.getValue(
					db.findSymbol("objects"), GraphNode.class);
				if (objects == null) {
					objects = editor.newObject();
					globalState.setValue(
						editor, editor.getOrCreateSymbol("objects"), objects);
				}
			}
		});

		// This is read only after execute, so it depends on the "objects" node created above
		// already being present.
		stateRoot = (GraphNode)state.getValue(
			db.findSymbol("objects"), GraphNode.class);

		activeMerges = new ArrayList();
	}

	// ==========================================================================
	// Serialization helpers
	// ==========================================================================

	private Cso readCso(GraphNode node)
	{
		// csoType and env come from this store's identity, not from the node; writeCsoFields never
		// stores them. Fields that are missing or of the wrong type keep the Cso defaults.
		Cso cso = new Cso();
		Map map = node.toMap();
		Object value;

		value = map.get("s9id");
		if (value instanceof String) cso.s9id = (String)value;

		cso.csoType = identity.typeName;
		cso.env     = identity.scope.value;

		value = map.get("active");
		if (value instanceof Boolean) cso.active = (Boolean)value;

		value = map.get("rootId");
		if (value instanceof String) cso.rootId = (String)value;

		value = map.get("objectId");
		if (value instanceof String) cso.objectId = (String)value;

		value = map.get("subObjectId");
		if (value instanceof String) cso.subObjectId = (String)value;

		value = map.get("clientUpdateDate");
		if (value instanceof Number) cso.clientUpdateDate = ((Number)value).doubleValue();

		value = map.get("createdAt");
		if (value instanceof Number) cso.createdAt = ((Number)value).doubleValue();

		value = map.get("updatedAt");
		if (value instanceof Number) cso.updatedAt = ((Number)value).doubleValue();

		value = map.get("data");
		if (value instanceof Map) cso.data = (Map)value;

		return cso;
	}

	private static void writeCsoFields(Cso cso, GraphDatabase.Editor editor, GraphNode node)
	{
		// A null objectId or subObjectId is left out rather than written, so readCso gives null
		// back for it. rootId is always written, even when null.
		if (cso.s9id != null)
			node.setValue(editor, editor.getOrCreateSymbol("s9id"), cso.s9id);
		node.setValue(editor, editor.getOrCreateSymbol("active"),           cso.active);
		node.setValue(editor, editor.getOrCreateSymbol("rootId"),           cso.rootId);
		if (cso.objectId != null)
			node.setValue(editor, editor.getOrCreateSymbol("objectId"),     cso.objectId);
		if (cso.subObjectId != null)
			node.setValue(editor, editor.getOrCreateSymbol("subObjectId"),  cso.subObjectId);
		node.setValue(editor, editor.getOrCreateSymbol("clientUpdateDate"), cso.clientUpdateDate);
		node.setValue(editor, editor.getOrCreateSymbol("createdAt"),        cso.createdAt);
		node.setValue(editor, editor.getOrCreateSymbol("updatedAt"),        cso.updatedAt);

		// The data node is always freshly built, so no keys from an earlier data map survive.
		if (cso.data != null) {
			GraphNode dataNode = editor.newObject();
			node.setValue(editor, editor.getOrCreateSymbol("data"), dataNode);
			writeMap(dataNode, editor, cso.data);
		}
	}

	/**
	 * Integral numbers are stored as longs. For example 3.0 is stored as 3 and 3.5 is stored
	 * unchanged. NaN and values outside the long range fail the equality test and are stored
	 * unchanged. A null element is written as Singleton.INSTANCE, so the slot stays in the array.
	 */
	private static void writeList(GraphNode list, GraphDatabase.Editor editor, List src)
	{
		ArrayWriter out = list.asArray();
		out.writeLength(editor);
		for (Object value : src) {
			if (value instanceof Map || value instanceof List) {
				GraphNode sub = editor.newObject();
				if (value instanceof Map) {
					writeMap(sub, editor, (Map)value);
				} else {
					writeList(sub, editor, (List)value);
				}
				out.append(editor, sub);
			} else if (value instanceof Number) {
				Number n = (Number)value;
				if (n.doubleValue() == n.longValue()) {
					out.append(editor, n.longValue());
				} else {
					out.append(editor, value);
				}
			} else if (value != null) {
				out.append(editor, value);
			} else {
				out.append(editor, Singleton.INSTANCE);
			}
		}
	}

	/**
	 * Keys must be Strings, otherwise the cast throws ClassCastException. Values are encoded the
	 * same way as in writeList, and a null value writes Singleton.INSTANCE so the key is still
	 * present.
	 */
	private static void writeMap(GraphNode map, GraphDatabase.Editor editor, Map src)
	{
		for (Object key : src.keySet()) {
			String name = (String)key;
			Object value = src.get(key);
			if (value instanceof Map || value instanceof List) {
				GraphNode sub = editor.newObject();
				if (value instanceof Map) {
					writeMap(sub, editor, (Map)value);
				} else {
					writeList(sub, editor, (List)value);
				}
				map.setNamedField(editor, name, sub);
			} else if (value instanceof Number) {
				Number n = (Number)value;
				if (n.doubleValue() == n.longValue()) {
					map.setNamedField(editor, name, n.longValue());
				} else {
					map.setNamedField(editor, name, value);
				}
			} else if (value != null) {
				map.setNamedField(editor, name, value);
			} else {
				map.setNamedField(editor, name, Singleton.INSTANCE);
			}
		}
	}

	/**
	 * Writes a single CSO to the tree:
	 * <pre>
	 *   stateRoot/{rootId}/{objectId}/{subObjectId} → CSO fields
	 * </pre>
	 * Creates intermediate nodes as needed.
	 */
	void writeObject(GraphDatabase.Editor editor, Cso cso)
	{
		GraphNode roots = stateRoot;
		GraphNode rootNode = (GraphNode)roots.getByName(cso.rootId, GraphNode.class);
		if (rootNode == null) {
			rootNode = editor.newObject();
			roots.setNamedField(editor, cso.rootId, rootNode);
		}

		String objectIdKey = (cso.objectId != null) ? cso.objectId : "__empty_id__";
		GraphNode objectNode = (GraphNode)rootNode.getByName(objectIdKey, GraphNode.class);
		if (objectNode == null) {
			objectNode = editor.newObject();
			rootNode.setNamedField(editor, objectIdKey, objectNode);
		}

		String subObjectIdKey = (cso.subObjectId != null) ? cso.subObjectId : "__empty_id__";
		// A new node always replaces whatever sat at this path. Fields left out by writeCsoFields
		// are therefore gone, not kept from the old node.
		GraphNode csoNode = editor.newObject();
		objectNode.setNamedField(editor, subObjectIdKey, csoNode);
		writeCsoFields(cso, editor, csoNode);
	}

	public CsoType getIdentity()
	{
		return identity;
	}

	/**
	 * Writes the given CSOs into the tree in a background transaction. While
	 * the transaction is pending they are visible to {@link #getObjects}.
	 */
	public void enqueueMerge(List csos)
	{
		// A null or empty list returns before a StagedMerge exists, so nothing is registered in
		// activeMerges.
		if (csos == null || csos.size() == 0) return;
		database.submit(new StagedMerge(csos));
	}

	/** Appends the given CSOs to the "objectsAwaitingMerge" list. */
	void stageAwaitingMerge(Collection csos)
	{
		if (csos == null || csos.size() == 0) return;

		database.submit(new GraphListener()
		{
			@Override
			public void run(GraphDatabase db, GraphDatabase.Editor editor)
			{
				GraphNode list = (GraphNode)globalState.getValue(
					db.findSymbol("objectsAwaitingMerge"), GraphNode.class);
				if (list == null) {
					list = editor.newObject();
					globalState.setValue(
						editor, editor.getOrCreateSymbol("objectsAwaitingMerge"), list);
				}

				// Entries are appended after any already staged, and each CSO is copied into its
				// own new node.
				ArrayWriter out = (ArrayWriter)list.asArray();
				List encoded = new ArrayList();
				for (Cso cso : (Collection<Cso>)csos) {
					GraphNode node = editor.newObject();
					writeCsoFields(cso, editor, node);
					encoded.add(node);
				}

				out.appendAll(editor, encoded.toArray(new GraphNode[0]));
			}
		});
	}

	/** Returns all CSO leaf nodes no matter what the parent is. */
	Query getRootQuery()
	{
		// Each flatten steps one level down: rootId nodes, then objectId nodes, which yields the
		// subObjectId leaves.
		return Query.flatten(Query.flatten(stateRoot.selectValues()));
	}

	/** Returns all objects that do not have a createdAt date yet */
	Query zeroCreatedAtQuery()
	{
		return Query.where(getRootQuery(),
			database.findSymbol("createdAt"), GraphNode.Operator.EQ, 0);
	}

	// ==========================================================================
	// Transaction helpers
	// ==========================================================================

	void commitThen(Runnable callback)
	{
		database.submit(new GraphListener()
		{
			public void run(GraphDatabase db, GraphDatabase.Editor editor)
			{
				// Callback runs after the compaction transaction whether it commits or fails, and
				// a null callback is allowed.
				editor.compact();
			}

			public void onSuccess()
			{
				if (callback != null) callback.run();
			}

			public void onFailure(Exception ex)
			{
				if (callback != null) callback.run();
			}
		});
	}

	void applyAwaitingMerges(RootFilter exclude)
	{
		database.submit(new GraphListener()
		{
			@Override
			public void run(GraphDatabase db, GraphDatabase.Editor editor)
			{
				GraphNode staged = (GraphNode)globalState.getValue(
					db.findSymbol("objectsAwaitingMerge"), GraphNode.class);
				if (staged != null) {
					ArrayWriter out = staged.asArray();
					// Entries run in list order, so a later entry for the same path replaces an
					// earlier one.
					for (int i = 0; i < out.size(); i++) {
						Cso cso = readCso((GraphNode)out.getElement(i, GraphNode.class));
						// An excluded entry is dropped, not kept: the whole staged list is
						// replaced below regardless.
						if (exclude != null && exclude.matches(cso.rootId, cso.objectId, cso.subObjectId))
							continue;
						writeObject(editor, cso);
					}
				}

				//	replace the staged list with an empty one
				staged = editor.newObject();
				globalState.setValue(
					editor, editor.getOrCreateSymbol("objectsAwaitingMerge"), staged);
			}
		});
	}

	// ==========================================================================
	// Dirty-checking
	// ==========================================================================

	/**
	 * Returns the subset of the given CSO list whose {@code clientUpdateDate}
	 * is newer than what is currently stored locally, or which is not stored
	 * locally at all.
	 */
	Set selectOutdated(Collection csos)
	{
		Set outdated = new HashSet();

		for (Cso cso : (Collection<Cso>)csos) {
			// This is thrown explicitly, so it fires even when Java assertions are disabled.
			if (cso.rootId == null) {
				throw new AssertionError("List contains CSO without rootId");
			}

			KeyPath path = new KeyPath();
			path.addName(cso.rootId);
			path.addName((cso.objectId != null) ? cso.objectId : "__empty_id__");
			path.addName((cso.subObjectId != null) ? cso.subObjectId : "__empty_id__");
			path.addKey(database.findSymbol("clientUpdateDate"));

			// Only the committed tree is checked. Pending StagedMerge batches and the awaiting
			// list are not consulted.
			Number localDate = (Number)stateRoot.getByPath(path, Number.class);
			if (localDate == null) {
				//	we don't have this object at all
				outdated.add(cso);
			} else if (localDate.doubleValue() < cso.clientUpdateDate) {
				outdated.add(cso);
			}
		}

		return outdated;
	}

	// ==========================================================================
	// Timestamp queries
	// ==========================================================================

	/**
	 * Returns the maximum {@code updatedAt} value across all committed objects,
	 * or 0 if the query cannot be built.
	 */
	double getLatestUpdate()
	{
		Query q = Query.aggregate("max", 3, database.findSymbol("updatedAt"), getRootQuery());
		// With no query this returns 0, which callers cannot tell apart from a real maximum of 0.
		if (q == null) return 0;
		return database.queryDouble(q);
	}

	// ==========================================================================
	// Sync cursor
	// ==========================================================================

	CsoCursor openCursor()
	{
		// The cursor sees only nodes whose createdAt is 0. touchAwaitingObject puts a node back
		// into this set, and markCurrentDeleted takes it out.
		return new CsoCursor(zeroCreatedAtQuery());
	}

	/**
	 * Returns {@code true} if any objects are currently staged in the
	 * {@code objectsAwaitingMerge} list.
	 */
	boolean hasAwaitingMerges()
	{
		GraphNode list = (GraphNode)globalState.getValue(
			database.findSymbol("objectsAwaitingMerge"), GraphNode.class);
		return (list != null && list.asArray().size() > 0);
	}

	// ==========================================================================
	// Object management
	// ==========================================================================

	public void touchAwaitingObject(final String rootId, final String objectId, final String subObjectId)
	{
		database.submit(new GraphListener()
		{
			public void run(GraphDatabase db, GraphDatabase.Editor editor)
			{
				//	if the object is not found there is nothing to do
				KeyPath path = new KeyPath();
				path.addName(rootId);
				path.addName((objectId != null) ? objectId : "__empty_id__");
				path.addName((subObjectId != null) ? subObjectId : "__empty_id__");

				GraphNode cso = (GraphNode)stateRoot.getByPath(path, GraphNode.class);
				if (cso == null) return;

				//	set the client update date to the current time and clear the creation date
				double currentTime = (new Date()).getTime() / 1000.0;
				cso.setValue(editor, editor.getOrCreateSymbol("clientUpdateDate"), currentTime);
				// Resetting createdAt to 0 makes zeroCreatedAtQuery match this node again.
				cso.setValue(editor, editor.getOrCreateSymbol("createdAt"), 0.0);
			}
		});
	}

	/**
	 * Returns {@code true} if a CSO with the given {@code subObjectId} is
	 * currently staged in the {@code objectsAwaitingMerge} list.
	 */
	boolean hasAwaitingSubObject(String subObjectId)
	{
		GraphNode list = (GraphNode)globalState.getValue(
			database.findSymbol("objectsAwaitingMerge"), GraphNode.class);
		if (list == null) return false;

		Query q = Query.where(list.selectValues(),
			database.findSymbol("subObjectId"), GraphNode.Operator.EQ, subObjectId);
		GraphCursor cursor = new GraphCursor(q);
		boolean awaiting = cursor.getCount() > 0;
		cursor.close();
		return awaiting;
	}

	/**
	 * Returns all CSOs with the given {@code rootId} and {@code objectId},
	 * layering any in-flight merges on top of committed database contents so
	 * callers always see the effectively-current state.
	 */
	public List getObjects(String rootId, String objectId)
	{
		if (rootId == null)
			throw new AssertionError("rootId must not be null");
		if (objectId == null)
			throw new AssertionError("objectId must not be null -- use retrieveGlobalStateObject() if that's your intention");

		List result = new ArrayList();

		//	grab any in-flight merges
		List merges = null;
		synchronized (activeMerges) {
			// Copied under the lock, so the merges are iterated below without holding it.
			merges = new ArrayList(activeMerges);
		}

		KeyPath path = new KeyPath(rootId).addName(objectId);
		GraphNode node = (GraphNode)stateRoot.getByPath(path, GraphNode.class);
		if (node != null) {
			Query q = node.selectValues();
			if (q != null) {
				GraphCursor cursor = new GraphCursor(q);
				for (int i = 0, limit = cursor.getCount(); i < limit; i++) {
					result.add(readCso((GraphNode)cursor.readAs(i, GraphNode.class)));
				}
				cursor.close();
			}
		}

		//	fold in active merges so that callers see effectively-current state
		CsoIndex current = new CsoIndex();
		current.addAll(result);
		for (CsoIndex merge : (List<CsoIndex>)merges) {
			merge.copyInto(rootId, objectId, current);
		}

		// Order follows HashMap iteration and is not stable.
		return current.toList();
	}

	/**
	 * Returns the first CSO with the given {@code rootId} stored under the
	 * empty object ID, or {@code null} if none exists.
	 */
	public Cso getFirstObject(String rootId)
	{
		// A null objectId is stored under "__empty_id__", so this asks for exactly those CSOs.
		// With several present, which one comes first is not defined.
		List objects = getObjects(rootId, "__empty_id__");
		return (objects != null && objects.size() > 0) ? (Cso)objects.get(0) : null;
	}

	/**
	 * Submits a database write listener that invokes {@code callback} when the
	 * transaction finishes, regardless of success or failure.
	 */
	void runOnFinish(final Runnable callback)
	{
		// Callback must not be null; it runs on commit and on error alike.
		database.submit(new GraphListener()
		{
			public void run(GraphDatabase db, GraphDatabase.Editor editor) {}

			public void onSuccess()
			{
				callback.run();
			}

			public void onFailure(Exception ex)
			{
				//	failures are treated the same as a commit
				callback.run();
			}
		});
	}

	/**
	 * Allows callers to selectively exclude objects from being written back
	 * when applying awaiting merges.
	 */
	public interface RootFilter
	{
		/** Return {@code true} to exclude this object from being written. */
		boolean matches(String rootId, String objectId, String subObjectId);
	}

	// ==========================================================================
	// CSO index used for merge staging
	// ==========================================================================

	/**
	 * A three-level hash map (rootId → objectId → subObjectId → Cso) used to
	 * hold CSOs in memory before they are committed to the database, and to
	 * layer pending changes on top of committed state for live reads.
	 */
	class CsoIndex
	{
		private final Map entries;

		CsoIndex()
		{
			this.entries = new HashMap();
		}

		/**
		 * Every CSO must carry this store's csoType and env and a rootId. A null objectId is
		 * allowed only with a null subObjectId. A second CSO at the same path replaces the first.
		 */
		void add(Cso entry)
		{
			if (entry.csoType == null)
				throw new AssertionError("CSO must have csoType");
			if (! identity.typeName.equals(entry.csoType))
				throw new AssertionError("CSO type mismatch");
			if (entry.env == null || ! entry.env.equals(identity.scope.value))
				throw new AssertionError("CSO does not have correct env");
			if (entry.rootId == null)
				throw new AssertionError("CSO does not have rootId");
			if (entry.objectId == null && entry.subObjectId != null)
				throw new AssertionError("CSO with null objectId must not have non-null subObjectIds");

			String rootKey   = entry.rootId;
			String objectKey = (entry.objectId    != null) ? entry.objectId    : "__empty_id__";
			String subKey    = (entry.subObjectId != null) ? entry.subObjectId : "__empty_id__";

			Map objectMap = (Map)entries.get(rootKey);
			if (objectMap == null) {
				objectMap = new HashMap();
				entries.put(entry.rootId, objectMap);
			}

			Map subMap = (Map)objectMap.get(objectKey);
			if (subMap == null) {
				subMap = new HashMap();
				objectMap.put(objectKey, subMap);
			}

			subMap.put(subKey, entry);
		}

		void addAll(Collection csos)
		{
			for (Cso cso : (Collection<Cso>)csos) {
				add(cso);
			}
		}

		List toList()
		{
			List list = new ArrayList();
			Iterator objects = entries.values().iterator();
			while (objects.hasNext()) {
				for (Map subObjects : (Collection<Map>)((Map)objects.next()).values()) {
					list.addAll(subObjects.values());
				}
			}

			return list;
		}

		void copyInto(String rootId, String objectId, CsoIndex out)
		{
			if (rootId == null)
				throw new AssertionError("rootId must not be null");
			if (objectId == null)
				throw new AssertionError("objectId must not be null");

			// objectId is used as the raw key, so CSOs stored with a null objectId need
			// "__empty_id__" here.
			Map objectMap = (Map)entries.get(rootId);
			if (objectMap == null) return;
			Map csoMap = (Map)objectMap.get(objectId);
			if (csoMap == null) return;
			out.addAll(csoMap.values());
		}
	}

	// ==========================================================================
	// CsoCursor
	// ==========================================================================

	/**
	 * Iterates over the results of a query, reading each node as a CSO.
	 */
	public class CsoCursor
	{
		private final GraphCursor results;
		private GraphNode current;
		private Cso currentCso;
		private int index;

		CsoCursor(Query q)
		{
			this.results = new GraphCursor(q);
		}

		public Cso getCso()
		{
			// The loaded CSO is cached until moveNext. Past the end this returns null.
			if (currentCso != null) return currentCso;

			if (index < results.getCount()) {
				current = (GraphNode)results.readAs(index, GraphNode.class);
				currentCso = readCso(current);
			}

			return currentCso;
		}

		public boolean moveNext()
		{
			current = null;
			currentCso = null;
			if (index >= results.getCount()) return false;
			return ++index < results.getCount();
		}

		/**
		 * Updates the {@code s9id} (if not null) and {@code createdAt} fields
		 * of the current node in a new transaction.
		 */
		public void setCurrentValues(final String s9id, final double createdAt)
		{
			// Does nothing unless getCso has loaded a node since the last moveNext.
			if (current == null) return;

			// Captured now so a later moveNext cannot change which node the pending write targets.
			final GraphNode node = this.current;
			database.submit(new GraphListener()
			{
				public void run(GraphDatabase db, GraphDatabase.Editor editor)
				{
					if (s9id != null) {
						node.setValue(editor, editor.getOrCreateSymbol("s9id"), s9id);
					}
					node.setValue(editor, editor.getOrCreateSymbol("createdAt"), createdAt);
				}
			});
		}

		public void markCurrentDeleted()
		{
			// A createdAt of 1.0 takes the node out of zeroCreatedAtQuery.
			setCurrentValues(null, 1.0);
		}
	}

	// ==========================================================================
	// StagedMerge
	// ==========================================================================

	/**
	 * A pending batch of CSOs being applied to the database in the background.
	 * Registered in {@link #activeMerges} before the write listener is
	 * submitted so that concurrent reads layer the data in; unregistered after
	 * the write commits or fails.
	 */
	class StagedMerge extends GraphListener
	{
		private final CsoIndex pending;

		StagedMerge(List csos)
		{
			// If addAll throws on an invalid CSO, the batch is never added to activeMerges.
			synchronized (activeMerges) {
				this.pending = new CsoIndex();
				this.pending.addAll(csos);
				activeMerges.add(this.pending);
			}
		}

		private void unregister()
		{
			synchronized (activeMerges) {
				activeMerges.remove(pending);
			}
		}

		@Override
		public void run(GraphDatabase db, GraphDatabase.Editor editor)
		{
			for (Cso cso : (List<Cso>)pending.toList()) {
				writeObject(editor, cso);
			}
		}

		@Override
		public void onSuccess()
		{
			// Removed on commit and on error alike, so a failed batch stops being layered into
			// getObjects.
			unregister();
		}

		@Override
		public void onFailure(Exception ex)
		{
			unregister();
		}
	}
}
