/*
 * Displays the current wallbox device's charging state and lets the user start or stop charging,
 * set the charge rate and set a charge timer. It binds a ChargingViewModel and separate rate and
 * time view models to the layout, fills them from the application's current device on each resume,
 * and then keeps them updated from the application's device-changed and picture-changed streams.
 * The IChargingView callbacks recolor or pulse a circle behind the device image. While a start,
 * stop or set-rate request is pending, operationInFlight causes device-change updates to be
 * ignored. A per-device Timer from TimerManager drives a once-per-second countdown label, and all
 * Rx subscriptions live only between onResume and onPause.
 */
package com.torvatec.wallbox.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.wallbox.AndroidSdkUtils;
import com.torvatec.wallbox.IWallboxDeviceChangedNotify;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.databinding.ChargingViewFragmentBinding;
import com.torvatec.wallbox.databinding.SetRateFragmentBinding;
import com.torvatec.wallbox.databinding.SetTimeFragmentBinding;
import com.torvatec.wallbox.handler.ActionHandlers;
import com.torvatec.wallbox.service.IWallboxCommunicationService;
import com.torvatec.wallbox.service.NotPluggedInException;
import com.torvatec.wallbox.service.RfIdEnabledException;
import com.torvatec.wallbox.service.Timer;
import com.torvatec.wallbox.service.TimerManager;
import com.torvatec.wallbox.service.WallboxState;
import com.torvatec.wallbox.ui.NoHideBottomSheetDialog;
import com.torvatec.wallbox.utils.ErrorHandler;
import com.torvatec.wallbox.utils.ImageFileProcessor;
import com.torvatec.wallbox.utils.Preconditions;
import com.torvatec.wallbox.viewmodel.ChargingViewModel;
import com.torvatec.wallbox.viewmodel.SetRateViewModel;
import com.torvatec.wallbox.viewmodel.SetTimeViewModel;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.subscriptions.CompositeSubscription;

import static com.torvatec.wallbox.utils.Constants.CHOOSE_IMAGE_GALLERY_RESULT;
import static com.torvatec.wallbox.utils.Constants.CUSTOM_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEFAULT_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEVICE_DISCOVERY_ACTIVITY_REQUEST_CODE;
import static com.torvatec.wallbox.utils.Constants.IMAGE_TMP_PREFIX;
import static com.torvatec.wallbox.utils.Constants.TAKE_PHOTO_RESULT;

/**
 * The notify method from IWallboxDeviceChangedNotify is empty, so device updates reach this
 * fragment only through the Rx streams subscribed in onResume.
 */
public class ChargingViewFragment extends Fragment implements IChargingView, IWallboxDeviceChangedNotify
{
    private static final String TAG = "ChargingViewFragment";
    /**
     * Flipped on every label build so the colon shows only on alternate ticks, which makes the
     * countdown separator blink once per second.
     */
    volatile boolean showSeparator = true;
    /**
     * The single active countdown interval. It is also held in subscriptions so that onPause stops
     * it, and stopCountdown resets it to null.
     */
    Subscription timerSubscription;
    private ChargingViewModel viewModel;
    private SetRateViewModel setRateViewModel;
    private SetTimeViewModel setTimeViewModel;

    private boolean cameraAvailable;
    /**
     * Holds the open set-rate or set-time bottom sheet. Opening a new one overwrites the
     * reference, and onHideControlDialog dismisses the sheet and clears it.
     */
    NoHideBottomSheetDialog auxControlDialog;

    /**
     * Recreated in every onResume and unsubscribed in onPause. An RxJava CompositeSubscription
     * that is already unsubscribed immediately unsubscribes anything added to it later.
     */
    private CompositeSubscription subscriptions;
    /**
     * Set to true before a start, stop or set-rate request and cleared in that request's onNext or
     * onError. While it is true, device-changed events are skipped so they do not override the
     * pending UI state.
     */
    private volatile boolean operationInFlight = false;

