// Stands in for the Realm database's query: conditions on the objects' fields, read by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        conditions.add(new Condition(fieldName, value, true, casing));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Condition(fieldName, value, false, Case.SENSITIVE));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(new Condition(fieldName, value, false, Case.SENSITIVE));
        return this;
    }

    /** The results are live: each read runs the query again on the store as it is then. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    Realm getRealm() {
        return realm;
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.objects) {
            if (clazz.isInstance(object) && matchesAll(object)) {
                rows.add(clazz.cast(object));
            }
        }
        return rows;
    }

    private boolean matchesAll(Object object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Names are Java fields found by reflection up the class chain; a dotted path through a linked
     * object, which Realm accepts, finds no field here and throws.
     */
    private static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }

    private static class Condition {

        private final String fieldName;
        private final Object value;
        private final boolean contains;
        private final Case casing;

        Condition(String fieldName, Object value, boolean contains, Case casing) {
            this.fieldName = fieldName;
            this.value = value;
            this.contains = contains;
            this.casing = casing;
        }

        boolean matches(Object object) {
            Object actual = read(object, fieldName);
            if (value instanceof String && actual instanceof String) {
                String a = (String) actual;
                String v = (String) value;
                if (casing == Case.INSENSITIVE) {
                    a = a.toLowerCase(Locale.ROOT);
                    v = v.toLowerCase(Locale.ROOT);
                }
                return contains ? a.contains(v) : a.equals(v);
            }
            // A value of another type than the field's just fails to match here, where Realm
            // rejects such a query with an exception.
            return !contains && (value == null ? actual == null : value.equals(actual));
        }
    }
}
