/*
 * Feeds a three-page ViewPager with the pending, in-progress and completed complaint fragments, in
 * that order, and gives each page a matching title. The container must be a CustomViewPager,
 * because setPrimaryItem casts it to one and asks it to re-measure to the current page's view
 * whenever the selected page changes. instantiateItem writes back into fragments the instance the
 * FragmentManager actually hands out.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.fragment.AdminHomeCompletedComplaintFragment;
import com.brinodex.mymandirmyseva.fragment.AdminHomePendingComplaintFragment;
import com.brinodex.mymandirmyseva.fragment.AdminHomeProgressComplaintFragment;
import com.brinodex.mymandirmyseva.widget.CustomViewPager;

import java.util.ArrayList;

public class AdminHomeComplaintVPAdapter extends FragmentPagerAdapter {

    Context context;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * -1 never matches a real page, so the first primary page is always measured.
     */
    private int mCurrentPosition = -1;

    public AdminHomeComplaintVPAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;

        // List order fixes page order and must stay in step with the titles in getPageTitle.
        fragments.add(new AdminHomePendingComplaintFragment());
        fragments.add(new AdminHomeProgressComplaintFragment());
        fragments.add(new AdminHomeCompletedComplaintFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // re-measure the pager only when the primary page changes
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            CustomViewPager viewPager = (CustomViewPager) container;
            if (fragment != null && fragment.getView() != null) {
                // Recorded only when the view exists, so a page whose view is not yet created is
                // measured on a later call.
                mCurrentPosition = position;
                viewPager.measureCurrentView(fragment.getView());
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // on below line we are setting our fragment to our array list.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // super may return a fragment the FragmentManager already holds instead of the one built
        // in the constructor, and this keeps the list pointing at the live instance.
        fragments.set(position, createdFragment);
        return createdFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getResources().getString(R.string.pending);
        } else if (position == 1) {
            return context.getResources().getString(R.string.progress);
        } else if (position == 2) {
            return context.getResources().getString(R.string.completed);
        }
        // Positions outside 0 to 2 have no title.
        return null;
    }
}