    /**
     * The pulsing charging animation. It is paused in onPause, resumed in onResume, and cancelled
     * and replaced each time animateChargingCircle runs.
     */
    private ValueAnimator valueAnimator;
     private ErrorHandler errorHandler = new ErrorHandler(TAG);

    /**
     * Bound to the layout as its click handlers.
     */
    private ActionHandlers handlers = new ActionHandlers()
    {
        @Override
        public void onClickDeviceControl()
        {
            // The view model's charging flag decides whether a tap stops or starts charging.
            if(viewModel.isCharging())
                stopDeviceCharging();
            else
                startDeviceCharging();
        }

        @Override
        public void onDeviceImageClick()
        {
            // While the green check is shown, a tap refreshes the image and charging view.
            // Otherwise the image chooser opens, but only if the device reports a camera feature.
            if(viewModel.isShowingGreenCheck())
                resetDeviceImage();
            else if(cameraAvailable)
                viewModel.showChooseImageDialog(getActivity());
        }
    };

	//region lifecycle functions
    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        Log.d(TAG, String.format("onCreate: started %s", this.toString()));
        super.onCreate(savedInstanceState);
        viewModel = new ChargingViewModel(this);

        // Rate limits in amps. The same 6 and 32 bounds and the same initial value 6 are passed to
        // the time model, and onConfirmSetTime reads that model's value as hours.
        final int MIN_RATE_AMPS = 6;
        final int MAX_RATE_AMPS = 32;
        setRateViewModel = new SetRateViewModel(MIN_RATE_AMPS, MAX_RATE_AMPS);
        setRateViewModel.setRate(MIN_RATE_AMPS);

        setTimeViewModel = new SetTimeViewModel(MIN_RATE_AMPS, MAX_RATE_AMPS);
        setTimeViewModel.setTime(MIN_RATE_AMPS);

        // The timer label starts as the set-time prompt in primary blue until a timer is
        // confirmed.
        setDefaultTimerLabel();

