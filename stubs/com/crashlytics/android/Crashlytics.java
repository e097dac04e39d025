// Stands in for the Crashlytics crash reporter, which Fabric.with is given and never starts here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
