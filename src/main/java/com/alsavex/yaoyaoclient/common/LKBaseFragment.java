/*
 * Fragment counterpart of LKBaseActivity: it tracks the JSON requests it sends through weak
 * references and cancels any still alive in onDestroy, manages one progress dialog, and reuses a
 * single Toast. It does no analytics or application registration. Its helpers work through
 * getActivity() and getView(), so they rely on the fragment being attached. isDestoryed is set
 * first in onDestroy and makes the dialog helpers do nothing from then on.
 */
package com.alsavex.yaoyaoclient.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.LKJsonRequest;
import com.elvonia.network.LKJsonRequest_Alsavex;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LKBaseFragment extends Fragment {
        /**
         * Same id value as in LKBaseActivity; a managedDialogId of 0 means no managed dialog.
         */
        protected static final int DLG_PROGRESS = 64005;
    protected Dialog managedDialog;
    protected int managedDialogId = 0;
    protected String dlgProgressTitle;
    protected ArrayList<WeakReference<LKJsonRequest>> listJsonRequest;
    protected ArrayList<WeakReference<LKJsonRequest_Alsavex>> listJsonRequestAlsavex;
    protected boolean isDestoryed;
    Toast toast;

    public void setContentView(int layoutResID) {
    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so the dialog helpers do nothing once teardown has begun.
        isDestoryed = true;

        if (listJsonRequest != null) {
            // Requests that have already been collected return null and are skipped.
            for (WeakReference<LKJsonRequest> ref : listJsonRequest) {
                LKJsonRequest req = ref.get();
                if (req != null)
                    req.cancel();
            }
        }

        if (listJsonRequestAlsavex != null) {
            for (WeakReference<LKJsonRequest_Alsavex> ref : listJsonRequestAlsavex) {
                LKJsonRequest_Alsavex req = ref.get();
                if (req != null)
                    req.cancel();
            }
        }

        super.onDestroy();
    }

    protected void sendJsonRequest(LKJsonRequest request, IRequestListener listener) {
        hideKeyboard();

        if (listJsonRequest == null) {
            listJsonRequest = new ArrayList<WeakReference<LKJsonRequest>>();
        }

        WeakReference<LKJsonRequest> ref = new WeakReference<LKJsonRequest>(request);
        listJsonRequest.add(ref);

        HttpService.instance(LKApplication.instance()).sendJsonRequest(request, listener);
    }

    /**
     * The keyboard is always hidden here, with no GetRealPayRequest exemption as in the activity.
     */
    protected void sendJsonRequest(LKJsonRequest_Alsavex request, IRequestListener listener) {
        hideKeyboard();

        if (listJsonRequestAlsavex == null) {
            listJsonRequestAlsavex = new ArrayList<WeakReference<LKJsonRequest_Alsavex>>();
        }

        WeakReference<LKJsonRequest_Alsavex> ref = new WeakReference<LKJsonRequest_Alsavex>(request);
        listJsonRequestAlsavex.add(ref);
        HttpService.instance(LKApplication.instance()).sendJsonRequest(request, listener);
    }

    protected void hideKeyboard() {
        // getView is null before the view is created and after it is destroyed; then nothing is
        // hidden.
        final View root = getView();
        if (root != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(root.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showProgressDialog(String title) {
        if (!isDestoryed) {
            // Closing the current managed dialog first keeps at most one on screen.
            dismissDialog();

            dlgProgressTitle = title;
            CustomProgressDialog dlg = new CustomProgressDialog(getActivity(), dlgProgressTitle, R.anim.frame_loading, R.style.TRANSDIALOG);
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // A user cancel clears the id, so a later dismissDialog skips this dialog even
                    // though managedDialog still references it.
                    if (managedDialogId == DLG_PROGRESS) {
                        managedDialogId = 0;
                    }
                    dlgProgressTitle = null;
                }
            });
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes only the search key while loading; every other key passes through.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true; // 拦截事件的处理
                    } else {
                        return false; // 不拦截
                    }
                }
            });
            managedDialogId = DLG_PROGRESS;
            managedDialog = dlg;
            dlg.show();
        }
    }

    public void dismissDialog() {
        // Does nothing when no dialog is recorded or the fragment is being destroyed.
        if (!isDestoryed && managedDialogId != 0) {
            if (managedDialog != null && managedDialog.isShowing()) {
                managedDialog.dismiss();
            }
            dlgProgressTitle = null;
            managedDialogId = 0;
            managedDialog = null;
        }
    }

    protected void showToast(String msg) {

        // An empty or null message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queueing.
     */
    protected void showToast(String msg, int duration) {
        // detached from its activity: nothing can be shown
        if (getActivity() == null) {
            // Cancelling keeps a toast created while attached from staying on screen after detach.
            if (toast != null) {
                toast.cancel();
            }
            return;
        }

        if (toast == null && getActivity() != null)
            toast = Toast.makeText(getActivity(), msg, duration);
        else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }

    protected void showShortToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

}
