/* Stand-in for libVLC's LibVLC (org.videolan.android:libvlc-all): its native libraries are built for Android and can't load on the JVM. */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public LibVLC(Context context) {
    }

    /**
     * This frees nothing, unlike libVLC's release.
     */
    public void release() {
    }
}
