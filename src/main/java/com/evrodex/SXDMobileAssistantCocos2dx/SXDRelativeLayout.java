/*
 * Lays out an input panel for a Cocos2dxEditBoxDialog: a title above a row that holds the supplied
 * EditText and a button at the right edge that hides the dialog. The constructor builds the view
 * tree once, using the dialog's context. Any touch that reaches the panel itself also hides the
 * dialog.
 */
package com.evrodex.SXDMobileAssistantCocos2dx;

import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;

public class SXDRelativeLayout extends RelativeLayout {
	private EditText mInputEditText;
	private TextView mTextViewTitle;
	private Cocos2dxEditBoxDialog dialog;

	public SXDRelativeLayout(Cocos2dxEditBoxDialog _dialog, EditText _mInputEditText, TextView _mTextViewTitle) {
		super(_dialog.getContext());
		dialog = _dialog;
		mInputEditText = _mInputEditText;
		mTextViewTitle = _mTextViewTitle;
		initView();
	}

	private void initView() {
		// ARGB colour with alpha 0xee over white, so the panel is nearly opaque.
		setBackgroundColor(0xeeffffff);

		LinearLayout layoutline = new LinearLayout(this.getContext());
		layoutline.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins go through the dialog's dip-to-pixel conversion, so 10 means 10 dp at any screen
		// density.
		textviewParams.leftMargin = textviewParams.rightMargin = dialog.convertDipsToPixels(10);
		mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		layoutline.addView(mTextViewTitle, textviewParams);
		
		RelativeLayout inputRow = new RelativeLayout(this.getContext());
		ViewGroup.LayoutParams inputRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button complete = new Button(this.getContext());
		// The EditText's ALIGN_LEFT rule below refers to this id, 1.
		complete.setId(1);
		complete.setText("\u00cd\u00ea\u00b3\u00c9");
		complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.hideDualog();
			}
		});
		RelativeLayout.LayoutParams completeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		completeParams.leftMargin = completeParams.rightMargin = dialog.convertDipsToPixels(10);
		completeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		inputRow.addView(complete,completeParams);
		completeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		completeParams.leftMargin = dialog.convertDipsToPixels(10);
		// The 80 dp right margin keeps the full-width EditText clear of the button anchored at the
		// right edge.
		completeParams.rightMargin = dialog.convertDipsToPixels(80);
		completeParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		completeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		inputRow.addView(mInputEditText,completeParams);
		layoutline.addView(inputRow,inputRowParams);
		
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(layoutline,lineParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		Log.v("xoxoxo","ffasdfafffff");
		// getAction is compared raw, so multi-touch pointer actions match none of the cases. Only
		// ACTION_UP hides the dialog.
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			dialog.hideDualog();
			break;
		}
		
		// Returning true consumes every event, including the down, so the layout keeps receiving
		// the rest of the gesture up to its UP.
		return true;
	}
}
