/* Stand-in for LibVLC's Media (see LibVLC.java): constructed, handed on and released, never played. */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }

    public void release() {
    }
}
