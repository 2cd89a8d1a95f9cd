/*
 * A freshly started MainActivity must show three tabs titled Play, Configure and Load, in the
 * pager's page order. With nothing saved, the Play page's show name must read "No Shows".
 */
package com.example.onebuttonplayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithThreeTabsAndNoShows() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling lets the pager attach the Play fragment before its view is read.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Play", tabs.getTabAt(0).getText());
        assertEquals("Configure", tabs.getTabAt(1).getText());
        assertEquals("Load", tabs.getTabAt(2).getText());
        TextView showName = activity.getCurrentPlayFragment().getView().findViewById(R.id.showName);
        assertEquals("No Shows", showName.getText().toString());
    }
}
