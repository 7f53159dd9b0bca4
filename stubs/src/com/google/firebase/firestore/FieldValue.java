// Stand-in for Firebase Firestore's FieldValue (see FirebaseFirestore): array union and removal,
// applied when the field is written.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has only array union and removal; Firestore's FieldValue also has delete,
 * serverTimestamp and increment.
 */
public class FieldValue {
    final boolean union;
    final List<Object> elements = new ArrayList<>();

    private FieldValue(boolean union, Object[] elements) {
        this.union = union;
        for (Object element : elements) this.elements.add(DocumentMapper.encode(element));
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(true, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(false, elements);
    }

    Object applyTo(Object current) {
        List<Object> result = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
        for (Object element : elements) {
            if (!union) result.removeIf(element::equals);
            else if (!result.contains(element)) result.add(element);
        }
        return result;
    }
}
