/*
 * Lists wallbox chargers found on the network that are not yet stored locally, and lets the user
 * pick one or type an IP address, name it, save it and return to the caller. Each resume creates a
 * fresh CompositeSubscription, wires the swipe and retry listeners and starts a refresh. The
 * refresh shows the progress bar, then either runs network discovery or, under test, adds a test
 * device. Discovered devices are checked by serial against the stored ones, and the new ones are
 * collected into newDevices on the main thread. When the stream ends, the adapter is rebuilt and
 * either the list or the retry button is shown. Picking a device opens the naming dialog, whose
 * Done action saves the device, makes it current, sets RESULT_OK and finishes.
 */
package com.torvatec.wallbox.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.service.IWallboxCommunicationService;
import com.torvatec.wallbox.utils.ErrorHandler;
import com.torvatec.wallbox.viewmodel.DeviceDiscoveryViewModel;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import static com.torvatec.wallbox.utils.Constants.DEVICE_DISCOVERY_ACTIVITY_REQUEST_CODE;

public class DeviceDiscoveryActivity extends AppCompatActivity {

    private static final String LOGGER_TAG = "DeviceDiscoveryActivity";
    /**
     * Tagged with LOGGER_TAG so every exception logged from this screen carries the same tag.
     */
    ErrorHandler errorHandler = new ErrorHandler(LOGGER_TAG);

    @SuppressWarnings("WeakerAccess")
    RecyclerView devicesView;

    /**
     * Devices found in the current round, wrapped in view models; cleared at the start of
     * discoverDevices and passed to the adapter as the same list object.
     */
    ArrayList<DeviceDiscoveryViewModel> newDevices = new ArrayList<>();
    private final WallboxApplication wallboxApplication = WallboxApplication.getWallboxApplication();
    /**
     * Replaced in every onResume and unsubscribed in onPause, so the retry clicks, the discovery
     * stream and the adapter click streams all stop when the screen pauses.
     */
    private CompositeSubscription subscription;

    @SuppressWarnings("WeakerAccess")
    View rootView;
    /**
     * Static, so the value outlives this instance: it is set on back press and read by the next
     * onCreate.
     */
    private static boolean backPressed = false;

    public static boolean isBackPressed() {
        return backPressed;
    }

    public static void setBackPressed(boolean backPressed) {
        DeviceDiscoveryActivity.backPressed = backPressed;
    }

