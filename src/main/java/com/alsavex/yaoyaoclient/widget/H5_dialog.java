/*
 * Shows a web page in a dialog and reports confirmation through a listener. The address given to
 * the constructor is loaded when the dialog is created; the content layout is made visible once
 * the page finishes loading, and the OK button calls the listener with the fixed string "1".
 */
package com.alsavex.yaoyaoclient.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alsavex.yaoyaoclient.R;

public class H5_dialog  extends ProgressDialog  {
	
	private MyH5DialogListener mListener;
	private LKWebView web;
	private Context mContext;
	private String url;
	private Button ok;
	private RelativeLayout contentLayout;
	
	public interface MyH5DialogListener {
        public void ensure(String of);
    }

	public H5_dialog(Context context ,String str) {
		super(context);
		mContext = context;
		url = str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	public void setH5DialogListener(final MyH5DialogListener listener) {
		this.mListener = listener;
	}

	private void initViews() {
		setContentView(R.layout.h5_dialog);
		web = (LKWebView)findViewById(R.id.webview_h5);
		
		contentLayout = (RelativeLayout)findViewById(R.id.h6);
		// The address must be non-null, since toString is called on it.
		web.loadUrl(url.toString());
        web.setWebViewClient(new WebViewClient(){  
            @Override  
            public void onPageFinished(WebView arg0, String arg1) {  
                contentLayout.setVisibility(View.VISIBLE);//加载完毕，显示UI  
                super.onPageFinished(arg0, arg1);  
            }  
              
        }); 
        ok = (Button)findViewById(R.id.ok_h5);
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener only ever receives "1", and the dialog stays open after the click.
				if (mListener != null)
				mListener.ensure("1");
			}
		});
        
        
		
	}

}
