// Stand-in for Flipboard's bottomsheet-commons (not served by Maven Central): a support Fragment
// whose view is shown as the sheet of a BottomSheetLayout.
package com.flipboard.bottomsheet.commons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.flipboard.bottomsheet.BottomSheetLayout;

public class BottomSheetFragment extends Fragment {

    /** Adds this fragment and shows its view in the BottomSheetLayout with the given id. */
    public void show(FragmentManager manager, int bottomSheetLayoutId) {
        manager.beginTransaction().add(this, null).commitNow();
        ((BottomSheetLayout) getActivity().findViewById(bottomSheetLayoutId)).showWithSheetView(getView());
    }
}
