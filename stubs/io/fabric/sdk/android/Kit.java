// Stands in for the Fabric crash-reporting SDK's base type of the services it starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
