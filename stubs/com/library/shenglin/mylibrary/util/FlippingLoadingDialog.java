// Stand-in for shenglin mylibrary FlippingLoadingDialog: a loading dialog showing a spinner and a text.
package com.library.shenglin.mylibrary.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FlippingLoadingDialog extends Dialog {

    public FlippingLoadingDialog(Context context, String text) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(text);
        layout.addView(tv);
        setContentView(layout);
        setCancelable(false);
    }
}
