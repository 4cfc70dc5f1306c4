/*
 * Supplies a tab pager with four complaint-list screens for a manager, in the fixed order new,
 * pending, in progress and completed. The fragments are built once in the constructor, getItem
 * hands back those same instances, and getPageTitle maps each index to its localized tab label.
 */
package com.brinodex.mymandirmyseva.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.fragment.ManagerCompletedComplaintFragment;
import com.brinodex.mymandirmyseva.fragment.ManagerNewComplaintFragment;
import com.brinodex.mymandirmyseva.fragment.ManagerPendingComplaintFragment;
import com.brinodex.mymandirmyseva.fragment.ManagerProgressComplaintFragment;

import java.util.ArrayList;

public class ManagerViewCompVPAdapter extends FragmentPagerAdapter {
    Context context;
    /**
     * Insertion order defines tab order and has to match the index checks in getPageTitle.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public ManagerViewCompVPAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        fragments.add(new ManagerNewComplaintFragment());
        fragments.add(new ManagerPendingComplaintFragment());
        fragments.add(new ManagerProgressComplaintFragment());
        fragments.add(new ManagerCompletedComplaintFragment());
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
        // Titles follow the same index order as fragments; any index outside 0 to 3 falls through
        // and returns null.
        String title = null;
        if (position == 0) {
            title = context.getResources().getString(R.string._new);
        } else if (position == 1) {
            title = context.getResources().getString(R.string.pending);
        } else if (position == 2) {
            title = context.getResources().getString(R.string.progress);
        } else if (position == 3) {
            title = context.getResources().getString(R.string.completed);
        }
        return title;
    }
}
