/* Stand-in for LibVLC's Media (see LibVLC.java): constructed and handed on, never played. */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public Media(LibVLC libVLC, Uri uri) {
    }
}