        Log.d(TAG, "onCreate: finished");
    }

    @Override
    @Nullable
    public View onCreateView( final LayoutInflater inflater,
                              @Nullable final ViewGroup container,
                              @Nullable final Bundle savedInstanceState )
    {
        Log.d(TAG, "onCreateView: started");
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        ChargingViewFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.charging_view_fragment, container, false);
        View view = binding.getRoot();

        binding.setVm(viewModel);
        binding.setHandlers(handlers);
        binding.setEnergyViewModel(this.setRateViewModel);
        binding.setTimeViewModel(this.setTimeViewModel);

        // Forces the bindings to apply now, so the first frame already reflects the view models.
        binding.executePendingBindings();

        Log.d(TAG, "onCreateView: finished");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        Log.d(TAG, "onActivityCreated: started");

        super.onActivityCreated(savedInstanceState);
        // Checked once per activity creation. The result gates the choose-image dialog in
        // onDeviceImageClick.
        cameraAvailable = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        Log.d(TAG, "onActivityCreated: finished");
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume: started");
        super.onResume();
        // Resumes the pulse that onPause paused.
        if(valueAnimator != null)
            valueAnimator.resume();
        
        WallboxApplication app = WallboxApplication.getWallboxApplication();

        // Drops any leftover subscriptions before creating a fresh container, so each resume holds
        // exactly one set of streams.
        this.unsubscribeIfNeeded();
        subscriptions = new CompositeSubscription();
        // The current device is null before the first connection. An empty Optional puts the view
        // into the STARTING state.
        updateViewModel(Optional.ofNullable(app.getCurrentWallboxDevice()));

        // Device changes are delivered on the main thread and dropped while a charging or rate
        // request is in flight.
        subscriptions.add(app.currentWallboxDeviceChanged().observeOn(AndroidSchedulers.mainThread()).subscribe((WallboxDevice device) ->
        {
            if(!operationInFlight)
                updateViewModel(Optional.of(device));
        }));

        // Picture changes are ignored while the green check is shown so the check is not replaced.
        // True selects the custom image tag and false selects the default.
        subscriptions.add(app.getCurrentWallboxPictureChanged().observeOn(AndroidSchedulers.mainThread())
            .filter(ignore-> !viewModel.isShowingGreenCheck()).subscribe((Boolean hasCustomPicture)->
        {
            if(!hasCustomPicture)
                viewModel.setImageTag(DEFAULT_DEVICE_IMAGE);
            else
                viewModel.setImageTag(CUSTOM_DEVICE_IMAGE);

            viewModel.refreshDeviceImage();
        }));

        // The power and rate text containers open explanatory dialogs when tapped. These click
        // streams are bound only when the view exists and are released in onPause.
        if(getView() != null)
        {
            subscriptions.add(RxView.clicks(
                    getView().findViewById(R.id.power_text_container)
                ).subscribe(o-> showDialogForCurrentPower()));

            subscriptions.add(RxView.clicks(
                getView().findViewById(R.id.rate_text_container)
            ).subscribe(o-> showDialogForCurrentRate()));
        }

        // Refreshes the device image and charging view to match the model state just loaded.
        resetDeviceImage();//ensure image is properly set

        // Covers a timer that expired while this fragment was not resumed and its countdown was
        // therefore not running.
        this.showTimerCompletedIfNeeded(app);

        Log.d(TAG, "onResume: finished");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
    {
        super.onActivityResult(requestCode,resultCode,returnIntent);
        // Only RESULT_OK is handled for every request code. On any other result, only a cancelled
        // camera capture needs cleanup.
        if (resultCode == Activity.RESULT_OK)
        {
            WallboxApplication app = WallboxApplication.getWallboxApplication();
            switch (requestCode)
            {
                case TAKE_PHOTO_RESULT:
                {
                    // The captured image is restored under the view model's image file name. The
                    // custom-image tag is then saved in preferences under the device serial, and
                    // the image is refreshed.
                    ImageFileProcessor.restoreOriginalImage(getActivity(), viewModel.getImageFileName());
                    app.saveInPreferences(getActivity(), viewModel.getSerial(), CUSTOM_DEVICE_IMAGE);
                    viewModel.setImageTag(CUSTOM_DEVICE_IMAGE);
                    viewModel.refreshDeviceImage();
                    break;
                }
                case CHOOSE_IMAGE_GALLERY_RESULT:
                {
                    Uri imageUri = returnIntent.getData();
                    // The custom-image preference is saved only when the gallery image was
                    // actually stored.
                    boolean wasStored = viewModel.storeImageFromGallery(getActivity(), imageUri);
                    if(wasStored)
                        app.saveInPreferences(getActivity(),viewModel.getSerial(), CUSTOM_DEVICE_IMAGE);
                    break;
                }
                case DEVICE_DISCOVERY_ACTIVITY_REQUEST_CODE:
                {
                    // Returning from device discovery removes the timer of whichever device is
                    // current at that moment.
                    stopTimer();
                    break;
                }
            }
        }
        else if(requestCode == TAKE_PHOTO_RESULT) //remove temp image if user cancelled selection from camera
        {
            // The temporary camera file is named with IMAGE_TMP_PREFIX followed by the view
            // model's image file name.
            String imageFileTmp = IMAGE_TMP_PREFIX + viewModel.getImageFileName();
            ImageFileProcessor.deleteImageFile(getActivity(), imageFileTmp);
        }
    }

    /**
     * Triggers the completion UI only for a timer that is both running and expired. A null app, an
     * absent device or no timer does nothing.
     */
    private void showTimerCompletedIfNeeded(WallboxApplication app)
    {
        //was this view visible after timer completed?
        if(app != null)
        {
            Optional<WallboxDevice> findDevice = Optional.ofNullable(app.getCurrentWallboxDevice());
            if(findDevice.isPresent())
            {
                Timer timer = TimerManager.get().getTimer(findDevice.get());
                if(timer != null && timer.isRunning() && timer.isExpired())
                {
                    this.onCountdownTimerCompleted();
                }
            }
        }
    }

    //endregion

    // region WallboxDevice handling
    /**
     *  updates ChargingViewModel according with possible empty WallboxDevice
     *  meaning that device wasn't yet connected to
     */
    private  void updateViewModel(Optional<WallboxDevice> deviceOpt)
    {
        // Copies power use, the maximum rate and the current rate into the models. A null device
        // state is treated as STARTING.
        if(deviceOpt.isPresent())
        {
            WallboxDevice device = deviceOpt.get();
            viewModel.setPowerUse(device.getPowerUse().floatValue());
            // The device's maximum current in amps becomes the upper bound of the rate picker.
            setRateViewModel.setMaxValue(device.maxCurrentInAmps());
            viewModel.setCurrentRate(device.getRate());

            WallboxState currentState;
            if(device.getState() != null)
                currentState = WallboxState.fromInt(device.getState());
            else
                currentState = WallboxState.STARTING;

            viewModel.changeCurrentState(currentState);
            viewModel.setSerial(device.getSerial());

            // A rate of zero or less disables the set-rate and set-time buttons and shows loading.
            // This call needs the view to exist.
            setButtonsEnabled(device.getRate() > 0);
        }
        else
            viewModel.changeCurrentState(WallboxState.STARTING);

    }

    /**
     * Unsubscribes without clearing the field. onResume calls this and then replaces the
     * container.
     */
    private void unsubscribeIfNeeded()
    {

        if(subscriptions != null)
        {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the device, picture, click and countdown streams, then pauses the pulse so it can
        // resume where it left off.
        this.unsubscribeIfNeeded();
        if(valueAnimator != null)
            valueAnimator.pause();
    }

    @Override
    public void notify(WallboxDevice deviceChanged)
    {
    }
    //endregion

    //region update view interface
    @Override
    public void onDeviceStarting()
    {
        // These callbacks check through Preconditions that they run on the UI thread before
        // changing the circle.
        Preconditions.checkUiThread();
        setChargingCircleColor(R.color.lightGray);
    }


    @Override
    public void onDeviceNotReady()
    {
        Preconditions.checkUiThread();
        setChargingCircleColor(R.color.lightGray);
    }

    @Override
    public void onDeviceReady()
    {
        Preconditions.checkUiThread();
        setChargingCircleColor(R.color.primaryBlue);
    }

    @Override
    public void onDeviceCharging()
    {
        Preconditions.checkUiThread();
        // Charging pulses between highlighted and primary blue. It also starts the countdown if
        // the device has an unexpired timer.
        animateChargingCircle(R.color.highlightedPrimaryBlue, R.color.primaryBlue);
        this.startCountdownTimer();
    }

    @Override
    public void onDeviceError()
    {
        setChargingCircleColor(R.color.red);
    }

    /**
     * The circle must turn transparent before the green check is shown, because
     * setChargingCircleColor returns early once the check is showing. The timer is then removed
     * and the label reset.
     */
    private void onCountdownTimerCompleted()
    {
        setChargingCircleColor(android.R.color.transparent);
        viewModel.showGreenCheckImage();
        WallboxDevice device = WallboxApplication.getWallboxApplication().getCurrentWallboxDevice();
        TimerManager.get().removeTimer(device);
        setDefaultTimerLabel();
    }

    private void resetDeviceImage()
    {
        viewModel.refreshDeviceImage();
        viewModel.updateChargingView();
    }

    //endregion

    //region countdown timer
    private void startCountdownTimer()
    {

        // Acts only on an unexpired timer for the current device. Any existing countdown is
        // stopped before a new one starts so two intervals never update the label.
        WallboxDevice device = WallboxApplication.getWallboxApplication().getCurrentWallboxDevice();

        Timer timer = TimerManager.get().getTimer(device);
        if(timer !=null && !timer.isExpired())
        {
            timer.start();
            viewModel.setTimerLabelColor(AndroidSdkUtils.safeGetColor(getResources(), R.color.primaryBlue, null));
            stopCountdown();
            startCountdown(timer);
        }
    }


    private void updateTimeRemaining(Timer timer)
    {
        viewModel.setTimerLabel(getTimerLabel(timer));
    }

    /**
     * Returns the remaining period, with colons replaced by spaces on every other call. For
     * example, "00:45" becomes "00 45" on the next tick, producing the blink.
     */
    private String getTimerLabel(Timer timer)
    {

        String timeLabel = timer.periodRemainingAsString();
        if(!showSeparator)
        {
            timeLabel = timeLabel.replace(":", " ");
        }

        showSeparator = !showSeparator;
        return timeLabel;
    }
    //endregion

    private void startCountdown(Timer timer)
    {
        // Ticks once per second on the main thread, with the first tick after one second. A
        // running, unexpired timer updates the label, an expired timer stops the countdown and
        // triggers the completion UI, and any other timer just stops the countdown.
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( (ignore)-> {

                if(timer.isRunning() && !timer.isExpired())
                {
                    updateTimeRemaining(timer);
                }
                else if(timer.isExpired())
                {
                    this.stopCountdown();
                    this.onCountdownTimerCompleted();
                }
                else
                    stopCountdown();  //just free observable
            });
            // Added to subscriptions so that onPause also stops the countdown.
            subscriptions.add(timerSubscription);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing else happens.
     */
    private void stopCountdown()
    {
        if(timerSubscription != null)
        {
            timerSubscription.unsubscribe();
            this.subscriptions.remove(timerSubscription);
            timerSubscription = null;
        }
    }

    /**
     * Public entry that removes the current device's timer, stops the countdown and restores the
     * set-time label.
     */
    public void stopTimer()
    {
        WallboxDevice device = WallboxApplication.getWallboxApplication().getCurrentWallboxDevice();
        TimerManager.get().removeTimer(device);
        stopCountdown();
        setDefaultTimerLabel();
    }
    /**
     *  these buttons should be enabled only when amp rate is set
     */
    public void setButtonsEnabled(boolean enabled)
    {
        if(!enabled)
            viewModel.beginLoading();
        else
            viewModel.endLoading();

        View v = getView().findViewById(R.id.set_rate);
        v.setEnabled(enabled);

        v = getView().findViewById(R.id.set_time_button);
        v.setEnabled(enabled);
    }

    private void showDialogForConnectionIssues()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });

        builder.setMessage(R.string.dialog_for_connection_issues_message);
        builder.setTitle(R.string.dialog_for_connection_issues_title);
        builder.show();
    }

    private void showDialogForDeviceNotPluggedIn()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });

        builder.setMessage(R.string.dialog_for_device_unplugged_message);
        builder.setTitle(R.string.dialog_for_device_unplugged_title);
        builder.show();
    }

    void showRfIdEnabled()
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setPositiveButton(R.string.dismiss, (dialog, which) -> {
            dialog.dismiss();
        });
        dialogBuilder.setMessage(R.string.rfid_enabled_dialog_message);
        dialogBuilder.setTitle(R.string.rfid_enabled_dialog_title);
        dialogBuilder.show();
    }

    /**
     * The second setPositiveButton call replaces the first, so the dialog shows a single dismiss
     * button.
     */
    private void showDialogForCurrentPower()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });

        builder.setMessage(R.string.current_power_use_body);
        builder.setTitle(R.string.current_power_use_title);
        builder.setPositiveButton(R.string.dismiss, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    private void showDialogForCurrentRate()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });

        builder.setMessage(R.string.current_rate_body);
        builder.setTitle(R.string.current_rate_title);

        // As with the power dialog, this later positive button replaces the earlier OK button.
        builder.setPositiveButton(R.string.dismiss,(dialog, which) ->
        {
            dialog.dismiss();
        });

        builder.show();
    }


    //endregion

    //region update common view

    @Override
    public void onDeviceAuthorizationRejected()
    {
        setChargingCircleColor(R.color.lightGray);
    }
    //endregion
    //region set rate interface
    @Override
    public void onSetTimeClick()
    {
        Log.d(TAG, "onSetTimeClick: started");
        // The time model is reset each time so the sheet opens with fresh values rather than the
        // last selection.
        setTimeViewModel.reset();
        SetTimeFragmentBinding binding = DataBindingUtil.inflate(getLayoutInflater(null), R.layout.set_time_fragment, null, false);
        binding.setChargingViewModel(this.viewModel);
        binding.setSetTimeViewModel(setTimeViewModel);

        auxControlDialog = new NoHideBottomSheetDialog(getContext());
        auxControlDialog.setContentView(binding.getRoot());
        auxControlDialog.show();
    }

    @Override
    public void onConfirmSetTime()
    {
        Log.d(TAG, "onConfirmSetTime: started");
        // The chosen value is in hours and converted to whole seconds. For example, 1.5 becomes
        // 1.5 × 3600 = 5400, and a value that rounds to 0 removes any existing timer.
        long time = Math.round(setTimeViewModel.getTime() * 3600.0); // time in seconds
        WallboxDevice device = WallboxApplication.getWallboxApplication().getCurrentWallboxDevice();
        if(time > 0)
        {
            Timer timer = TimerManager.get().newTimer(device, time);
            // A newly set timer shows its full period in light gray until the countdown starts and
            // turns the label blue.
            viewModel.setTimerLabelColor(AndroidSdkUtils.safeGetColor(getResources(), R.color.text_LightGray, null));
            viewModel.setTimerLabel(timer.periodRemainingAsString());

            // The countdown starts immediately only if the device is charging now. Otherwise
            // onDeviceCharging starts it later.
            if(device.getState().intValue() == WallboxState.CHARGING.getValue())
                this.startCountdownTimer();
            // Persists the device by serial in the background. Failures are only logged.
            WallboxDeviceDAO.updateBySerialAsync(device).observeOn(AndroidSchedulers.mainThread()).subscribe(Actions.empty(), (throwable) ->
                errorHandler.logException(throwable, "onSetTimeClick", "error updating device, serial=%s" , device.getSerial() ));

        }
        else //remove timer if exist one
        {
            TimerManager.get().removeTimer(device);
            stopCountdown();
            setDefaultTimerLabel();
        }
        // The bottom sheet is dismissed in both branches.
        this.onHideControlDialog();
    }
    @Override
    public void onSetRateClick()
    {
        Log.d(TAG, "onSetRateClick: started");

        setRateViewModel.reset();
        SetRateFragmentBinding binding = DataBindingUtil.inflate(getLayoutInflater(null), R.layout.set_rate_fragment, null, false);
        binding.setChargingViewModel(this.viewModel);
        binding.setSetRateViewModel(this.setRateViewModel);

        auxControlDialog = new NoHideBottomSheetDialog(getContext());
        auxControlDialog.setContentView(binding.getRoot());
        auxControlDialog.show();
    }

    @Override
    public void onConfirmSetRate()
    {
        Log.d(TAG, "onConfirmSetRate: started");
        int rateInAmps = setRateViewModel.getRate();
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        WallboxDevice device = app.getCurrentWallboxDevice();

        // A request is sent only when the chosen rate differs from the device's rate. The service
        // receives the value converted from amps to milliamps.
        if(rateInAmps != device.getRate())
        {
            viewModel.beginStartCharging();
            operationInFlight = true;

            app.getWallboxCommunicationService().setRate(WallboxDevice.ampsToMilliAmps(rateInAmps), device).subscribe(new Subscriber<WallboxDevice>()
            {
                @Override
                public void onCompleted()
                {
                }

                @Override
                public void onError(Throwable t)
                {
                    Log.e(TAG, "onConfirmSetRate: start charging error.", t);
                    boolean showErrorState = false;

                    // An RFID-enabled error shows its own dialog without the error state. Every
                    // other error shows the connection dialog and sets the error state.
                    if(t instanceof RfIdEnabledException)
                    {
                        showRfIdEnabled();
                    }
                    else //general error
                    {
                        showDialogForConnectionIssues();
                        showErrorState = true;
                    }

                    operationInFlight = false;
                    viewModel.failedStartCharging(showErrorState);
                    Log.d(TAG, "Completed error handler.");
                }

                @Override
                public void onNext(WallboxDevice wallboxDevice)
                {
                    // The plug state is read from the device captured before the request, not from
                    // the emitted device.
                    if(device.isPluggedIn()) //re-verify
                    {
                        Log.d(TAG, "onConfirmSetRate: setRate completed... start charging");
                        viewModel.endStartCharging();
                    }
                    else //unplugged while charging
                    {
                        Log.d(TAG, "onConfirmSetRate: setRate completed... not plugged in");
                        viewModel.endStopCharging();
                    }
                    operationInFlight = false;
                }
            });
        }

        this.onHideControlDialog();
    }

    @Override
    public void onHideControlDialog()
    {
        Log.d(TAG, "onHideControlDialog: started");
        // Safe when no sheet is open, and clears the reference after dismissing.
        if(auxControlDialog != null)
        {
            auxControlDialog.dismiss();
            auxControlDialog = null;
        }

    }
    //endregion
    //region start/stop charging

    private void startDeviceCharging()
    {
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        WallboxDevice device = app.getCurrentWallboxDevice();
        viewModel.beginStartCharging();
        // Under tests no service call is made and the view model moves straight to the charging
        // state.
        if(!WallboxApplication.isRunningTest())
        {
            operationInFlight = true;
            getWallboxService().startChargeOnWallbox(device).subscribe(new Subscriber<WallboxDevice>()
            {
                @Override
                public void onCompleted()
                {
                }

                @Override
                public void onError(Throwable t)
                {
                    Log.e(TAG, "Start charging error.", t);
                    boolean showErrorState = false;
                    // When the device is not plugged in, the view model is first moved to the
                    // stopped state and then told that starting failed, without the error state.
                    if(t instanceof NotPluggedInException)
                    {
                        showDialogForDeviceNotPluggedIn();
                        viewModel.endStopCharging();
                    }
                    else if (t instanceof RfIdEnabledException)
                    {
                        showRfIdEnabled();
                    }
                    else //general error
                    {
                        showDialogForConnectionIssues();
                        showErrorState = true;
                    }

                    operationInFlight = false;
                    viewModel.failedStartCharging(showErrorState);
                    Log.d(TAG, "Completed error handler.");
                }

                @Override
                public void onNext(WallboxDevice wallboxDevice)
                {
                    Log.d(TAG, "Start charging completed.");



                    operationInFlight = false;
                    viewModel.endStartCharging();

                }
            });
        }
        else
            viewModel.endStartCharging();
    }

    private void stopDeviceCharging()
    {
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        WallboxDevice device = app.getCurrentWallboxDevice();
        viewModel.beginStopCharging();
        if(!WallboxApplication.isRunningTest()) {
        operationInFlight = true;
            getWallboxService().stopChargeOnWallbox(device).subscribe(new Subscriber<WallboxDevice>()
            {
                @Override
                public void onCompleted()
                {
                }

                @Override
                public void onError(Throwable t)
                {
                    Log.e(TAG, "Stop charging error.", t);
                    boolean showErrorState = false;
                    if(t instanceof NotPluggedInException)
                    {
                        showDialogForDeviceNotPluggedIn();
                    }
                    else if (t instanceof RfIdEnabledException)
                    {
                        showRfIdEnabled();
                    }
                    else
                    {
                        //connection problems
                        showDialogForConnectionIssues();
                        showErrorState = true;
                    }

                    operationInFlight = false;
                    viewModel.failedStopCharging(showErrorState);

                }

                @Override
                public void onNext(WallboxDevice wallboxDevice)
                {
                    Log.d(TAG, "Stop charging completed.");

                    operationInFlight = false;

                    viewModel.endStopCharging();

                    // After a successful stop, the emitted device's timer is removed and the
                    // countdown and label are reset.
                    TimerManager.get().removeTimer(wallboxDevice);
                    stopCountdown();
                    setDefaultTimerLabel();
                }
            });
        }
        else
            viewModel.endStopCharging();
    }
    //endregion

    @SuppressWarnings("deprecation")
    private void setDefaultTimerLabel()
    {
        // getString and getResources need the fragment to be attached, which is already true
        // during onCreate.
        viewModel.setTimerLabel(getString(R.string.set_time));
        viewModel.setTimerLabelColor(AndroidSdkUtils.safeGetColor(getResources(), R.color.primaryBlue, null));
    }

    private IWallboxCommunicationService getWallboxService()
    {
        return WallboxApplication.getWallboxApplication().getWallboxCommunicationService();
    }

    private GradientDrawable getChargingCircleDrawable(Resources res)
    {
        // The charging circle background drawable is cast to GradientDrawable so its fill color
        // can be set.
        return (GradientDrawable) AndroidSdkUtils.safeGetDrawable(res, R.drawable.charging_circle_background, null);
    }

    @SuppressWarnings("deprecation")
    private void setChargingCircleColor(@ColorRes int color)
    {
        // Color changes are suppressed while the green check is shown, which keeps the completion
        // UI intact.
        if(viewModel.isShowingGreenCheck())
            return;

        if(getView() != null)
        {
            Resources res = this.getActivity().getResources();
            GradientDrawable chargingCircle = getChargingCircleDrawable(res);
            chargingCircle.setColor(AndroidSdkUtils.safeGetColor(res, color, null));
            // The recolored drawable is set as the background of the device image container.
            getView().findViewById(R.id.deviceImageContainer).setBackground(chargingCircle);
        }
        else
            Log.w(TAG, "setChargingCircleColor: called when view == null");
    }

    @SuppressWarnings("deprecation")
    private void animateChargingCircle(@ColorRes int fromColor, @ColorRes int toColor)
    {
        if(viewModel.isShowingGreenCheck())
            return;

        if(getView() != null)
        {
            Resources res = this.getActivity().getResources();
            GradientDrawable chargingCircle = getChargingCircleDrawable(res);
            View chargingCircleView = getView().findViewById(R.id.deviceImageContainer);
            chargingCircleView.setBackground(chargingCircle);


            // Cancels any previous pulse so only one animator drives the circle.
            if(valueAnimator != null)
                valueAnimator.cancel();

            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                AndroidSdkUtils.safeGetColor(res,fromColor, null),
                AndroidSdkUtils.safeGetColor(res,toColor,null));

            // Repeats forever in reverse mode, fading from the first color to the second and back
            // again.
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.addUpdateListener((animator) -> {
                int value = (Integer) animator.getAnimatedValue();
                // Each frame writes the interpolated ARGB color into the drawable set as the
                // container's background.
                chargingCircle.setColor(value);
            });
            // The duration comes from an integer resource and covers one leg of the fade.
            valueAnimator.setDuration(res.getInteger(R.integer.device_animation_duration));
            valueAnimator.start();
        }
        else
            Log.w(TAG, "animateChargingCircle: called when view == null");
    }
}
