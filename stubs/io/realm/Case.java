// Stands in for the Realm database's case option of string conditions.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
