/*
 * Renders one guide page from its arguments. It reads the page index, resolves a drawable named
 * "helper" plus that index at runtime, and shows it in the image view. When the show-button flag
 * is set, it reveals the end button, which finishes the host activity with no exit animation.
 * Arguments must be set before the view is created, as HelperActivity's adapter does.
 */
package com.zallevan.officehelper.activity.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zallevan.officehelper.R;

public class HelperFragment extends Fragment {

    public static final String ARG_INT_HELPER_INDEX = "index";

    public static final String ARG_BOOL_SHOW_BUTTON = "showButton";

    private static final String BG_DRAWABLE_NAME = "helper";

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.fragment_helper, container, false);
        // Requires arguments to have been set. A missing show-button flag reads as false, so the
        // button stays hidden.
        int i = getArguments().getInt(ARG_INT_HELPER_INDEX);
        boolean showButton = getArguments().getBoolean(ARG_BOOL_SHOW_BUTTON);

        // The drawable is found by name, not by a compile-time id. For example, index 2 looks up
        // "helper2" of type drawable in this app's package.
        int id = getActivity().getResources().getIdentifier(
                BG_DRAWABLE_NAME + i, "drawable",
                getActivity().getPackageName());
        ((ImageView)rootView.findViewById(R.id.helper_fragment_iv)).setImageDrawable(getResources().getDrawable(id));

        if (showButton) {
            Button endButton = (Button) rootView.findViewById(R.id.helper_fragment_end_bt);
            endButton.setVisibility(View.VISIBLE);
            endButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    // Called right after finish() so the closing activity leaves without a
                    // transition animation.
                    getActivity().overridePendingTransition(0, 0);
                }

            });
        }

        return rootView;
    }

}
