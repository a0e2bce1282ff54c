// Stand-in for the twinkle94 Month-Year-Picker's YearMonthPickerDialog (shrunk names as ERegister
// calls them). a() shows a dialog with a month and a year wheel; OK hands the year and the
// zero-based month to the listener.
package com.twinkle94.monthyearpicker.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Each a() call builds a new dialog: a month wheel 0–11 labelled with the locale's first twelve
 * short month names (DateFormatSymbols gives a thirteenth), a year wheel 1900–2100, both set to
 * today, and a title backed by the theme's colorPrimary or dark gray; Cancel calls nothing.
 */
public class a_2 {
    private final Context context;
    private final a_3 listener;
    private final int themeResId;
    private final int titleTextColorResId;

    public a_2(Context context, a_3 listener, int themeResId, int titleTextColorResId) {
        this.context = context;
        this.listener = listener;
        this.themeResId = themeResId;
        this.titleTextColorResId = titleTextColorResId;
    }

    /**
     * show.
     */
    public void a() {
        Context themed = new ContextThemeWrapper(context, themeResId);
        Calendar now = Calendar.getInstance();

        final NumberPicker monthPicker = new NumberPicker(themed);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        monthPicker.setValue(now.get(Calendar.MONTH));

        final NumberPicker yearPicker = new NumberPicker(themed);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(now.get(Calendar.YEAR));

        LinearLayout pickers = new LinearLayout(themed);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TypedArray colors = themed.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        int titleBackground = colors.getColor(0, Color.DKGRAY);
        colors.recycle();
        int padding = (int) (16 * themed.getResources().getDisplayMetrics().density);
        TextView title = new TextView(themed);
        title.setText("Select month and year");
        title.setTextSize(20);
        title.setPadding(padding, padding, padding, padding);
        title.setBackgroundColor(titleBackground);
        title.setTextColor(ContextCompat.getColor(context, titleTextColorResId));

        new AlertDialog.Builder(context, themeResId)
                .setCustomTitle(title)
                .setView(pickers)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.a(yearPicker.getValue(), monthPicker.getValue());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * OnDateSetListener: the month is zero-based, as Calendar takes it.
     */
    public interface a_3 {
        void a(int year, int month);
    }
}
