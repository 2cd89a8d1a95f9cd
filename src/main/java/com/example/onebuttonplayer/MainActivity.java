/*
 * Hosts the Play, Configure and Load tabs in a ViewPager2 and owns the single ShowManager and
 * AudioPlayerManager that the fragments reach through its getters. On creation it loads the last
 * used show; media and headset key presses go to the PlayFragment; playback is paused in onPause
 * and every player is released in onDestroy.
 */
package com.example.onebuttonplayer;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MainActivity extends AppCompatActivity {
    private ShowManager showManager;
    private AudioPlayerManager audioPlayerManager;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * The order matches the pager positions; position 0 is Play, which getCurrentPlayFragment and
     * LoadFragment both depend on.
     */
    private final String[] tabTitles = {"Play", "Configure", "Load"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize managers
        showManager = new ShowManager(this);
        audioPlayerManager = new AudioPlayerManager(this);

        setupViewPager();
        initApp();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        MainPagerAdapter adapter = new MainPagerAdapter(this);
        viewPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, viewPager,
            (tab, position) -> tab.setText(tabTitles[position])
        ).attach();
    }

    private void initApp() {
        // Load last used show
        showManager.loadLastShow();

        // Update UI based on loaded show
        updateUI();
    }

    private void updateUI() {
        // Update UI based on current show state
        if (showManager.getCurrentShow() != null) {
            Log.i("MainActivity", "Current show: " + showManager.getCurrentShow().getName());
        }
    }

    public ShowManager getShowManager() {
        return showManager;
    }

    public AudioPlayerManager getAudioPlayerManager() {
        return audioPlayerManager;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    /**
     * The five listed key codes are consumed only when a PlayFragment is found; otherwise they,
     * and every other key, get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle media and headset button presses
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ||
            keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE ||
            keyCode == KeyEvent.KEYCODE_MEDIA_STOP ||
            keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {

            Log.i("MainActivity", "Media button pressed: " + keyCode);

            PlayFragment playFragment = getCurrentPlayFragment();
            if (playFragment != null) {
                playFragment.handleButtonPress();
                return true; // Consume the event
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public PlayFragment getCurrentPlayFragment() {
        // Try to get the current play fragment
        if (viewPager.getCurrentItem() == 0) {
            // Relies on the tag ViewPager2's FragmentStateAdapter gives each fragment, "f"
            // followed by the item id; with ids equal to positions, the Play page is "f0".
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
            if (fragment instanceof PlayFragment) {
                return (PlayFragment) fragment;
            }
        }

        // If not current, search all fragments
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayFragment) {
                return (PlayFragment) fragment;
            }
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause playback when activity is paused
        audioPlayerManager.pauseAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up resources
        audioPlayerManager.cleanup();
    }
}
