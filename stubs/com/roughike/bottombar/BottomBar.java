// Stand-in for the BottomBar library's view, which no registry here serves: a row whose child
// views are the tabs; a tap selects a tab and tells the listener its id.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFF1A237E;
    private static final int UNSELECTED_COLOR = 0xFF757575;

    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    setDefaultTab(tab.getId());
                    if (listener != null) {
                        listener.onTabSelected(tab.getId());
                    }
                }
            });
        }
        setDefaultTab(getChildAt(0).getId());
    }

    public void setDefaultTab(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(tab.getId() == id);
            tab.setBackgroundColor(tab.isSelected() ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    /**
     * Unlike the library, which calls the listener at once with the current tab, this only stores
     * it.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
