/*
 * A form-row LinearLayout inflated from widget_simpletextitem with a title, an arrow, an editable
 * input and a read-only subtitle, configured from SimpleTextItem XML attributes. All constructors
 * end in the three-argument one, which inflates once. setSubTitle shows the subtitle and hides the
 * input with GONE, and no method here makes the input visible again.
 */
package com.alsavex.yaoyaoclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavex.yaoyaoclient.R;

public class SimpleTextItem extends LinearLayout  {
	private TextView title;
	private ImageView arrow;
	private EditText input;
	private TextView subTitle;
	public SimpleTextItem(Context context) {
		this(context, null);
	}
	public SimpleTextItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SimpleTextItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		inflatView(attrs);
	}

	public void setTitle(String str){
		this.title.setText(str);
	}

	public TextView getTitle(){
		return title;
	}

	public void setSubTitle(String str){
		this.subTitle.setText(str);
		this.subTitle.setVisibility(View.VISIBLE);
		this.input.setVisibility(View.GONE);
	}

	public void setInputEnable(boolean enable){
		this.input.setEnabled(enable);
	}
	
	public String getSubTitle(){
		return subTitle.getText().toString();
	}
	public ImageView getArrow() {
		return arrow;
	}
	public TextView getSubTitleView(){
		return subTitle;
	}
	public String getInput(){
		return this.input.getText().toString();
	}
	public EditText getInputView(){
		return this.input;
	}
	
	public void setInput(String str){
		this.input.setText(str);
	}
	
	public void setShowArrow(boolean show){
		this.arrow.setVisibility(show?View.VISIBLE:View.GONE);
	}

	public void setHint(String str){
		this.input.setHint(str);
	}

	public void setSubHint(String str){
		this.subTitle.setHint(str);
	}

	
	private void inflatView(AttributeSet attrs){
		// In edit mode nothing is inflated and all view fields stay null.
		if(!isInEditMode()){
			this.inflate(getContext(), R.layout.widget_simpletextitem, this);

			TypedArray array = getContext().obtainStyledAttributes(attrs,R.styleable.SimpleTextItem);
			String strTitle = array.getString(R.styleable.SimpleTextItem_title);
			boolean showArrow = array.getBoolean(R.styleable.SimpleTextItem_show_arrow, true);
			boolean showInput = array.getBoolean(R.styleable.SimpleTextItem_show_input, true);
			String strHint = array.getString(R.styleable.SimpleTextItem_hint);
			// 0, the default, means no length limit; a positive value installs a LengthFilter that
			// replaces any filters the input had from its layout, so max_input 11 caps the input
			// at 11 characters.
			int inputLength = array.getInt(R.styleable.SimpleTextItem_max_input, 0);
			// The attribute values are already copied into locals, so the array can be recycled
			// before the views are looked up.
			array.recycle();

			title = (TextView) findViewById(R.id.title);
			arrow = (ImageView) findViewById(R.id.arrow);
			input = (EditText) findViewById(R.id.input);
			subTitle = (TextView) findViewById(R.id.subtitle);

			if(inputLength > 0){
				input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLength)});
			}
			
			title.setText(strTitle);
			input.setHint(strHint);
			arrow.setVisibility(showArrow?VISIBLE:GONE);
			// A hidden input uses INVISIBLE and keeps its space, unlike the GONE used by
			// setSubTitle.
			input.setVisibility(showInput?View.VISIBLE:View.INVISIBLE);
		}
	}
}
