/*
 * Attaches a global layout listener to the activity's content child; on each layout it measures
 * the visible window frame and, when that height changes, resizes the child to it while the
 * keyboard covers over a quarter of the root view.
 */
package com.velvonex.usercenter.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen activities are not resized when the soft keyboard opens (Android issue 5497):
 * this keeps the content view's height at the visible frame height.
 */
public class AndroidBug5497Workaround {
    private View mChildOfContent;
    private ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The registered listener keeps the new instance alive; nothing else holds it.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Call after setContentView, since the content frame's first child must already exist.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Zero and unchanged heights are skipped, so a relayout with the same frame does nothing.
        if (usableHeightNow > 0 && usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root 1920 and visible 1000 differ by 920, above 480, so the height becomes
            // 1000; visible 1860 differs by 60, so it returns to match_parent.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // the keyboard is up
                mLayoutParams.height = usableHeightNow;
            } else {
                mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
