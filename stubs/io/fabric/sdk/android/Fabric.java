// Stands in for the Fabric crash-reporting SDK: nothing is started or reported.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
