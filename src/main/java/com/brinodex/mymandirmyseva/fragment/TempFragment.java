/*
 * Follows the same onCreate setup sequence as the other fragments here: initialize, setView,
 * setData, setLitionar, then setColor. Only initialize does work, by saving the host context. The
 * other steps are empty apart from the guarded menu listener.
 */
package com.brinodex.mymandirmyseva.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TempFragment extends Fragment implements View.OnClickListener {

    View view;
    TextView txt_title;
    ImageView imgv_menu;

    Context context;

    public TempFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setHasOptionsMenu(true);
        initialize();
        setView(view);
        setData();
        setLitionar();
        setColor();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    private void initialize() {
        // Runs from onCreate, after attachment, so getContext() returns the host context.
        context = getContext();
    }

    private void setView(View view) {

    }

    private void setData() {


    }

    private void setLitionar() {

        // No layout is inflated yet, so there may be no menu icon to listen to.
        if (imgv_menu != null) {
            // Clicks on the menu icon are routed to onClick.
            imgv_menu.setOnClickListener(this);
        }


    }

    private void setColor() {


    }

    @Override
    public void onClick(View v) {

    }
}
