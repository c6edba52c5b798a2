// Stand-in for the edit box dialog of this app's copy of the Cocos2d-x engine: it shows its title
// and edit box through SXDRelativeLayout, and nothing more.
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodex.SXDMobileAssistantCocos2dx.SXDRelativeLayout;

public class Cocos2dxEditBoxDialog extends Dialog {
	private final String mTitle;

	public Cocos2dxEditBoxDialog(Context context, String title) {
		super(context);
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titleView = new TextView(getContext());
		titleView.setText(mTitle);
		setContentView(new SXDRelativeLayout(this, new EditText(getContext()), titleView));
	}

	public int convertDipsToPixels(float dips) {
		return Math.round(dips * getContext().getResources().getDisplayMetrics().density);
	}

	public void hideDualog() {
		dismiss();
	}
}
