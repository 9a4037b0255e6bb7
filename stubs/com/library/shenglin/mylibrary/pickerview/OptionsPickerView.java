// Stand-in for shenglin mylibrary OptionsPickerView: a dialog of up to three NumberPicker wheels with an OK button.
package com.library.shenglin.mylibrary.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.library.shenglin.mylibrary.pickerview.listener.OnDismissListener;

import java.util.ArrayList;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final TextView titleView;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private OnOptionsSelectListener optionsSelectListener;
    private Object tag;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public OptionsPickerView(Context context) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        titleView = new TextView(context);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsSelectListener != null) {
                    optionsSelectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
                }
                dialog.dismiss();
            }
        });
        bar.addView(ok);
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setVisibility(View.GONE);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        root.addView(row);
        dialog.setContentView(root);
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, null, false);
    }

    // 各列互相独立(调用方都不联动)
    public void setPicker(ArrayList<T> options1Items, ArrayList<T> options2Items, ArrayList<T> options3Items, boolean linkage) {
        fill(wheels[0], options1Items);
        fill(wheels[1], options2Items);
        fill(wheels[2], options3Items);
    }

    private void fill(NumberPicker wheel, ArrayList<T> items) {
        if (items == null || items.isEmpty()) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheels[0].setWrapSelectorWheel(cyclic1);
        wheels[1].setWrapSelectorWheel(cyclic2);
        wheels[2].setWrapSelectorWheel(cyclic3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        wheels[1].setValue(option2);
        wheels[2].setValue(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        optionsSelectListener = listener;
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss(OptionsPickerView.this);
            }
        });
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void show() {
        dialog.show();
    }
}
