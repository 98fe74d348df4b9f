// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions on the stored fields of one model class, checked against the objects in the store
 * when findAll, findFirst or count runs. Conditions in a row must all hold; or() starts another
 * row, and an object matches when any row holds (so AND binds tighter than OR).
 */
public class RealmQuery<E extends RealmModel> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final RealmStore.ModelInfo info;
    private final List<List<Predicate<Object>>> rows = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(RealmStore store, Class<E> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("A class must be provided.");
        }
        this.store = store;
        this.clazz = clazz;
        this.info = RealmStore.ModelInfo.of(clazz);
        rows.add(new ArrayList<>());
    }

    /**
     * Objects whose String field equals the value exactly (null matches null).
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = stringField(fieldName);
        return add(object -> Objects.equals(info.get(object, field), value));
    }

    /**
     * Objects whose whole-number field (long, int, short, byte or their boxes) equals the value
     * (null matches only a null box).
     */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        Field field = info.field(fieldName);
        Class<?> type = field.getType();
        if (type != long.class && type != Long.class && type != int.class && type != Integer.class
                && type != short.class && type != Short.class && type != byte.class && type != Byte.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " is not a whole number: " + type.getSimpleName());
        }
        return add(object -> {
            Object stored = info.get(object, field);
            if (value == null || stored == null) {
                return value == stored;
            }
            return ((Number) stored).longValue() == value;
        });
    }

    /**
     * Objects whose String field equals one of the values, compared as the casing says.
     */
    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        Field field = stringField(fieldName);
        String[] candidates = values.clone();
        boolean ignoreCase = casing == Case.INSENSITIVE;
        return add(object -> {
            String stored = (String) info.get(object, field);
            for (String candidate : candidates) {
                if (sameString(stored, candidate, ignoreCase)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean sameString(String stored, String candidate, boolean ignoreCase) {
        if (stored == null || candidate == null) {
            return stored == candidate;
        }
        return ignoreCase ? stored.equalsIgnoreCase(candidate) : stored.equals(candidate);
    }

    public RealmQuery<E> or() {
        if (rows.get(rows.size() - 1).isEmpty()) {
            throw new IllegalStateException("Missing left-hand side of OR");
        }
        rows.add(new ArrayList<>());
        return this;
    }

    /**
     * Orders the results by the field; nulls come first when ascending. A later sort call orders
     * the objects that this one finds equal.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = info.field(fieldName);
        Class<?> type = field.getType();
        if (!type.isPrimitive() && !Comparable.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " cannot be sorted: " + type.getSimpleName());
        }
        Comparator<Object> byField = (a, b) -> compareValues(info.get(a, field), info.get(b, field));
        if (sortOrder == Sort.DESCENDING) {
            byField = byField.reversed();
        }
        order = order == null ? byField : order.thenComparing(byField);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, matches());
    }

    /**
     * The first match in the query's order, or null when nothing matches.
     */
    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return matches().size();
    }

    private List<E> matches() {
        if (rows.size() > 1 && rows.get(rows.size() - 1).isEmpty()) {
            throw new IllegalStateException("Missing right-hand side of OR");
        }
        List<E> found = new ArrayList<>();
        for (E object : store.objects(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    private boolean matches(Object object) {
        for (List<Predicate<Object>> row : rows) {
            boolean all = true;
            for (Predicate<Object> condition : row) {
                if (!condition.test(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        rows.get(rows.size() - 1).add(condition);
        return this;
    }

    private Field stringField(String fieldName) {
        Field field = info.field(fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " is not a String: " + field.getType().getSimpleName());
        }
        return field;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
