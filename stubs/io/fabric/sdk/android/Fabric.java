package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (io.fabric.sdk.android, a crash reporting service that is not served here):
 * with() only takes the kits; nothing is started and nothing is sent.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
