/*
 * Shows an alert dialog where the user types an IP address, and keeps its add button disabled
 * while the field is empty. show() inflates the layout, wires both buttons to internal handlers
 * and registers show and dismiss listeners. Once the dialog is showing, a text-change subscription
 * toggles the button, and dismissal ends that subscription. Clicking add stores the typed text for
 * getIpAddress before calling the listener set through onAddDevice.
 */
package com.torvatec.wallbox.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvatec.wallbox.R;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Subscription;

public class ManualDeviceEntryDialog {

	private final Context context;
	private final LayoutInflater inflater;
	private View dialogView;
	private TextView ipAddressText;
	private Button doneButton;
	private AlertDialog dialog;
	private Subscription textChanges;

	private DialogInterface.OnClickListener addDeviceListener;
	private DialogInterface.OnClickListener cancelListener;
	/**
	 * Stays null until the add button is clicked, and then holds the raw field text.
	 */
	private String ipAddress;

	public ManualDeviceEntryDialog(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
	}

	@SuppressLint("InflateParams")
	public AlertDialog show() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialogView = inflater.inflate(R.layout.manual_device_entry, null);
		ipAddressText = (TextView) dialogView.findViewById(R.id.device_ip);
		builder.setView(dialogView)
				.setTitle(R.string.new_device)
				.setMessage(R.string.type_the_ip_address)
				.setNegativeButton(R.string.cancel, (di, i) -> onCancelClicked(di,i))
				.setPositiveButton(R.string.add_device, (di, i) -> onAddDeviceClicked(di,i));


		dialog = builder.create();
		doneButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

		dialog.setOnShowListener((dialogInterface) -> onShow(dialog));
		dialog.setOnDismissListener((dialogInterface) -> onDismiss());

		dialog.show();
		return dialog;
	}

	public void onAddDevice(DialogInterface.OnClickListener listener) {
		addDeviceListener = listener;
	}

	public void onCancel(DialogInterface.OnClickListener listener) {
		cancelListener = listener;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	private void onShow(AlertDialog dialog) {
		// Fetched here because the dialog is now showing and its buttons exist.
		doneButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		doneButton.setEnabled(false);
		listenForDeviceNameChanges();
	}

	private void onDismiss() {
		// Only onShow sets the subscription, so this guard covers a dismiss that happens without
		// one.
		if (textChanges != null) {
			textChanges.unsubscribe();
		}
	}

	private void listenForDeviceNameChanges() {
		textChanges = RxTextView.textChanges(ipAddressText)
				.subscribe((text) -> {
					// Any non-empty text enables the button, even a single space; for example "1"
					// enables it and "" disables it.
					boolean enabled = text.length() > 0;
					doneButton.setEnabled(enabled);
				});
	}

	final void onAddDeviceClicked(DialogInterface dialogInterface, int which) {
		if (dialogView != null) {
			// Stored before the listener runs, so the listener can read it through getIpAddress.
			ipAddress = ipAddressText.getText().toString();
			if (addDeviceListener != null) {
				addDeviceListener.onClick(dialogInterface, which);
			}
		}
		// Dismissal after the listener fires onDismiss, which ends the text subscription.
		dialogInterface.dismiss();
	}

	final void onCancelClicked(DialogInterface dialogInterface, int which) {
		if (cancelListener != null) {
			cancelListener.onClick(dialogInterface, which);
		}
		dialogInterface.dismiss();
	}
}