    /**
     * The context is cast to Activity, so it must be one; the result comes back to its
     * onActivityResult under DEVICE_DISCOVERY_ACTIVITY_REQUEST_CODE.
     */
    public static void startInstance(Context context) {
        final Intent intent = new Intent(context, DeviceDiscoveryActivity.class);
        ((Activity) context).startActivityForResult(intent, DEVICE_DISCOVERY_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the previous instance was left with back, the flag is cleared and the task is sent to
        // the background; the layout is still set up below.
        if(isBackPressed()){
            setBackPressed(false);
            moveTaskToBack(true);
        }

        setContentView(R.layout.activity_device_discovery);

        initDevicesView();
    }

    private void initDevicesView() {
        devicesView = (RecyclerView) findViewById(R.id.device_list);
        devicesView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        devicesView.setLayoutManager(layoutManager);
    }

    private void listenForSwipeRefresh() {

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is hidden at once because refreshDevices shows its own progress bar.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshDevices();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // A new composite is needed because an RxJava 1 CompositeSubscription that was
        // unsubscribed in onPause unsubscribes anything added to it afterwards.
        subscription = new CompositeSubscription();
        rootView = findViewById(R.id.root_view);

        listenForSwipeRefresh();
        listenForRetryClick();
        refreshDevices();
    }

    @Override
    protected void onPause() {

        super.onPause();

        subscription.unsubscribe();
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super, which finishes the activity.
        setBackPressed(true);
        super.onBackPressed();
    }
    /**
     * Loads the stored devices through the DAO and turns them into a map keyed by serial, for the
     * filter in discoverDevices.
     */
    private Observable<Map<String, WallboxDevice>> existingDevices(){

        return WallboxDeviceDAO.devicesAsync()
            .map(DeviceDiscoveryActivity::devicesBySerial);
    }

    @SuppressWarnings("JavadocReference")
    /**
     * Takes a list of {@link WallboxDevice}s and turns it into a map keyed by the
     * {@link WallboxDevice}'s serial number.
     */
    static Map<String, WallboxDevice> devicesBySerial(List<WallboxDevice> devices){

        // Example: stored devices with serials A, B, A give {A: first A, B: B}.
        Map<String, WallboxDevice> existingDevices = new HashMap<>();

        for(WallboxDevice device : devices){

            // keep only the first device seen for each serial number
            if(!existingDevices.containsKey(device.getSerial())) {

                existingDevices.put(device.getSerial(), device);
            }
        }

        // An empty list gives an empty map, so every discovered device then passes
        // isNotKnownDevice.
        return existingDevices;
    }

    private void refreshDevices() {

        setRetryButtonVisibility(View.GONE);
        setListVisibility(View.GONE);
        setProgressVisibility(View.VISIBLE);

        // Under test, the network is skipped: the test wallbox is added and completion runs at
        // once.
        if(!WallboxApplication.isRunningTest()) {

            discoverDevices();
        }
        else{

            addDeviceToList(WallboxDevice.getTestWallbox());
            onDiscoverDevicesComplete();
        }
    }

    /**
     * Runs after discovery terminates and directly in the test branch; it builds a new adapter
     * each time.
     */
    private void onDiscoverDevicesComplete() {
        setProgressVisibility(View.GONE);
        setDeviceAdapter();

        // With no new devices, only the retry button is shown and the list container stays hidden.
        if (newDevices.isEmpty()) {
            setRetryButtonVisibility(View.VISIBLE);
            setListVisibility(View.GONE);
        } else {
            setRetryButtonVisibility(View.GONE);
            setListVisibility(View.VISIBLE);
        }
    }

    private void discoverDevices() {

        // Cleared before subscribing, so devices from an earlier round are not shown again.
        newDevices.clear();
        final IWallboxCommunicationService svc = getWallboxService();
        Observable<WallboxDevice> discoveredDevices = svc.discoverDevicesAsync()
            .subscribeOn(Schedulers.computation());
        Observable<Map<String, WallboxDevice>> existingDevices = existingDevices();
        // For each stored-device map, flatMap subscribes to discovery and pairs every found device
        // with that map. The filter drops stored serials and the map unwraps the device. Example:
        // stored {S1}, discovered S1 and S2, so only S2 is added. Because observeOn comes first,
        // doAfterTerminate runs on the main thread after either completion or error, so the
        // progress bar is hidden in both cases.
        subscription.add(existingDevices.flatMap(existing -> discoveredDevices.map(device -> new Pair<>(device, existing)))
                .filter(DeviceDiscoveryActivity::isNotKnownDevice)
                .map(DeviceDiscoveryActivity::firstDevice)
                .observeOn(AndroidSchedulers.mainThread())
                    .doAfterTerminate(this::onDiscoverTerminated)
                    .subscribe(this::addDiscoveredDevice, throwable -> errorHandler.logException(throwable, "discoverDevices")));
    }

    /**
     * Returns a boxed Boolean so the method reference fits filter's Func1.
     */
    static Boolean isNotKnownDevice(Pair<WallboxDevice, Map<String, WallboxDevice>> pair){

        final Map<String, WallboxDevice> existingDevices = pair.second;
        final WallboxDevice discoveredDevice = pair.first;

        return !existingDevices.containsKey(discoveredDevice.getSerial());
    }

    static WallboxDevice firstDevice(Pair<WallboxDevice, Map<String, WallboxDevice>> filtered){
        return filtered.first;
    }

    /**
     * Method-reference target for doAfterTerminate in discoverDevices.
     */
    final void onDiscoverTerminated(){
        onDiscoverDevicesComplete();
    }

    final void addDiscoveredDevice(WallboxDevice device){
        addDeviceToList(device);
    }

    private void listenForRetryClick() {
        // Each click emits one Void, and each one starts a full refresh.
        subscription.add(RxView.clicks(findViewById(R.id.retry_button))
                .subscribe(this::onRetryClicked));
    }

    final void onRetryClicked(Void aVoid){
        refreshDevices();
    }

    private IWallboxCommunicationService getWallboxService() {

        return wallboxApplication.getWallboxCommunicationService();
    }

    private void setRetryButtonVisibility(int visibility) {

        final View retryButton = findViewById(R.id.retry_button);
        retryButton.setVisibility(visibility);
    }

    private void setProgressVisibility(int visibility) {

        final View progress = findViewById(R.id.progressBar);
        progress.setVisibility(visibility);
    }

    private void setListVisibility(int visibility) {

        // Hides or shows the swipe layout that wraps the RecyclerView, so the swipe gesture goes
        // with the list.
        final View deviceList = findViewById(R.id.swipe_refresh_layout);
        deviceList.setVisibility(visibility);
    }

    /**
     * Only adds to newDevices; nothing is shown until setDeviceAdapter runs.
     */
    private void addDeviceToList(WallboxDevice device) {

        final DeviceDiscoveryViewModel model = new DeviceDiscoveryViewModel();
        model.setDevice(device);
        Log.d(LOGGER_TAG, "device: " + device.getSerial());
        newDevices.add(model);
    }

    /**
     * Each call adds another click subscription to the composite, and these stay until onPause.
     */
    private void setDeviceAdapter() {

        Log.d(LOGGER_TAG, "setDeviceAdapter() called, count=" + newDevices.size());
        final DeviceViewAdapter deviceViewAdapter = new DeviceViewAdapter(newDevices);
        devicesView.setAdapter(deviceViewAdapter);
        subscription.add(deviceViewAdapter.getDeviceClicks()
            .subscribe(this::onDeviceClicked));
    }

    /**
     * Asks the service for device information at the device's IP, then opens the naming dialog
     * without waiting for a reply.
     */
    final void onDeviceClicked(WallboxDevice device) {

        getWallboxService().requestDeviceInformation(device.getIp());
        showDeviceNameDialog(device);
    }

    private void showDeviceNameDialog(WallboxDevice device) {


        final NameDiscoveredDeviceDialog dialog = new NameDiscoveredDeviceDialog(this, getLayoutInflater(), device);

        dialog.setOnDoneClicked((dialogInterface, i) -> {

            // The name is read back from the device object and trimmed; if it is null or blank,
            // the click handler throws AssertionError.
            String deviceName = sanitizedDeviceName(device.getName());

            if (deviceName == null || deviceName.isEmpty()) {

                throw new AssertionError("Invalid device name");
            }

            device.updateLastAccessed();

            // The insert runs asynchronously and its errors are only logged; the activity finishes
            // without waiting for it.
            WallboxDeviceDAO.insertAsync(device)
                    .observeOn(AndroidSchedulers.mainThread()) // update UI in UIThread
                    .subscribe(Actions.empty(), (e) -> logDeviceInsertError(device, e));

            // The current device is set before finish so the caller can read it once it gets
            // RESULT_OK.
            wallboxApplication.setCurrentWallboxDevice(device);

            //Report success to the calling activity
            setResult(RESULT_OK);
            finish();
        });

        dialog.show();
    }

    final void logDeviceInsertError(WallboxDevice device, Throwable throwable){

        errorHandler.logException(throwable, "showDeviceNameDialog", "error inserting device: %s", device.getSerial());
    }

    private void showManualDeviceEntryDialog() {

        final ManualDeviceEntryDialog dialog = new ManualDeviceEntryDialog(this, getLayoutInflater());

        // Reads the typed IP address when the add button is pressed and looks up that device's
        // configuration.
        dialog.onAddDevice((dialogInterface, i) -> {
            final String ipAddress = dialog.getIpAddress();
            discoverDeviceConfiguration(ipAddress);
        });

        dialog.show();
    }

    private String sanitizedDeviceName(String name) {

        // Example: "  Garage " becomes "Garage", and "   " becomes an empty string.
        return name == null ? null : name.trim();
    }

    private void discoverDeviceConfiguration(String ipAddress) {

        // The dialog is shown before the request, and each of onNext, onError and onComplete
        // dismisses it; onNext also opens the naming dialog for each device emitted.
        final ProgressDialog progressDialog = showManualDeviceProgressDialog();

        Action1<WallboxDevice> onNext = device -> { progressDialog.dismiss(); showDeviceNameDialog(device); };
        Action0 onComplete = progressDialog::dismiss;
        Action1<Throwable> onError = throwable -> {
            progressDialog.dismiss();
            showConfigurationErrorDialog();
        };


        final IWallboxCommunicationService svc = getWallboxService();

        // This subscription is not added to the composite, so it keeps running after onPause.
        svc.requestDeviceInformation(ipAddress)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext, onError ,onComplete);
    }

