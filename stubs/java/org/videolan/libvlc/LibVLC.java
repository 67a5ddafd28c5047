/*
 * Stand-in for LibVLC (org.videolan.libvlc): the served AAR's native library cannot load on the JVM, and the
 * app only constructs LibVLC and Media, hands the Media on without playing it, and releases both.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
