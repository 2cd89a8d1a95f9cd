package com.example.onebuttonplayer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The pages of MainActivity's ViewPager2, in the order of its tabTitles: Play, Configure, Load.
 * Default item ids keep the "f" + position tags that getCurrentPlayFragment looks up.
 */
public class MainPagerAdapter extends FragmentStateAdapter {
    public MainPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0: return new PlayFragment();
            case 1: return new ConfigureFragment();
            default: return new LoadFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
