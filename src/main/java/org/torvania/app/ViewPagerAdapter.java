package org.torvania.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the main screen's three tabs, in the order of setupTabLayout's icons: current program,
 * home, archive.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2, or any position outside 0 to 2, falls through to the archive page.
        switch (position) {
            case 0:
                return FragmentCurrent.newInstance();
            case 1:
                return FragmentHome.newInstance();
            default:
                return FragmentArchive.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of tabs, or pages and tab icons go out of step.
        return 3;
    }
}
