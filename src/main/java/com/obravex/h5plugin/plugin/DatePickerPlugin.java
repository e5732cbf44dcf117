/*
 * Shows native wheel pickers for the page's "datePicker" call and returns the chosen value as a
 * formatted string under "date". handlePicker reads the mode, start value, bounds and minute step,
 * then dispatches to one of three show methods, each with its own lazily created
 * ActionSheetSelector. Each show method parses the start value, builds fresh bounds and a new
 * adapter, replaces the select listener, and then refreshes the selector and animates it in.
 * Cancelling sends nothing back, and a physical back press closes whichever selector is open.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.uikit.component.actionsheet.ActionSheetSelector;
import com.obravex.uikit.component.actionsheet.DateSelectorAdapter;
import com.obravex.uikit.component.actionsheet.DateTimeSelectorAdapter;
import com.obravex.uikit.component.actionsheet.TimeSelectorAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Show datepicker
 */
public class DatePickerPlugin extends H5SimplePlugin {

    /**
     * One selector per mode, created on first use and reused afterwards.
     */
    private ActionSheetSelector timeSelector;
    private ActionSheetSelector dateSelector;
    private ActionSheetSelector dateTimeSelector;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("datePicker");
        filter.addAction("h5PagePhysicalBack");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("datePicker".equals(event.getAction())) {
            handlePicker(event, context);
            return true;
        }else if("h5PagePhysicalBack".equals(event.getAction())){
            // The selectors are checked in this fixed order; only the first one showing is closed,
            // and no result is sent to the page.
            if (timeSelector != null && timeSelector.isShowing()) {
                timeSelector.animateOut();
                return true;
            }else if (dateSelector != null && dateSelector.isShowing()) {
                dateSelector.animateOut();
                return true;
            }else if (dateTimeSelector != null && dateTimeSelector.isShowing()) {
                dateTimeSelector.animateOut();
                return true;
            }
        }

