/*
 * Shows a web page in a screen with a title bar, progress bar and optional right-hand text button.
 * The address comes from the launch intent or saved state and is loaded with device and app query
 * parameters when it points at the app's own web host. BaseWebViewClient and BaseWebChromeClient
 * report page events back through IWebActivity, and subclasses can change those clients and the
 * WebView settings through the protected hooks. Back first walks the web history and only then
 * closes the screen.
 */
package com.alsavex.yaoyaoclient.business.web.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvonia.common.Log;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.common.LKBaseActivity;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.intent.WebIntentBuilder;
import com.alsavex.yaoyaoclient.widget.LKWebView;

public class LKWebActivity extends LKBaseActivity implements IWebActivity {
    private ViewGroup mLayWebParent;

    protected LKWebView webView;
    protected String mUrl;
    protected View titleBar;

    private TextView mTvUrl;
    private TextView mTvStack;

    protected ProgressBar mPbTitle;
    protected TextView mTvTitle;
    protected TextView mTvRightTitle;
    /**
     * Request and result codes for the external app started from openExternalUrl and for closing
     * this screen.
     */
    private static final int REQ_CODE = 99;
    private static final int RES_CLOSE = 88;
    private static final int RES_CLOSE_VISIBLE = 77;
    private Handler mHandler;
    private Runnable mRunnable;
    private boolean closeVisible;
    private String callBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        initWebView();
        initData(savedInstanceState);
        loadUrl(mUrl);
    }
    /**
     * Loads the first address again rather than the current page, with the default parameters
     * added once more.
     */
    public void reload(){
        this.loadUrl(mUrl);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that initData can restore the address after the screen is recreated.
        outState.putString("url", mUrl);
    }

    protected void setupView() {
        super.setContentView(R.layout.web);
        ImageButton back = (ImageButton) findViewById(R.id.left_title_button);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mLayWebParent = (ViewGroup) findViewById(R.id.web_cont);
        webView = (LKWebView) findViewById(R.id.webview);
        mTvTitle = (TextView) findViewById(android.R.id.title);
        mPbTitle = (ProgressBar) findViewById(R.id.progress);
        mTvRightTitle = (TextView) findViewById(R.id.right_text_title_button);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
    /**
     * With no web history left, the screen finishes with the RES_CLOSE_VISIBLE result for whoever
     * started it.
     */
    public  void goBack(){
        if (webView.canGoBack()) {
            webView.goBack();

        } else {
            setResult(RES_CLOSE_VISIBLE);
            finish();
        }
    }

    private void initWebView() {
        WebChromeClient wcc = createWebChromeClient();
        webView.setWebChromeClient(wcc);
        WebViewClient wvc = createWebViewClient();
        webView.setWebViewClient(wvc);
        // Network images are blocked for every page this WebView loads.
        webView.getSettings().setBlockNetworkImage(true);

        initWebSettings();


    }

    /**
     * appendQueryParameter adds a parameter even if the address already has it, so an address that
     * already carries these keys ends up with repeated keys.
     */
    protected void addDefaultParams(Uri.Builder urlBuilder) {

        urlBuilder.appendQueryParameter("openId", LKHelper.deviceManager().deviceID());
        urlBuilder.appendQueryParameter("apiVersion", DomainManager.instance().getApiVersion());
        urlBuilder.appendQueryParameter("width", String.valueOf(LKHelper.deviceManager().getScreenWidth()));
        urlBuilder.appendQueryParameter("height", String.valueOf(LKHelper.deviceManager().getScreenHeight()));
        // Gives "a_" followed by the application package name.
        urlBuilder.appendQueryParameter("appName", ("a"+"_"+getApplication().getPackageName()));
        urlBuilder.appendQueryParameter("app_version", LKHelper.appManager().getVersionName());
        urlBuilder.appendQueryParameter("app_channel", LKHelper.appManager().getChannel());
        urlBuilder.appendQueryParameter("os","android");
        urlBuilder.appendQueryParameter("channel", LKHelper.appManager().getChannel());
    }

    /**
     * Empty hook run after the clients are set, so subclasses can change WebView settings.
     */
    protected void initWebSettings() {
    }


    /**
     * On first launch the address comes from the intent; after recreation it comes from the "url"
     * key saved in onSaveInstanceState.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            WebIntentBuilder builder = new WebIntentBuilder(getIntent());
            mUrl = builder.getUrl();
        } else {
            mUrl = savedInstanceState.getString("url");
        }

    }

    protected WebChromeClient createWebChromeClient() {
        return new BaseWebChromeClient(this);
    }

    protected WebViewClient createWebViewClient() {
        return new BaseWebViewClient(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending work is removed only when both the handler and its runnable have been set.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if(null!=mLayWebParent){
            // The WebView is taken out of its parent and emptied before destroy.
            mLayWebParent.removeView(webView);
            webView.removeAllViews();
            // 页面销毁清理
            webView.destroy();
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public LKWebView webView() {
        return this.webView;
    }

    @Override
    public void showProgress() {
        if (mPbTitle != null) {
            mPbTitle.setVisibility(View.VISIBLE);
        }
        // The right-hand button is hidden on every page start.
        hideRightBarItem();
    }

    @Override
    public void hideProgress() {
        if (mPbTitle != null) {
            mPbTitle.setVisibility(View.GONE);
        }
    }


    @Override
    public void openExternalUrl(String url) {
        try {
            //使用外部浏览器打开
            Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The current closeVisible flag goes to the started activity, and its result comes
            // back under REQ_CODE.
            intent.putExtra("CloseVisible",closeVisible);
            startActivityForResult(intent,REQ_CODE);

        } catch (Exception e) {

        }
    }

    @Override
    public void loadUrl(String url) {
        // A null or empty address is ignored, so nothing loads.
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // The device and app parameters go only to the app's own web pages' host.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(DomainManager.instance().getH5Host()).getHost())) {
                addDefaultParams(builder);
            }
            String fullUrl = builder.build().toString();
            Log.v("webview",fullUrl);
            webView.loadUrl(fullUrl);
        }
    }

    @Override
    public void execJs(String jsMethod) {
        // Runs jsMethod in the current page by loading it as a javascript: address.
        final String js = "javascript:" + jsMethod;
        Log.v("webview",js);
        webView.loadUrl(js);
    }

    @Override
    public void updateDebugTip(String url) {
        if (mTvUrl != null) {
            mTvUrl.setText(url);
        }
    }

    /**
     * Shows a TextView's text in a dialog that can copy it to the clipboard.
     */
    private class CopyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                final String text = ((TextView) v).getText().toString();
                final AlertDialog.Builder builder = new AlertDialog.Builder(LKWebActivity.this);
                builder.setMessage(text);
                builder.setPositiveButton("复制到剪贴板", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(text);
                        showToast("已经复制到剪贴板");
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    }

    /**
     * Sets the right-hand button's text and click action and makes it visible; showProgress hides
     * it again on the next page start.
     */
    public void setRightTextBarItem(String title, View.OnClickListener listener) {
        if (mTvRightTitle != null) {
            mTvRightTitle.setText(title);
            mTvRightTitle.setVisibility(View.VISIBLE);
            mTvRightTitle.setOnClickListener(listener);
        }
    }

    public void hideRightBarItem() {
        if (mTvRightTitle != null) {
            mTvRightTitle.setVisibility(View.GONE);
        }
    }

    public void showRightBarItem() {
        if (mTvRightTitle != null) {
            mTvRightTitle.setVisibility(View.VISIBLE);
        }
    }
}
