/*
 * Debug screen for switching the app's main server domain and for opening a typed address through
 * the web intent built by LKIntentFactory. Spinner positions index Constants.DOMAINS directly.
 * Picking an entry writes that domain into DomainManager at once and mirrors it in the text field.
 * On back, the field's text goes back to the caller as the EXTRA_DOMAIN result.
 */
package com.alsavex.yaoyaoclient.business.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvonia.common.Log;
import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.Constants;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.intent.LKIntentFactory;

public class DomainSwitchActivity extends LKTitleBarActivity implements AdapterView.OnItemSelectedListener {
    public static final String EXTRA_DOMAIN = "extra_domain";
    private EditText mDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.domain_switch_activity);
        initViews();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result carries the field's text, which the user may have edited, so it can differ
        // from the domain DomainManager now holds; it is set before super.onBackPressed finishes
        // the activity.
        intent.putExtra(EXTRA_DOMAIN, mDomain.getText().toString());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void initViews() {
        // Both the spinner row and the text field use this index into Constants.DOMAINS, so
        // R.array.domain_alias must list its aliases in the same order as DOMAINS.
        int currentSelectedPosition = getCurrentSelectedPosition();

        Spinner spinner = (Spinner) findViewById(R.id.spinner_domain_alias);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.domain_alias, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        spinner.setSelection(currentSelectedPosition);

        mDomain = (EditText) findViewById(R.id.edittxt_domain);
        mDomain.setText(Constants.DOMAINS[currentSelectedPosition]);

        mWebEdit = (EditText) findViewById(R.id.edittxt_web);

        mWebButton = (Button) findViewById(R.id.button_web);
        mWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mWebUrl = mWebEdit.getText().toString();
                if (TextUtils.isEmpty(mWebUrl)) {
                    showShortToast("请输入网址");
                    return;
                } else {
                    if (mWebUrl.contains("http://")) {
                        mWebUrl = mWebUrl.replaceAll("http://", "");
                    }
                    Intent i = LKIntentFactory.geneWebIntentBuilder().setUrl(mWebUrl.startsWith("https://") ? mWebUrl : "http://" + mWebUrl).build();
                    startActivity(i);
                }
            }
        });
    }

    private int getCurrentSelectedPosition() {
        int result = 0;
        // Linear search by exact string match; if the main domain is not in DOMAINS, the first
        // entry, position 0, is used.
        for (int i = 0; i < Constants.DOMAINS.length; i++) {
            if (DomainManager.instance().getMainDomain().equals(Constants.DOMAINS[i])) {
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The switch takes effect in DomainManager as soon as a row is picked, not when the screen
        // is left.
        mDomain.setText(Constants.DOMAINS[position]);
        DomainManager.instance().setMainDomain(Constants.DOMAINS[position]);
        Log.d("Changed domain to " + DomainManager.instance().getMainDomain());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private EditText mWebEdit;
    private Button mWebButton;

}
