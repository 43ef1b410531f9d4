/*
 * Full-screen single-date picker built on the TimesSquare CalendarPickerView. onActivityCreated
 * reads the check-in flag from the arguments, binds the calendar and the header views, and calls
 * initCalendar. initCalendar derives the selectable range from minimumDate and pre-selects
 * selectedDate. setSelectedDate and setMinimumDate may be called either before or after that
 * point: before, the values wait in fields; after, they rebuild the calendar at once. Tapping a
 * day updates the header, dismisses the dialog and reports the calendar's selection through
 * OnSelectDateListener.
 */
package com.app.zorooms.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.app.zorooms.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Full-screen dialog for picking a check-in or check-out date
 */
@SuppressLint("InflateParams")
public class DateSelectDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key read in onActivityCreated; its value replaces anything set earlier through
     * setIsForCheckIn.
     */
    public static final String KEY_FROM_CHECK_IN = "is.from.check.in";
    private View view;
    private CalendarPickerView calendar;
    private Date selectedDate, minimumDate;
    private OnSelectDateListener mListener;
    private TextView selectedDateView, selectedMonthView, selectedYearView;
    private boolean isForCheckIn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog_FullScreen);
        dialog.getWindow().setWindowAnimations(
                R.style.LeftInLeftOutDialogAnim);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_selector, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Null is ignored, so an earlier selection survives. The calendar is rebuilt only once
     * onActivityCreated has bound it.
     */
    public void setSelectedDate(Date date) {
        if (date != null) {
            this.selectedDate = date;
            if (calendar != null) {
                initCalendar();
            }
        }
    }

    public void setMinimumDate(Date date) {
        if (date != null) {
            this.minimumDate = date;
            if (calendar != null) {
                initCalendar();
            }
        }
    }

    public void setIsForCheckIn(boolean isForCheckIn) {
        this.isForCheckIn = isForCheckIn;
    }

    private void setTitle() {
        String title = getActivity().getString(R.string.check_in_on);
        if (!isForCheckIn) {
            title = getActivity().getString(R.string.check_out_on);
        }
        ((TextView) getDialog().findViewById(R.id.title)).setText(title);
    }

    public void setOnSelectDateListener(OnSelectDateListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments to have been set on the fragment.
        isForCheckIn = getArguments().getBoolean(KEY_FROM_CHECK_IN);
        calendar = (CalendarPickerView) view.findViewById(R.id.calendar_view);
        selectedDateView = (TextView) getDialog().findViewById(R.id.selected_date);
        selectedMonthView = (TextView) getDialog().findViewById(R.id.selected_month);
        selectedYearView = (TextView) getDialog().findViewById(R.id.selected_year);

        initCalendar();
        getDialog().findViewById(R.id.cross).setOnClickListener(this);
    }

    /**
     * Refreshes the title as well on every rebuild, so a changed check-in flag is reflected.
     */
    private void initCalendar() {
        setTitle();
        // With no minimum, the range starts now. The end is eight months after the minimum, so a
        // minimum in January allows dates into September.
        if (minimumDate == null) {
            minimumDate = new Date();
        }
        Calendar minCalender = Calendar.getInstance();
        minCalender.setTime(minimumDate);
        Calendar maxCalender = Calendar.getInstance();
        maxCalender.setTime(minimumDate);
        maxCalender.add(Calendar.MONTH, 8);
        // A missing selection defaults to the minimum date.
        if (selectedDate == null) {
            selectedDate = minimumDate;
        }
        // If CalendarPickerView rejects the selected date, for example one outside the range, the
        // calendar is rebuilt with the minimum date selected and the field is reset to match.
        try {
            calendar.init(minCalender.getTime(), maxCalender.getTime())
                    .inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(selectedDate);
        } catch (IllegalArgumentException e) {
            calendar.init(minCalender.getTime(), maxCalender.getTime())
                    .inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(minimumDate);
            selectedDate = minimumDate;
        }
        setSelectedDateInView(selectedDate);
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
            }

            // Dismisses first, then reports the calendar's own selected date rather than the
            // callback argument.
            @Override
            public void onDateSelected(Date date) {
                setSelectedDateInView(date);
                getDialog().dismiss();
                if (mListener != null) {
                    mListener.onDateSelect(calendar.getSelectedDate());
                }
            }
        });
    }

    private void setSelectedDateInView(Date date) {
        selectedDateView.setText(DateFormat.format("dd", date));
        selectedMonthView.setText(DateFormat.format("MMMM", date));
        selectedYearView.setText(DateFormat.format("yyyy", date));
    }

    public static interface OnSelectDateListener {
        public void onDateSelect(Date date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cross:
                // Swaps the exit animation before dismissing, so closing with the cross animates
                // differently from the slide animation set in onCreateDialog.
                this.getDialog().getWindow()
                        .setWindowAnimations(R.style.PushInPushOutDialogAnim);
                this.getDialog().dismiss();
                break;
        }
    }
}
