package com.valvorix.engage.quickmobil.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of buttons of which one is pushed at a time, used as tabs. Indexes follow the order of
 * addButtons. setPushedButtonIndex selects without telling the listener; a tap on another button
 * pushes it and then tells the listener.
 */
public class SegmentedButton extends LinearLayout {

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int index);
    }

    private final List<Button> buttons = new ArrayList<>();
    private int selectedIndex = -1;
    private OnSegmentSelectedListener listener;

    public SegmentedButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void clearButtons() {
        removeAllViews();
        buttons.clear();
        selectedIndex = -1;
    }

    public void addButtons(String... labels) {
        for (String label : labels) {
            final int index = buttons.size();
            Button button = new Button(getContext());
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != selectedIndex) {
                        setPushedButtonIndex(index);
                        if (listener != null) {
                            listener.onSegmentSelected(index);
                        }
                    }
                }
            });
            buttons.add(button);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setPushedButtonIndex(selectedIndex);
    }

    /**
     * Pushes the button at index and releases the others; the listener is not called.
     */
    public void setPushedButtonIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            button.setBackgroundColor(i == index ? Color.parseColor("#006dcc") : Color.WHITE);
            button.setTextColor(i == index ? Color.WHITE : Color.parseColor("#006dcc"));
        }
    }

    public int getSelectedButtonIndex() {
        return selectedIndex;
    }

    public void setOnClickListener(OnSegmentSelectedListener listener) {
        this.listener = listener;
    }
}
