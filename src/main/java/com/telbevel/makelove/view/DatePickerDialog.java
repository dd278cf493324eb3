/*
 * Lets the user pick a date and posts it as a yyyy-MM-dd string to the caller's Handler. onCreate
 * inflates the layout, then initViews works out the fallback date and setupListeners sets where
 * the picker starts. The picker's change listener records the shown date and sets a flag. The
 * confirm button reads that flag to choose between the shown date and the fallback, and dateType
 * decides the message code and the bundle key. Only the cancel button dismisses the dialog.
 */
package com.telbevel.makelove.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.telbevel.makelove.R;
import com.telbevel.makelove.util.DeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *选择日期
 */
public class DatePickerDialog extends Dialog {
    Context context;
    private Handler handler = null;
    private Dialog dialog;
    private DatePicker datePicker;
    private Calendar calendar;
    private String defaultDate;
    private String selectedDate;
    /**
     * Set to true by the first change callback and never cleared, so from then on confirm sends
     * selectedDate instead of defaultDate.
     */
    private Boolean dateChanged = false;
    /**
     * Chooses the reply: 0 sends key "date" with what 1, 1 sends "dateStart" with what 2, and 2
     * sends "dateEnd" with what 3.
     */
    private int dateType;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Expected as year-month-day joined by "-"; null or empty means no preset, since both checks
     * use TextUtils.isEmpty.
     */
    private String initialDate = "";

    /**
     * theme is a style resource passed to Dialog. handler receives the confirm message, and
     * initialDate, if present, sets both the picker's start and the fallback date.
     */
    public DatePickerDialog(Context context, int theme, int dateType,
                            Handler handler,String initialDate) {
        super(context, theme);
        this.dateType = dateType;
        this.context = context;
        this.handler = handler;
        this.initialDate = initialDate;
        // Kept so the anonymous cancel listener can dismiss this dialog.
        dialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.datepicker_dialog);
        // Must run before setupListeners, which needs datePicker and calendar to be set.
        initViews();
        setupListeners();
    }

    private void initViews() {
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        confirmButton = (Button) findViewById(R.id.btnMakeSure);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        // Holds the moment of creation; today's date is derived from it, and so is the
        // 15-year-back start used when there is no preset.
        calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        defaultDate = sdf.format(calendar.getTime());

        datePicker.setMinDate(DeviceInfo.parseDate("1970-01-01"));
        // With a preset, defaultDate is the preset put back through the formatter, so single-digit
        // fields come out padded, for example month 3 and day 5 give 03 and 05. Because the
        // formatter is lenient, day 30 of month 02 rolls over into March. Text that does not parse
        // falls back to today.
        if(TextUtils.isEmpty(initialDate)){
            defaultDate=sdf.format(calendar.getTime());
        }else{
            Date currentDate;
            try {
                currentDate = sdf.parse(initialDate);
            } catch (ParseException e) {
                currentDate=calendar.getTime();
            }
            defaultDate=sdf.format(currentDate);
        }
    }

    private void setupListeners() {
        if(!TextUtils.isEmpty(initialDate)){
            // The month in the string counts from 1 and the picker counts from 0, hence the -1;
            // for example "…-03-05" opens the picker at month index 2, day 5.
            String [] strings=initialDate.split("-");
            datePicker.init(Integer.parseInt(strings[0])
                    , Integer.parseInt(strings[1])-1
                    , Integer.parseInt(strings[2])
                    , new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker datePicker, int year,
                                                  int monthOfYear, int dayOfMonth) {

                            // The four branches zero-pad the 1-based month and the day to two
                            // digits, for every mix of one and two digits. For example,
                            // monthOfYear 0 with day 5 gives "-01-05", and monthOfYear 10 with day
                            // 3 gives "-11-03".
                            if(monthOfYear+1<10&&dayOfMonth<10){
                                selectedDate = year + "-0" + (monthOfYear + 1)
                                        + "-0" + dayOfMonth;
                            }else if(monthOfYear+1<10&&dayOfMonth>9){
                                selectedDate = year + "-0" + (monthOfYear + 1)
                                        + "-" + dayOfMonth;
                            }else if(monthOfYear+1>9&&dayOfMonth>9){
                                selectedDate = year + "-" + (monthOfYear + 1)
                                        + "-" + dayOfMonth;
                            }else{
                                selectedDate = year + "-" + (monthOfYear + 1)
                                        + "-0" + dayOfMonth;
                            }

                            dateChanged = true;
                        }
                    });
        }else{
            // With no preset, the picker opens at the current month and day of the year 15 years
            // back, and that is the date a confirm without turning it sends.
            datePicker.init(calendar.get(Calendar.YEAR) - 15, calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker datePicker, int year,
                                                  int monthOfYear, int dayOfMonth) {

                            if(monthOfYear+1<10&&dayOfMonth<10){
                                selectedDate = year + "-0" + (monthOfYear + 1)
                                        + "-0" + dayOfMonth;
                            }else if(monthOfYear+1<10&&dayOfMonth>9){
                                selectedDate = year + "-0" + (monthOfYear + 1)
                                        + "-" + dayOfMonth;
                            }else if(monthOfYear+1>9&&dayOfMonth>9){
                                selectedDate = year + "-" + (monthOfYear + 1)
                                        + "-" + dayOfMonth;
                            }else{
                                selectedDate = year + "-" + (monthOfYear + 1)
                                        + "-0" + dayOfMonth;
                            }

                            dateChanged = true;
                        }
                    });
            // Rebuilt from the picker, because initViews set today's date. Without this step, an
            // untouched confirm would send a date 15 years later than the one on screen.
            defaultDate = String.format("%d-%02d-%02d", datePicker.getYear(),
                    datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }


        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For a dateType other than 0, 1 or 2, the message goes out with what 0 and an
                // empty bundle.
                Message message = new Message();
                Bundle bundle = new Bundle();
                switch (dateType) {
                    case 0:
                        message.what = 1; // 选中一个日期
                        // Once the picker has moved, every confirm sends the date it shows.
                        if (dateChanged) {
                            bundle.putString("date", selectedDate);
                        }
                        else {
                            bundle.putString("date", defaultDate);
                        }
                        break;
                    case 1:
                        message.what = 2; // 选中起始日期
                        if (dateChanged) {
                            bundle.putString("dateStart", selectedDate);
                        }
                        else {
                            bundle.putString("dateStart", defaultDate);
                        }
                        break;
                    case 2:
                        message.what = 3; // 选中结束日期
                        if (dateChanged) {
                            bundle.putString("dateEnd", selectedDate);
                        }
                        else {
                            bundle.putString("dateEnd", defaultDate);
                        }
                        break;

                    default:
                        break;
                }
                message.setData(bundle);
                // handler is used without a null check, so the constructor must be given one.
                handler.sendMessage(message);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

}
