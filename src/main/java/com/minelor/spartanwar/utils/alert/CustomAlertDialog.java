/*
 * An alert dialog that carries the tag the game gave it, so a button's listener can read back which
 * alert was answered. The setters return the dialog so that calls can be chained.
 */
package com.minelor.spartanwar.utils.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomAlertDialog extends AlertDialog {
	private int alertTag = 0;

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public CustomAlertDialog setAlertTag(int tag) {
		alertTag = tag;
		return this;
	}

	public int getAlertTag() {
		return alertTag;
	}

	public CustomAlertDialog setMessageTxt(String message) {
		setMessage(message);
		return this;
	}

	/**
	 * The listener receives this dialog as its DialogInterface.
	 */
	public CustomAlertDialog setPositiveBtn(String text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
		return this;
	}
}
