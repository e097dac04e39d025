// Stands in for the Realm database's base class of stored model classes.
package io.realm;

public abstract class RealmObject {
}