        return super.interceptEvent(event, context);
    }

    private void handlePicker(H5Event event, final H5BridgeContext context) {
        JSONObject param = event.getParam();
        // Mode 0 is time, 1 (the default) is date, and 2 is date and time; any other value answers
        // with errorCode "2".
        int mode = H5Utils.getInt(param, "mode", 1);
        String beginDate = H5Utils.getString(param, "beginDate", "");
        String minDate = H5Utils.getString(param, "minDate", "");
        String maxDate = H5Utils.getString(param, "maxDate", "");
        // Minute step passed to the time and date-time adapters; it defaults to 1.
        int minuteInterval = H5Utils.getInt(param, "minuteInterval", 1);
        switch (mode) {
            case 1:
                showDatePicker(event.getActivity(), context, "yyyy-MM-dd", beginDate, minDate, maxDate);
                break;
            case 2:
                showDateTimePicker(event.getActivity(), context, "yyyy-MM-dd HH:mm", beginDate, minDate, maxDate, minuteInterval);
                break;

            case 0:
                showTimePicker(event.getActivity(), context, "HH:mm", beginDate, minuteInterval);

                break;
            default:
                JSONObject errorParam = new JSONObject();
                errorParam.put("errorCode", "2");
                errorParam.put("errorMessage", "param mode is uncorrect");
                context.sendBridgeResult(errorParam);
                break;
        }

    }

    private void showTimePicker(final Activity activity, final H5BridgeContext context,String format, final String beginDate, int minuteInterval) {
        // Locale.US keeps parsing and formatting independent of the device locale.
        final SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);

        // Falls back to the current time when beginDate is empty or does not parse.
        Calendar curDate = parseDate(formatter, beginDate);

        if (timeSelector == null) {
            timeSelector = new ActionSheetSelector();
            timeSelector.show(activity);
        }

        final TimeSelectorAdapter adapter = new TimeSelectorAdapter(activity, minuteInterval, true, curDate);

        // The listener is replaced on every call, so it formats from this call's adapter and
        // replies to this call's context.
        timeSelector.setSelectListener(new ActionSheetSelector.OnSelectListener() {
            @Override
            public void onSelect(int[] selectedIndices) {
                JSONObject data = new JSONObject();
                data.put("date", formatter.format(adapter.getSelectedTime().getTime()));
                context.sendBridgeResult(data);
            }

            // Cancelling leaves the page's call unanswered.
            @Override
            public void onCancel() {
            }
        });
        timeSelector.setSelectorAdapter(adapter);
        timeSelector.refresh();
        timeSelector.animateIn();
    }

    private void showDatePicker(Activity activity, final H5BridgeContext context, String format, String beginDate, String minDate, String maxDate) {
        final SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);

        Calendar curDate = parseDate(formatter, beginDate);

        if (dateSelector == null) {
            dateSelector = new ActionSheetSelector();
            dateSelector.show(activity);
        }
        // Without a parsable bound, the range spans 20 years on either side of the start date.
        Calendar minDateCal = computeBound(curDate, formatter, minDate, Calendar.YEAR, -20);
        Calendar maxDateCal = computeBound(curDate, formatter, maxDate, Calendar.YEAR, 20);

        final DateSelectorAdapter adapter = new DateSelectorAdapter(activity, minDateCal, maxDateCal, curDate);

        dateSelector.setSelectListener(new ActionSheetSelector.OnSelectListener() {
            @Override
            public void onSelect(int[] selectedIndices) {
                JSONObject data = new JSONObject();
                data.put("date", formatter.format(adapter.getSelectedDate().getTime()));
                context.sendBridgeResult(data);
            }

            @Override
            public void onCancel() {
            }
        });
        dateSelector.setSelectorAdapter(adapter);
        dateSelector.refresh();
        dateSelector.animateIn();
    }

    private void showDateTimePicker(Activity activity, final H5BridgeContext context, String format, String beginDate, String minDate, String maxDate, int minuteInterval) {
        final SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);

        Calendar curDate = parseDate(formatter, beginDate);

        if (dateTimeSelector == null) {
            dateTimeSelector = new ActionSheetSelector();
            // The weights are set only when the selector is first created.
            dateTimeSelector.setWeights(4, 1, 1);
            dateTimeSelector.show(activity);
        }

        // Date-time bounds default to 25 days on either side; for example, a start on day 100 of a
        // year gives days 75 to 125.
        Calendar minDateCal = computeBound(curDate, formatter, minDate, Calendar.DAY_OF_YEAR, -25);
        Calendar maxDateCal = computeBound(curDate, formatter, maxDate, Calendar.DAY_OF_YEAR, 25);

        final DateTimeSelectorAdapter adapter = new DateTimeSelectorAdapter(activity, minDateCal, maxDateCal, curDate, minuteInterval);

        dateTimeSelector.setSelectListener(new ActionSheetSelector.OnSelectListener() {
            @Override
            public void onSelect(int[] selectedIndices) {
                JSONObject data = new JSONObject();
                data.put("date", formatter.format(adapter.getSelectedDateTime().getTime()));
                context.sendBridgeResult(data);
            }

            @Override
            public void onCancel() {
            }
        });
        dateTimeSelector.setSelectorAdapter(adapter);
        dateTimeSelector.refresh();
        dateTimeSelector.animateIn();
    }

    /**
     * Clones curDate so the start value itself is not shifted. A given boundDate replaces the time
     * entirely, and a missing or unparsable one offsets the start by defaultOffset in field.
     */
    private Calendar computeBound(Calendar curDate, SimpleDateFormat formatter, String boundDate, int field, int defaultOffset) {
        Calendar boundDateCal = (Calendar)curDate.clone();
        if (formatter == null || TextUtils.isEmpty(boundDate)) {
            boundDateCal.add(field, defaultOffset);
        } else {
            try {
                boundDateCal.setTime(formatter.parse(boundDate));
            } catch (ParseException e) {
                boundDateCal.add(field, defaultOffset);
            }
        }
        return boundDateCal;
    }

    /**
     * Returns now when date is empty. On a parse failure the exception is printed and now is still
     * returned, because setTime runs only after a successful parse.
     */
    private Calendar parseDate(SimpleDateFormat formatter, String date) {
        Calendar curDate = Calendar.getInstance();
        if (formatter == null || TextUtils.isEmpty(date)) {
            return curDate;
        }

        try {
            curDate.setTime(formatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return curDate;
    }
}
