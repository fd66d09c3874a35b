// Stand-in for Cloud Firestore's query (Firebase is not served by any registry here): filters,
// orders, cursors and limits run over the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps filters, orders, cursors and a limit in fresh copies, then runs them over the in-memory
 * documents of one collection.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private interface Filter {
        boolean matches(Map<String, Object> data);
    }

    final FirebaseFirestore db;
    final String path;
    private final List<Filter> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private Long limit;
    private Object[] start, end;
    private boolean startInclusive;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.filters.addAll(filters);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.limit = limit;
        query.start = start;
        query.end = end;
        query.startInclusive = startInclusive;
        return query;
    }

    private Query where(Filter filter) {
        Query query = copy();
        query.filters.add(filter);
        return query;
    }

    /** A null value matches only a field stored as an explicit null. */
    public Query whereEqualTo(String field, Object value) {
        Object wanted = FirebaseFirestore.normalize(java.util.Collections.singletonMap("v", value)).get("v");
        // The match uses Objects.equals, so a stored Long never equals a Double of the same value
        // here, unlike Firestore, which compares numbers by value.
        return where(data -> data.containsKey(field) && Objects.equals(data.get(field), wanted));
    }

    public Query whereArrayContains(String field, Object value) {
        // The value is compared without normalizing, so an Integer never matches a stored Long
        // here, unlike Firestore, which compares numbers by value.
        return where(data -> data.get(field) instanceof List && ((List<?>) data.get(field)).contains(value));
    }

    public Query whereArrayContainsAny(String field, List<?> values) {
        // An empty list simply matches nothing here, whereas Firestore throws for an empty list.
        return where(data -> {
            if (!(data.get(field) instanceof List)) return false;
            for (Object value : values) if (((List<?>) data.get(field)).contains(value)) return true;
            return false;
        });
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    /** Documents that lack the field are left out, as in Firestore. */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /**
     * Any count is kept here, including zero or a negative one, whereas Firestore throws for a
     * limit that is not positive.
     */
    public Query limit(long count) {
        Query query = copy();
        query.limit = count;
        return query;
    }

    public Query startAt(Object... values) {
        Query query = copy();
        query.start = values;
        query.startInclusive = true;
        return query;
    }

    public Query startAfter(Object... values) {
        Query query = copy();
        query.start = values;
        query.startInclusive = false;
        return query;
    }

    public Query endAt(Object... values) {
        Query query = copy();
        query.end = values;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** CACHE returns only the matches this process has already read or written. */
    public Task<QuerySnapshot> get(Source source) {
        return Tasks.forResult(run(source == Source.CACHE));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Listener registration = new Listener(listener);
        db.listeners.add(registration);
        registration.refresh();
        return registration;
    }

    QuerySnapshot run(boolean cacheOnly) {
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : db.documents.entrySet()) {
            String key = doc.getKey();
            if (!key.startsWith(path + "/") || key.indexOf('/', path.length() + 1) >= 0) continue;
            if (cacheOnly && !db.cached.contains(key)) continue;
            if (!matches(doc.getValue())) continue;
            rows.add(doc);
        }
        rows.sort((a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int c = compare(a.getValue().get(orderFields.get(i)), b.getValue().get(orderFields.get(i)));
                if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
            }
            return a.getKey().compareTo(b.getKey());
        });
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : rows) {
            if (start != null) {
                int c = compareToCursor(row.getValue(), start);
                if (c < 0 || (c == 0 && !startInclusive)) continue;
            }
            if (end != null && compareToCursor(row.getValue(), end) > 0) continue;
            if (limit != null && result.size() >= limit) break;
            db.cached.add(row.getKey());
            result.add(new QueryDocumentSnapshot(row.getKey(), new LinkedHashMap<>(row.getValue())));
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) if (!filter.matches(data)) return false;
        for (String field : orderFields) if (!data.containsKey(field)) return false;
        return true;
    }

    /** Compares a document with cursor values taken in the order of the orderBy fields. */
    private int compareToCursor(Map<String, Object> data, Object[] cursor) {
        // Cursor values beyond the number of orderBy fields are ignored here, whereas Firestore
        // throws when a cursor has more values than there are orderBy fields.
        for (int i = 0; i < cursor.length && i < orderFields.size(); i++) {
            Object wanted = FirebaseFirestore.normalize(java.util.Collections.singletonMap("v", cursor[i])).get("v");
            int c = compare(data.get(orderFields.get(i)), wanted);
            if (c != 0) return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
        }
        return 0;
    }

    /** Firestore's order of types: null, booleans, numbers, dates, strings, then the rest. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable<Object>) a).compareTo(b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    /** A snapshot listener: called on the main thread with the first result, then with each change. */
    class Listener implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private List<Object> last;

        Listener(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        @Override
        public void remove() {
            db.listeners.remove(this);
        }

        void refresh() {
            QuerySnapshot snapshot = run(false);
            List<Object> state = new ArrayList<>();
            for (QueryDocumentSnapshot doc : snapshot) {
                state.add(doc.getId());
                state.add(doc.getData());
            }
            if (state.equals(last)) return;
            last = state;
            db.main.post(() -> {
                if (db.listeners.contains(this)) listener.onEvent(snapshot, null);
            });
        }
    }
}
