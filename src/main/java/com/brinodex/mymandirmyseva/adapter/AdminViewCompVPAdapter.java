/*
 * Supplies a pager with three complaint-list fragments: pending, in progress and completed. They
 * are created once in the constructor and kept in a list. getItem returns them by index, and
 * getPageTitle maps the same indices to string resources for the tab labels.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.fragment.AdminCompletedComplaintFragment;
import com.brinodex.mymandirmyseva.fragment.AdminPendingComplaintFragment;
import com.brinodex.mymandirmyseva.fragment.AdminProgressComplaintFragment;

import java.util.ArrayList;

public class AdminViewCompVPAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    Context context;
    public AdminViewCompVPAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.fragments= new ArrayList<>();
        this.context=context;

        // The add order fixes page positions 0, 1 and 2, which getPageTitle relies on. Reordering
        // here needs the same change there.
        fragments.add(new AdminPendingComplaintFragment());
        fragments.add(new AdminProgressComplaintFragment());
        fragments.add(new AdminCompletedComplaintFragment());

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
    public CharSequence getPageTitle(int position) {

        if (position == 0)
            return context.getResources().getString(R.string.pending);
        else if (position == 1)
            return context.getResources().getString(R.string.progress);
        else if (position == 2)
            return context.getResources().getString(R.string.completed);

        // Any position other than 0 to 2 gets no title.
        return null;
    }

}
