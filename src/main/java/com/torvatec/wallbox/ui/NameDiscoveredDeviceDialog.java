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
import com.torvatec.wallbox.data.WallboxDevice;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Subscription;

public class NameDiscoveredDeviceDialog {

  private final Context context;
  private final LayoutInflater inflater;
  private final WallboxDevice device;

  private DialogInterface.OnClickListener doneListener;
  private View dialogView;
  private TextView deviceNameText;
  private Button doneButton;
  private AlertDialog dialog;
  private Subscription nameTextChanges;

  public NameDiscoveredDeviceDialog(Context context, LayoutInflater inflater,
      WallboxDevice device) {
    this.context = context;
    this.inflater = inflater;
    this.device = device;
  }

  public WallboxDevice getDevice() {
    return device;
  }

  @SuppressLint("InflateParams")
  public AlertDialog show() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Use the Builder class for convenient dialog construction
    dialogView = inflater.inflate(R.layout.name_discovered_device, null);
    deviceNameText = (TextView) dialogView.findViewById(R.id.device_name);
    builder.setView(dialogView)
        .setTitle(R.string.success)
        .setMessage(R.string.give_device_name)
        .setPositiveButton(R.string.done,
            (dialog, id) -> onDoneClicked(dialog, id));
    // Create the AlertDialog object and return it
    dialog = builder.create();
    doneButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

    dialog.setOnShowListener(dialogInterface -> onShow(dialog));
    dialog.setOnDismissListener(dialogInterface -> onDismiss());
    dialog.show();
    return dialog;
  }

  public void setOnDoneClicked(DialogInterface.OnClickListener onDoneClicked) {
    doneListener = onDoneClicked;
  }

  private void onShow(AlertDialog dialog) {
    doneButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    doneButton.setEnabled(false);
    listenForDeviceNameChanges();
  }

  private void onDismiss() {
    if (nameTextChanges != null) nameTextChanges.unsubscribe();
  }

  private void listenForDeviceNameChanges() {
    nameTextChanges = RxTextView.textChanges(deviceNameText).subscribe(textValue -> {
      boolean isDoneEnabled = isValidDeviceName(textValue.toString());
      doneButton.setEnabled(isDoneEnabled);
    });
  }

  private boolean isValidDeviceName(String name) {
    return name.trim().length() > 0;
  }

  final void onDoneClicked(DialogInterface dialog, int id) {
    if (dialogView != null) {
      String nameFromDialog = deviceNameText.getText().toString();
      device.setName(nameFromDialog);
      if (doneListener != null) {
        doneListener.onClick(dialog, id);
      }
    }
    dialog.dismiss();
  }
}
