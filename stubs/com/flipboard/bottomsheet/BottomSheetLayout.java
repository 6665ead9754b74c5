// Stand-in for Flipboard's bottomsheet library (not served by Maven Central): a FrameLayout that
// shows a view as a sheet over its bottom part and dismisses it on a tap outside.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View dim;
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View sheet) {
        dismissSheet();
        dim = new View(getContext());
        dim.setBackgroundColor(Color.argb(128, 0, 0, 0));
        dim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sheetView = sheet;
        // The sheet appears at once and stays in place, whereas Flipboard's library slides it in
        // and lets the user drag it.
        addView(sheet, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(dim);
            removeView(sheetView);
            sheetView = null;
        }
    }
}
