/*
 * Builds the main screen: it reads the saved night-mode flag and, if set, applies the dark theme.
 * It then fills a ViewPager with two tabs and links them to the TabLayout. The options menu shows
 * the flag as a checked item. Choosing that item stores the opposite value and recreates the
 * activity, so the new theme goes through the same onCreate path. The SharedPref instance and a
 * multi-selection flag are kept in public static fields.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.tabFragments.BlankFragment;
import com.evdavia.videodownloaderforfb.hdvideodownloader.fragments.tabFragments.TrendingTabFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The start: a download tab and a downloads tab in a ViewPager, and the night-mode switch.
 */
public class MainActivity extends AppCompatActivity {
    public static SharedPref sharedpref;
    public static boolean isMultiSelectionEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView, because views inflated
        // after that point already carry the theme; calling it later would leave the light theme
        // on screen.
        sharedpref = new SharedPref(this);
        if (sharedpref.loadNightModeState()) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gets a BlankFragment that holds this activity; every other position,
                // which with a count of 2 means only position 1, gets a TrendingTabFragment.
                return position == 0 ? new BlankFragment(MainActivity.this) : new TrendingTabFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_download : R.string.tab_downloads);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.night_mode).setChecked(sharedpref.loadNightModeState());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.night_mode) {
            // The item's checked state still shows the old setting here, so negating it stores the
            // new value. recreate() then rebuilds the activity, and onCreateOptionsMenu checks the
            // item again from the stored flag.
            sharedpref.setNightModeState(!item.isChecked());
            recreate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
