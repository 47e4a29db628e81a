/* Stand-in for the maker's helper library com.mofind (AlertDialog helpers). */
package com.mofind.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

public class DialogUtil {
	private static final String OK = "确定";
	private static final String CANCEL = "取消";

	/** A message box. A null ok listener just closes the box; withCancel adds a "取消" button. */
	public static Dialog showDialog(Context context, String title, String message,
			DialogInterface.OnClickListener ok, boolean withCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(OK, ok != null ? ok : DISMISS);
		if (withCancel) {
			builder.setNegativeButton(CANCEL, DISMISS);
		}
		return show(builder);
	}

	/** A box holding the given view, e.g. an EditText. */
	public static Dialog showViewDialog(Context context, String title, View view,
			DialogInterface.OnClickListener ok, boolean withCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(detach(view));
		builder.setPositiveButton(OK, ok != null ? ok : DISMISS);
		if (withCancel) {
			builder.setNegativeButton(CANCEL, DISMISS);
		}
		return show(builder);
	}

	/** Like showViewDialog without a cancel button; back and outside touches do not close it. */
	public static Dialog showViewDialogAsForce(Context context, String title, View view,
			DialogInterface.OnClickListener ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(detach(view));
		builder.setPositiveButton(OK, ok != null ? ok : DISMISS);
		builder.setCancelable(false);
		Dialog dialog = show(builder);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** A two-button box with the caller's button texts; back does not close it. */
	public static Dialog showTagDialog(Context context, String title, String message, String posText,
			String negText, DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(posText, pos != null ? pos : DISMISS);
		builder.setNegativeButton(negText, neg != null ? neg : DISMISS);
		builder.setCancelable(false);
		return show(builder);
	}

	/** A spinner box with a message; the caller shows and dismisses it. */
	public static Dialog getProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}

	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private static View detach(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	private static Dialog show(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
