/*
 * Shows a picker as a full-width popup pinned to the bottom of a parent view and dims the host
 * window while the popup is open. Each show method builds the content view, wraps it in a
 * PopupWindow, shows it and passes the popup to the content through registController. It then sets
 * the window alpha to 0.7 and installs a dismiss listener that sets it back to 1.0. The pw field
 * keeps only the latest popup, which dismiss() closes, so a second show call replaces the
 * reference to the first.
 */
package com.alsavex.yaoyaoclient.widget.coverflow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.data.TimeData;
import com.alsavex.yaoyaoclient.widget.HopeTimeDialog;

import java.util.List;

/**
 * @Desc:时间选择控件-样式1调用类
 */
public class FancyCoverUtil {


    /**
     * Content of the latest showDialog call, replaced on each call.
     */
    private TimeChooseWidget timeChooseWidget;
    private HopeTimeChooseWidget timeChooseWidget1;
    private PopupWindow pw;


    private HopeTimeDialog mD;

    /**
     * Fills the carousel from dataList; on submit the chosen string is written into textView.
     */
    public void showDialog(final Window win, Context context, View parent, List<String> dataList, TextView textView) {
        timeChooseWidget = new TimeChooseWidget(context, textView);
        timeChooseWidget.setDataSource(dataList);
        // The true argument makes the popup focusable; the width fills the parent and the height
        // wraps the picker.
        pw = new PopupWindow(timeChooseWidget, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // close it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Registered after showing so the widget's cancel and submit buttons dismiss this popup.
        timeChooseWidget.registController(pw);

        // Dims the whole host window to 70% opacity behind the popup.
        final WindowManager.LayoutParams lp = win.getAttributes();
        lp.alpha = 0.7f;
        win.setAttributes(lp);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the attributes again at dismiss time instead of reusing lp, then restores
                // full opacity. This runs however the popup closes: a button, an outside touch or
                // dismiss().
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.alpha = 1.0f;
                win.setAttributes(lp);
            }
        });
    }

    /**
     * 弹出选择时间的底部dialog
     *
     * @param win
     * @param context
     * @param parent
     * @param textView
     */
    public void showTimeDialog(final Window win, Context context, View parent,TextView textView, TimeData data) {
        // Same popup setup as showDialog, but the content is a HopeTimeDialog built from data that
        // targets textView.
        mD = new HopeTimeDialog(context, textView,data);
        pw = new PopupWindow(mD, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mD.registController(pw);

        final WindowManager.LayoutParams lp = win.getAttributes();
        lp.alpha = 0.7f;
        win.setAttributes(lp);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.alpha = 1.0f;
                win.setAttributes(lp);
            }
        });

    }

    /**
     * Also passes _tipBack, so submit reports the chosen string to it as well as to textView.
     * Touch and focus are not set separately here; focus comes only from the constructor argument.
     */
    public void showDialog(final Window win, Context context, View parent, List<String> dataList, TextView textView, TimeChooseWidget.TipCallBack _tipBack) {
        timeChooseWidget = new TimeChooseWidget(context, textView);
        timeChooseWidget.setDataSource(dataList, _tipBack);
        pw = new PopupWindow(timeChooseWidget, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        timeChooseWidget.registController(pw);
        final WindowManager.LayoutParams lp = win.getAttributes();
        lp.alpha = 0.7f;
        win.setAttributes(lp);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.alpha = 1.0f;
                win.setAttributes(lp);
            }
        });
    }

    /**
     * Closes the latest popup, which fires its dismiss listener and restores the window alpha;
     * without a prior show it does nothing.
     */
    public void dismiss(){
        if(pw!=null){
            pw.dismiss();
        }
    }
}