    @NonNull
    private ProgressDialog showManualDeviceProgressDialog() {

        final ProgressDialog progressDialog = new ReversibleProgressDialog(this);
        progressDialog.setTitle(getString(R.string.device_configuration));
        progressDialog.setMessage(getString(R.string.configuring_device_please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot close it while waiting. The null formats hide the
        // numbers and percentage that the horizontal style would show.
        progressDialog.setCancelable(false);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.show();
        return progressDialog;
    }

    private void showConfigurationErrorDialog() {

        Runnable showDialog = () -> new AlertDialog.Builder(this)
                .setMessage(R.string.error_configuring_device)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.device_error)
                .setPositiveButton(R.string.ok, (dialog1, which) -> dialog1.dismiss())
                .show();

        // Posted with runOnUiThread because onError may be called off the main thread.
        runOnUiThread(showDialog);
    }

    /**
     * The public void method with a View parameter is the form Android needs for an onClick
     * handler named in a layout.
     */
    public void inputManuallyClicked(View view) {

        showManualDeviceEntryDialog();
    }

    /**
     * Inner class, so it can reach the activity; it reports item clicks through a PublishSubject
     * instead of calling the activity.
     */
    class DeviceViewAdapter extends RecyclerView.Adapter<DeviceViewAdapter.ViewHolder> {

        /**
         * Holds the reference it was given (newDevices), not a copy.
         */
        private List<DeviceDiscoveryViewModel> deviceList;
        /**
         * A PublishSubject only delivers a click to observers subscribed at the moment of that
         * click.
         */
        private final PublishSubject<WallboxDevice> onClickDevice = PublishSubject.create();

        public DeviceViewAdapter(List<DeviceDiscoveryViewModel> devices) {

            deviceList = devices;
        }


        public Observable<WallboxDevice> getDeviceClicks(){

            return onClickDevice.asObservable();
        }

        @Override
        public DeviceViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.layout_device_discovery_item, viewGroup, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            ViewDataBinding viewBinding = holder.getViewDataBinding();
            viewBinding.setVariable(BR.itemViewModel, deviceList.get(position));

            // The listener captures the position at bind time; recycled views get a new listener
            // when they are bound again.
            holder.itemView.setOnClickListener((view) -> onItemClicked(position, view));
        }

        final void onItemClicked(int position, View view){

            onClickDevice.onNext(deviceList.get(position).getDevice());
        }

        @Override
        public int getItemCount() {

            return deviceList != null ? deviceList.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ViewDataBinding viewDataBinding;

            public ViewHolder(ViewDataBinding viewDataBinding) {

                super(viewDataBinding.getRoot());
                this.viewDataBinding = viewDataBinding;
                // Runs any pending bindings at once, before onBindViewHolder sets the item
                // variable.
                this.viewDataBinding.executePendingBindings();
            }

            public ViewDataBinding getViewDataBinding() {

                return viewDataBinding;
            }
        }
    }
}
