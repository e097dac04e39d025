// Stands in for the Realm database: each store is a list of objects in process memory, one per name.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final String DEFAULT_NAME = "default.realm";
    private static final Map<String, Realm> STORES = new HashMap<>();

    final List<RealmObject> objects = new ArrayList<>();
    private List<RealmObject> beforeTransaction;

    private Realm() {
    }

    /** The store the app treats as persistent; here it lasts as long as the process. */
    public static Realm getDefaultInstance() {
        return store(DEFAULT_NAME);
    }

    /** One store per configuration name: the same name always answers the same store. */
    public static Realm getInstance(RealmConfiguration configuration) {
        return store(configuration.getRealmFileName());
    }

    private static synchronized Realm store(String name) {
        Realm realm = STORES.get(name);
        if (realm == null) {
            realm = new Realm();
            STORES.put(name, realm);
        }
        return realm;
    }

    /**
     * Writes apply at once here; a transaction keeps the stored objects as they were, so that
     * cancelTransaction can put them back. One write transaction at a time, as in Realm.
     */
    public void beginTransaction() {
        if (beforeTransaction != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        beforeTransaction = new ArrayList<>(objects);
    }

    public void commitTransaction() {
        beforeTransaction = null;
    }

    public void cancelTransaction() {
        objects.clear();
        objects.addAll(beforeTransaction);
        beforeTransaction = null;
    }

    public boolean isInTransaction() {
        return beforeTransaction != null;
    }

    /** The store outlives its instances here, so closing one frees nothing. */
    public void close() {
    }

    /** Makes an instance through the class's public no-argument constructor and keeps it. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getConstructor().newInstance();
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    public void deleteAll() {
        objects.clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }
}
