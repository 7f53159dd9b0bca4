/*
 * Keeps one CsoStore for each CsoType, each backed by a child node under a "csos" node of the
 * graph database root. open must be called once, before getStores, getStoreFor or close. It runs a
 * transaction that creates any missing nodes and a version field. It then checks the version and
 * that every type name appears as a key. close submits an empty job whose success and failure
 * callbacks both run the completion.
 */
package com.dalnotix.android.cso;

import graph.GraphDatabase;
import graph.GraphListener;
import graph.GraphNode;
import graph.KeyIterable;
import app.sync.CsoStore;
import app.sync.CsoType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CsoStoreManager {
	
	/**
	 * Maps each CsoType to its CsoStore; null until open runs, so getStores and getStoreFor need
	 * open first.
	 */
	private Map storesByType;
	private GraphNode rootMap;
	private GraphDatabase store;
	
	public Collection getStores() {
		return storesByType.values();
	}

	public CsoStore getStoreFor(final CsoType type) {
		return (CsoStore)storesByType.get(type);
	}
	
	public void open(final GraphDatabase database) {
		try {
			// A second call fails, and the AssertionError passes through the catch and rethrow
			// unchanged.
			if (store != null) {
				throw new AssertionError("CsoStoreManager already opened");
			}
			this.store = database;
			
			this.storesByType = new HashMap();
			
			store.execute(new GraphListener() {
				@Override
				public void run(GraphDatabase database, GraphDatabase.Editor editor) {
					rootMap = database.getRootObject().getValue(database.findSymbol("csos"), GraphNode.class);
					
					if (rootMap == null) {
						GraphNode newMap = editor.newObject();
						database.getRootObject().setValue(editor, editor.getOrCreateSymbol("csos"), newMap);
						
						rootMap = newMap;
					}
					
					Object versionNumber = rootMap.getValue(editor.getOrCreateSymbol("csoStoreManagerVersion"), Number.class);
					if (!(versionNumber instanceof Number)) {
						// 1 << 16 is 65536, the lowest version the check after the transaction
						// accepts.
						rootMap.setValue(editor, editor.getOrCreateSymbol("csoStoreManagerVersion"), 1 << 16);
					}
					
					
					for (CsoType type : CsoType.values()) {
						String typeId = type.typeName;
						GraphNode graphObject = rootMap.getByName(typeId, GraphNode.class);
						if (graphObject != null) {
							// Use existing storage
							storesByType.put(type, new CsoStore(type, store, graphObject));
						} else {
							GraphNode newMap = editor.newObject();
							rootMap.setNamedField(editor, typeId, newMap);
							storesByType.put(type, new CsoStore(type, store, newMap));
						}
					}
				}
			});
			
			// The checks below read rootMap, which is assigned inside the listener, so they rely
			// on execute having run it by now.
			Object versionNumber = rootMap.getValue(database.findSymbol("csoStoreManagerVersion"), Number.class);
			if (!(versionNumber instanceof Number)) {
				throw new CsoStoreManagerException("CSO store missing version; database corrupt");
			} else if (((Number)versionNumber).intValue() < (1 << 16)) {
				throw new CsoStoreManagerException("Unsupported CSO store version");
			}
			
			// Start with every type name and remove each one found as a key; any name left means
			// that type has no backing node.
			Set unrepresentedTypes = new HashSet();
			for (CsoType type: CsoType.values()) {
				unrepresentedTypes.add(type.typeName);
			}
			
			KeyIterable keyIterator = rootMap.keyIterator();
			for (int i = 0, length = keyIterator.size(); i < length; i++) {
				unrepresentedTypes.remove(keyIterator.keyAt(i));
			}
			keyIterator.close();
			
			if (!unrepresentedTypes.isEmpty()) {
				throw new CsoStoreManagerException("CSO store missing backing object for supported types: " +
						unrepresentedTypes + "; database corrupt");
			}
		} catch (Throwable thrown) {
			// rethrow throws by itself, so this throw never completes; it lets the checked
			// CsoStoreManagerException escape without a throws clause.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * store is null unless open was called first.
	 */
	public void close(final Runnable completion) {
		store.submit(new GraphListener() {
			@Override
			public void onFailure(Exception exception) {
				completion.run();
			}
			
			@Override
			public void onSuccess() {
				completion.run();
			}
			
			@Override
			public void run(GraphDatabase database, GraphDatabase.Editor editor) {
			}
		});
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates as it is.
		throw (T) thrown;
	}
	
	public static class CsoStoreManagerException extends Exception {
		public CsoStoreManagerException(String string) {
			super(string);
		}
	}
}
