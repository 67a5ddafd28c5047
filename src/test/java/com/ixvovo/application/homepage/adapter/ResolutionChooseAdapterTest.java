/*
 * Tests that ResolutionChooseAdapter turns a list of camera resolutions into TextView rows. Each
 * row reads "W x H", rows keep the list's order, and the row matching the current config gets its
 * own text colour. After setmIsChange(false), the same row shows a named label instead of its
 * size.
 */
package com.ixvovo.application.homepage.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResolutionChooseAdapterTest {

    /**
     * Builds a resolution the way the device layer does, through its setters.
     */
    private static AOADeviceCameraResolution size(int width, int height) {
        AOADeviceCameraResolution resolution = new AOADeviceCameraResolution();
        resolution.SetWidth(width);
        resolution.SetHeight(height);
        return resolution;
    }

    @Test
    public void oneRowPerSizeInListOrderWithTheCurrentOneMarked() {
        ArrayList<AOADeviceCameraResolution> list = new ArrayList<>();
        list.add(size(1920, 1080));
        list.add(size(640, 480));
        list.add(size(1280, 720));
        AOADeviceCameraConfig current = new AOADeviceCameraConfig();
        current.SetWidth(640);
        current.SetHeight(480);
        ResolutionChooseAdapter adapter = new ResolutionChooseAdapter(RuntimeEnvironment.getApplication(), current, list);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] labels = new String[3];
        int[] colours = new int[3];
        // Passing a null convertView makes the adapter build a new row on each call, so every
        // label and colour is read fresh. getItem must return the same list object at each index.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, parent);
            labels[i] = row.getText().toString();
            colours[i] = row.getCurrentTextColor();
            assertEquals(list.get(i), adapter.getItem(i));
        }
        assertEquals("[1920 x 1080, 640 x 480, 1280 x 720]", java.util.Arrays.toString(labels));
        // Only index 1 (640 x 480) matches the current config. Its colour must differ, while the
        // other two rows share a colour.
        assertNotEquals(colours[0], colours[1]);
        assertEquals(colours[0], colours[2]);

        adapter.setmIsChange(false);
        // With the flag cleared, the 1280 x 720 row at index 2 shows "720P" instead of its size.
        assertEquals("720P", ((TextView) adapter.getView(2, null, parent)).getText().toString());
    }
}
