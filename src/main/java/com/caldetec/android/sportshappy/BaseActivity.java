/*
 * Base class for the app's screens. A subclass either returns a detached view from getContentView,
 * which is installed after onCreate, or sets its own layout in onCreate and returns null.
 * initTitleBar wires the title bar views; after that, setTitle updates the title text through
 * onTitleChanged, and setRightClickListener can reveal the right button. The title-bar back button
 * and the system back key both run onBack and then finish. showLoadingDialog ties cancelling its
 * dialog to ApiRequest.cancel for the same tag.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.ApiRequest;
import com.caldetec.android.sportshappy.utils.ToastUtil;

/**
 * 所有界面的基类：内容视图、标题栏、加载对话框、返回处理
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Bound to the main looper, so runnables posted through getHandler run on the UI thread
	 * whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView titleView;
	private View rightView;

	public abstract View getContentView();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		View contentView = getContentView();
		// Only a view with no parent is installed. A null return leaves the layout set in onCreate
		// in place, and a view already attached elsewhere is skipped because setting it again
		// would throw.
		if (contentView != null && contentView.getParent() == null) {
			setContentView(contentView);
		}
		super.onPostCreate(savedInstanceState);
	}

	public View getRootView() {
		return getWindow().getDecorView();
	}

	public Handler getHandler() {
		return handler;
	}

	public Dialog showLoadingDialog(final String tag, boolean cancelable,
			boolean cancelOnTouchOutside) {
		// The cancel listener cancels every pending ApiRequest call registered with this activity
		// and tag, so those calls get onCancel and never their result callbacks. Dismissing the
		// dialog does not fire it, so callers dismiss it themselves on completion.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				ApiRequest.cancel(BaseActivity.this, tag);
			}
		});
		dialog.show();
		return dialog;
	}

	public void showToast(String msg) {
		ToastUtil.show(this, msg);
	}

	/**
	 * Must run after a layout containing the title bar ids is set; otherwise the lookups return
	 * null and the first setText here fails.
	 */
	protected void initTitleBar() {
		titleView = (TextView) findViewById(R.id.title_bar_title);
		rightView = findViewById(R.id.title_bar_right);
		titleView.setText(getTitle());
		findViewById(R.id.title_bar_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBack();
						finish();
					}
				});
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Null until initTitleBar has run, so a title set earlier is applied by initTitleBar from
		// getTitle instead.
		if (titleView != null)
			titleView.setText(title);
	}

	/**
	 * Requires initTitleBar to have run first, since rightView is only assigned there.
	 */
	protected void setRightClickListener(View.OnClickListener listener) {
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(listener);
	}

	/**
	 * 返回前的处理，返回键和标题栏的返回按钮都会调用
	 */
	protected void onBack() {
	}

	@Override
	public void onBackPressed() {
		onBack();
		finish();
	}
}
