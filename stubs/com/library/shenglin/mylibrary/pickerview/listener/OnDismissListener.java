// Stand-in for shenglin mylibrary pickerview: called when a picker closes.
package com.library.shenglin.mylibrary.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
