// Stand-in for Firebase Firestore's Query (see FirebaseFirestore): equality filters, ordering and
// limits over the in-memory collection, read once or listened to.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> equalities;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> equalities,
          String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.equalities = equalities;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> filters = new ArrayList<>(equalities);
        filters.add(new Object[]{field, DocumentMapper.encode(value)});
        return new Query(firestore, collectionPath, filters, orderField, direction, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, collectionPath, equalities, field, direction, limit);
    }

    public Query limit(long limit) {
        return new Query(firestore, collectionPath, equalities, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        List<List<Object>> last = new ArrayList<>();
        return firestore.listen(() -> {
            QuerySnapshot snapshot = run();
            List<Object> seen = new ArrayList<>();
            for (QueryDocumentSnapshot document : snapshot) {
                seen.add(document.getReference().getPath());
                seen.add(document.getData());
            }
            // Like Firestore, a listener hears a result only when it differs from the last one.
            if (!last.isEmpty() && last.get(0).equals(seen)) return;
            last.clear();
            last.add(seen);
            listener.onEvent(snapshot, null);
        });
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.readCollection(collectionPath).entrySet()) {
            Map<String, Object> data = entry.getValue();
            boolean matching = orderField == null || DocumentMapper.field(data, orderField) != null;
            for (Object[] filter : equalities) {
                matching &= Objects.equals(DocumentMapper.field(data, (String) filter[0]), filter[1]);
            }
            if (matching) {
                matches.add(new QueryDocumentSnapshot(new DocumentReference(firestore, entry.getKey()), data));
            }
        }
        if (orderField != null) {
            matches.sort((a, b) -> {
                int order = DocumentMapper.compare(a.get(orderField), b.get(orderField));
                return direction == Direction.DESCENDING ? -order : order;
            });
        }
        // A limit of zero or less means no limit here, whereas Firestore's limit throws
        // IllegalArgumentException unless the value is positive.
        if (limit > 0 && matches.size() > limit) matches = new ArrayList<>(matches.subList(0, (int) limit));
        return new QuerySnapshot(matches);
    }
}
