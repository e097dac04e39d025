// Stands in for the Realm database's query results: a live list over the store.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.run().get(index);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return query.run().toArray(array);
    }

    /** Removes the matched objects from the store; true when there were any. */
    public boolean deleteAllFromRealm() {
        List<E> rows = query.run();
        query.getRealm().objects.removeAll(rows);
        return !rows.isEmpty();
    }
}
