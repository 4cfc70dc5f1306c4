package com.brinodex.mymandirmyseva.activity;

import android.view.View;

/**
 * The signed-in admin's profile: the manager's profile screen and photo change, without the
 * department row, since an admin has no department.
 */
public class AdminProfileActivity extends ManagerProfileActivity {

    @Override
    protected void setDepartment() {
        img_department.setVisibility(View.GONE);
        txt_department.setVisibility(View.GONE);
    }
}
