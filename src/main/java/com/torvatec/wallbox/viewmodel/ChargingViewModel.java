package com.torvatec.wallbox.viewmodel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.fragments.IChargingView;
import com.torvatec.wallbox.service.WallboxState;
import com.torvatec.wallbox.utils.ImageFileProcessor;
import com.torvatec.wallbox.utils.ImageProcessor;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import static com.torvatec.wallbox.utils.Constants.CUSTOM_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEFAULT_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEVICE_IMAGE_FROM_MAIN_SCREEN;
import static com.torvatec.wallbox.utils.Constants.GREEN_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.WB_CUSTOM_IMG_SUFFIX;

/**
 * This ViewModel contains fields and methods required to represent a charging device
 */
public class ChargingViewModel extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1L;

    static final int DEFAULT_POWER = 0;
    private float powerUse;
    private int deviceControlButtonImage;
    private boolean deviceControlEnabled;
    private PercentRelativeLayout mDeviceImageContainer;
    private String powerUseFormatted;
    //Token to describe the current state of the wallbox device.
    private WallboxState currentState;
    private ImageView mDeviceImage;
    /**
     * This field is not carried through parceling or serialization. Only the public constructor
     * sets it.
     */
    private transient IChargingView chargingView;
    private int chargeCommandProgressVisibility;
    private int deviceControlButtonVisibility;
    private float rateHours;
    private int selectedEnergyRate;
    private int wallboxEnergyRate;
    private String serial;
    private int currentRate;
    @ColorRes
    private int timerLabelColor;
    private String timerLabel;
    /**
     * This field is recreated by both constructors because it is not serialized.
     */
    private transient ImageFileProcessor mImageFileProcessor;

    public ChargingViewModel(IChargingView chargingView) {
        this.chargingView = chargingView;
        mImageFileProcessor = new ImageFileProcessor();
        // Setters are used so bound properties are notified and powerUseFormatted is filled. The
        // start state matches endLoading: button shown and enabled, progress hidden.
        setPowerUse(DEFAULT_POWER);
        setDeviceControlEnabled(true);
        setDeviceControlButtonVisibility(View.VISIBLE);
        setChargeCommandProgressVisibility(View.GONE);
    }

    /**
     * These reads must match writeToParcel in order and type: float, int, int. Serial, state,
     * rates and labels come back at their field defaults.
     */
    private ChargingViewModel(Parcel in) {
        setPowerUse(in.readFloat());
        deviceControlButtonImage = in.readInt();
        // The boolean is stored as an int, 1 or 0.
        deviceControlEnabled = in.readInt() != 0;
        mImageFileProcessor = new ImageFileProcessor();
    }

    @Bindable
    public int getChargeCommandProgressVisibility() {
        return chargeCommandProgressVisibility;
    }

    public void setChargeCommandProgressVisibility(int val) {
        chargeCommandProgressVisibility = val;
        notifyPropertyChanged(BR.chargeCommandProgressVisibility);
    }

    @Bindable
    public int getDeviceControlButtonVisibility() {
        return deviceControlButtonVisibility;
    }

    public void setDeviceControlButtonVisibility(int val) {
        deviceControlButtonVisibility = val;
        notifyPropertyChanged(BR.deviceControlButtonVisibility);
    }

    @Bindable
    public String getSerial() {
        return serial;
    }

    public void setSerial(String val) {
        serial = val;
        notifyPropertyChanged(BR.serial);
    }

    @Bindable
    public String getCurrentRate() {
        // Arabic languages are formatted with the ar-EG number format. All others use plain
        // String.valueOf, so 16 becomes "16".
        String rate;
        //format string for Arabic
        if ("ar".equals(Locale.getDefault().getLanguage())) {
            NumberFormat nf = NumberFormat.getInstance(new Locale("ar", "EG"));
            rate = nf.format(currentRate);
        } else {
            rate = String.valueOf(currentRate);
        }

        return rate;
    }

    public void setCurrentRate(int val) {
        currentRate = val;
        notifyPropertyChanged(BR.currentRate);
    }

    @Bindable
    public int getTimerLabelColor() {
        return timerLabelColor;
    }

    public void setTimerLabelColor(int val) {
        timerLabelColor = val;
        notifyPropertyChanged(BR.timerLabelColor);
    }

    @Bindable
    public String getTimerLabel() {
        return timerLabel;
    }

    public void setTimerLabel(String val) {
        timerLabel = val;
        notifyPropertyChanged(BR.timerLabel);
    }

    @Bindable
    public boolean getDeviceControlEnabled() {
        return deviceControlEnabled;
    }

    public void setDeviceControlEnabled(boolean val) {
        deviceControlEnabled = val;
        notifyPropertyChanged(BR.deviceControlEnabled);
    }

    @Bindable
    public String getRateHoursText() {
        // The text is built from the current rateHours on every read, so it only changes when that
        // property is notified.
        return getResources().getString(R.string.hour_with_units, getRateHours());
    }


    @Bindable
    public float getRateHours() {
        return rateHours;
    }

    public void setRateHours(float val) {
        rateHours = val;
        notifyPropertyChanged(BR.rateHours);
        // rateHoursText is derived from rateHours, so both must be notified together.
        notifyPropertyChanged(BR.rateHoursText);
    }

    @Bindable
    public int getSelectedEnergyRate() {
        return selectedEnergyRate;
    }

    public void setSelectedEnergyRate(int val) {
        selectedEnergyRate = val;
        notifyPropertyChanged(BR.selectedEnergyRate);
    }

    @Bindable
    public int getWallboxEnergyRate() {
        return wallboxEnergyRate;
    }

    public void setWallboxEnergyRate(int val) {
        wallboxEnergyRate = val;
        notifyPropertyChanged(BR.wallboxEnergyRate);
    }

    /**
     * Parcelable Code: Recreate a ChargingViewModel object from a previously parceled one.
     */
    public static final Creator<ChargingViewModel> CREATOR = new Creator<ChargingViewModel>() {
        @Override
        public ChargingViewModel createFromParcel(Parcel in) {
            return new ChargingViewModel(in);
        }

        @Override
        public ChargingViewModel[] newArray(int size) {
            return new ChargingViewModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable Code: Write important values to a Parcel object so the object can be
     * passed between Intents and Activities.
     * @param dest the parcel to write the object to
     * @param flags the flags to describe the written object
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(powerUse);
        dest.writeInt(deviceControlButtonImage);
        dest.writeInt(deviceControlEnabled ? 1 : 0);
    }

    @Bindable
    public WallboxState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(WallboxState newState) {
        // Bindings are notified only when the state actually changes.
        if (currentState != newState) {
            currentState = newState;
            notifyPropertyChanged(BR.currentState);
        }
    }

    /**
     * Change the current state of the device. Updates the View and ViewModel to reflect the state
     * @param newState the new state of the device
     */
    public void changeCurrentState(WallboxState newState) {
        // Setting the same state again is a no-op. View callbacks and the button image update only
        // on a real change.
        if (currentState != newState) {
            setCurrentState(newState);
            updateChargingView();
            updateDeviceControlImage();
        }
    }

    private void updateDeviceControlImage() {
        // The stop button shows only in CHARGING. Every other state, including null, shows the
        // start button.
        if (isCharging()) {
            setDeviceControlButtonImage(R.drawable.stopchargebutton);
        } else {
            setDeviceControlButtonImage(R.drawable.startchargebutton);
        }
    }

    /**
     * Returns if the current device being looked at is charging
     * @return true if this device IS CHARGING, false otherwise.
     */
    public boolean isCharging() {
        return currentState == WallboxState.CHARGING;
    }

    @Bindable
    public float getPowerUse() {
        return powerUse;
    }

    public void setPowerUse(float val) {
        powerUse = val;
        notifyPropertyChanged(BR.powerUse);
        // Each power change rebuilds the formatted string so both stay in step.
        setPowerUseFormatted();
    }

    @Bindable
    public String getPowerUseFormatted() {
        return powerUseFormatted;
    }

    private void setPowerUseFormatted() {
        // At most two decimals and at least one integer digit, using default-locale separators.
        // For example, 7.456 becomes "7.46", 3.0 becomes "3" and 0.5 becomes "0.5".
        DecimalFormat fmt = new DecimalFormat("#0.##");
        powerUseFormatted = fmt.format(getPowerUse());
        notifyPropertyChanged(BR.powerUseFormatted);
    }

    @Bindable
    @DrawableRes
    public int getDeviceControlButtonImage() {
        return deviceControlButtonImage;
    }

    public void setDeviceControlButtonImage(@DrawableRes int res) {
        // An unchanged resource skips the notification and the rebind.
        if (deviceControlButtonImage != res) {
            deviceControlButtonImage = res;
            notifyPropertyChanged(BR.deviceControlButtonImage);
        }
    }

    /**
     * Store a reference to the ImageView housing this device image here so that we can modify the
     * image later if the user changes it
     */
    public void setDeviceImage(ImageView deviceImage) {
        mDeviceImage = deviceImage;
    }

    /**
     * Store a reference to the layout housing this device image (the percent relative layout)
     */
    public void setDeviceImageContainer(PercentRelativeLayout deviceImageContainer) {
        mDeviceImageContainer = deviceImageContainer;
    }

    public PercentRelativeLayout getDeviceImageContainer() {
        return mDeviceImageContainer;
    }

    /**
     * Returns true if we are showing the green checkmark image (used as success image)
     */
    public boolean isShowingGreenCheck() {
        // The image view must already be bound through the android:src adapter before this is
        // called.
        return GREEN_DEVICE_IMAGE.equals(mDeviceImage.getTag());
    }

    /**
     * Returns true if we are showing a user-selected image
     */
    public boolean isShowingCustomImage() {
        return CUSTOM_DEVICE_IMAGE.equals(mDeviceImage.getTag());
    }


    /**
     * This applies when the bound value is a ChargingViewModel. It records the view, then loads
     * the image into it. A null model is ignored.
     */
    @BindingAdapter("android:src")
    public static void setDeviceImage(ImageView deviceImageView, ChargingViewModel viewModel) {
        if (viewModel != null) {
            viewModel.setDeviceImage(deviceImageView);
            viewModel.refreshDeviceImage();
        }
    }

    @BindingAdapter("container")
    public static void setDeviceImageContainer(PercentRelativeLayout containerLayout, ChargingViewModel viewModel) {
        if (viewModel != null) {
            viewModel.setDeviceImageContainer(containerLayout);
        }
    }

    /**
     * Refresh the device image using the copy of the image that is cached in app data
     */
    public void refreshDeviceImage() {
        // The main-screen sizing is always used for this view.
        ImageProcessor.loadDeviceImage(DEVICE_IMAGE_FROM_MAIN_SCREEN, getSerial(), mDeviceImage);
    }

    /**
     * Refresh the device image with a green checkmark
     */
    public void showGreenCheckImage() {
        ImageProcessor.loadGreenCheck(mDeviceImage.getContext(), mDeviceImage);
    }

    /**
     * Copy a user-selected image from gallery (if possible) and store it in app data
     * @param activity Caller activity
     * @param imageUri URI of source image
     */
    public boolean storeImageFromGallery(Activity activity, Uri imageUri) {

        // The tag is set to custom before refreshing. Otherwise a view tagged default would skip
        // the file lookup and keep showing the default image.
        boolean wasStored = mImageFileProcessor.copyGalleryImage(activity, getImageFileName(), imageUri);
        if (wasStored) {
            setImageTag(CUSTOM_DEVICE_IMAGE);
            // Refresh the UI to visually indicate a successful copy
            refreshDeviceImage();
        }
        return wasStored;
    }

    /**
     * Delete the existing image file for the current device (if possible)
     * @param activity
     */
    public void deleteImageFile(Activity activity) {
        // The steps run in this order: delete the file, mark the view as default, persist default
        // under the serial, then refresh. The saved value is what initializeImageTag reads for a
        // fresh view.
        ImageFileProcessor.deleteImageFile(activity, getImageFileName());
        setImageTag(DEFAULT_DEVICE_IMAGE);
        WallboxApplication wallboxApplication = WallboxApplication.getWallboxApplication();
        wallboxApplication.saveInPreferences(activity, getSerial(), DEFAULT_DEVICE_IMAGE);
        refreshDeviceImage();
    }

    /**
     * Show a selection dialog for the user. Options include:
     * 1. Take Photo
     * 2. Choose Existing Photo
     * 3. Delete Current Photo (if delete option chosen, delete the image and show the default
     * image resource)
     * @param activity Activity that called this method
     */
    public void showChooseImageDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int array;
        // The item list depends on whether a custom image is showing. The index checks below
        // follow the order of the chosen array.
        if (!isShowingCustomImage()) {
            array = R.array.dialog_choose_image_button_text;
        } else {
            array = R.array.dialog_choose_image_button_text_not_default;
        }

        builder.setItems(array, (dialog, item) -> {

            // Any index that is not handled below just dismisses the dialog.
            if (item == 0) { // Take photo option
                mImageFileProcessor.dispatchCameraImageCapture(activity, getImageFileName());
            } else if (item == 1) { // Choose existing photo option
                mImageFileProcessor.dispatchPickGalleryImage(activity);
            } else if (item == 3) { // Delete current photo option
                deleteImageFile(activity);
            } else {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Return the serial of the active device + the "-image" suffix used to store images
     */
    public String getImageFileName() {
        // The name has no folder or extension. ImageProcessor adds "images/" and ".png".
        return getSerial() + WB_CUSTOM_IMG_SUFFIX;
    }

    /**
     * These onClick* methods handle clicks on the buttons of the charging view.
     */
    public boolean onClickErrorTest(View view) {
        return true;
    }

    public void onEnergyControlSetClick(View view) {
        chargingView.onConfirmSetRate();
    }

    public void onTimeControlSetClick(View view) {
        chargingView.onConfirmSetTime();
    }

    public void onSetTimeClick(View view) {
        chargingView.onSetTimeClick();
    }

    public void onSetRateClick(View view) {
        chargingView.onSetRateClick();
    }

    /**
     * Update the View's state to match that of the carried value in
     * the ViewModel.
     */
    public void updateChargingView() {
        // This requires a non-null current state. Any state not listed leaves the view untouched.
        switch (getCurrentState()) {
            case STARTING:
                this.chargingView.onDeviceStarting();
                break;
            case NOT_READY:
                this.chargingView.onDeviceNotReady();
                break;
            case READY:
                this.chargingView.onDeviceReady();
                break;
            case CHARGING:
                this.chargingView.onDeviceCharging();
                break;
            case ERROR:
                this.chargingView.onDeviceError();
                break;
            case AUTHORIZATION_REJECTED:
                this.chargingView.onDeviceAuthorizationRejected();
                break;
        }
    }

    /**
     * Prepare the ViewModel for a stop_charging command.
     */
    public void beginStopCharging() {
        // Only the loading indicator changes here. The state stays the same until the command
        // ends.
        beginLoading();
    }

    /**
     * Finish handling the stop_charging command.
     */
    public void endStopCharging() {
        endLoading();
        // A successful stop always moves the state to NOT_READY.
        changeCurrentState(WallboxState.NOT_READY);
    }

    /**
     * Finish handling a stop_charging command and return the ViewModel to its normal state
     */
    public void failedStopCharging(boolean showErrorState) {
        // Loading always ends. The state changes only when an error should be shown.
        endLoading();
        if (showErrorState) {
            changeCurrentState(WallboxState.ERROR);
        }
    }

    /**
     * Handle changing the state of the ViewModel when the driver has
     * started the process of initiating charging.
     */
    public void beginStartCharging() {
        beginLoading();
        // READY is set while the start command is pending. CHARGING follows only in
        // endStartCharging.
        changeCurrentState(WallboxState.READY);

    }

    /**
     * Finish handling the start_charging command.
     * Update the ViewModel's state to finish loading and update the view.
     */
    public void endStartCharging() {
        endLoading();
        changeCurrentState(WallboxState.CHARGING);
    }

    /**
     * Finish handling a start_charging command and return the ViewModel to its
     * normal state
     */
    public void failedStartCharging(boolean showErrorState) {
        endLoading();
        if (showErrorState) {
            changeCurrentState(WallboxState.ERROR);
        }
    }

    /**
     * Disable and hide the device control button and show the command progress indicator
     */
    public void beginLoading() {
        // The button is disabled and hidden so no second command can be sent while one is pending.
        // endLoading reverses all three steps.
        setDeviceControlEnabled(false);
        setDeviceControlButtonVisibility(View.GONE);
        setChargeCommandProgressVisibility(View.VISIBLE);
    }

    /**
     * Enable and show the device control button and hide the command progress indicator
     */
    public void endLoading() {
        setDeviceControlEnabled(true);
        setDeviceControlButtonVisibility(View.VISIBLE);
        setChargeCommandProgressVisibility(View.GONE);
    }

    /**
     * Returns the application's resources
     */
    private Resources getResources() {
        return WallboxApplication.getWallboxApplication().getResources();
    }

    /**
     * Set the tag on the Device image. Signifies the image type in memory
     */
    public void setImageTag(String imageTag) {
        // This requires that the image view has already been bound.
        this.mDeviceImage.setTag(imageTag);
    }
}
