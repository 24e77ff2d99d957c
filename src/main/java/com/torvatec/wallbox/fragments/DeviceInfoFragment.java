/*
 * A single DeviceInfoViewModel, bound to the layout as vm, holds the shown values and the
 * edit-mode flag. While resumed, the fragment fills the model from the application's current
 * device and refreshes it on each change, delivered on the main thread; pausing drops that
 * subscription. The options item toggles edit mode and rebuilds the menu each time. Leaving edit
 * mode writes the edited name and IP by serial in the background, then makes that device current.
 */
package com.torvatec.wallbox.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torvatec.wallbox.R;
import com.torvatec.wallbox.WallboxApplication;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.databinding.DeviceInfoFragmentBinding;
import com.torvatec.wallbox.utils.ErrorHandler;
import com.torvatec.wallbox.viewmodel.DeviceInfoViewModel;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows the current wallbox's name, IP, serial, firmware and max rate. The toolbar's edit item
 * switches to edit mode, where name and IP can be changed; its save item stores them.
 */
public class DeviceInfoFragment extends Fragment {

    private static final String TAG = "DeviceInfoFragment";
    /**
     * Id of the only menu item, matched in onOptionsItemSelected; other ids go to the superclass.
     */
    private static final int MENU_EDIT = 1;

    /**
     * Created with the fragment rather than the view, so values and edit mode outlive a view
     * rebuilt in onCreateView.
     */
    private final DeviceInfoViewModel viewModel = new DeviceInfoViewModel();
    private final ErrorHandler errorHandler = new ErrorHandler(TAG);
    private CompositeSubscription subscriptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DeviceInfoFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.device_info_fragment, container, false);
        binding.setVm(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        // A fresh composite is needed on each resume: once unsubscribed in onPause, an RxJava
        // composite immediately unsubscribes anything added to it.
        subscriptions = new CompositeSubscription();
        // Shows the current device at once instead of waiting for the next change.
        showDevice(app.getCurrentWallboxDevice());
        subscriptions.add(app.currentWallboxDeviceChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDevice));
    }

    @Override
    public void onPause() {
        super.onPause();
        subscriptions.unsubscribe();
    }

    private void showDevice(WallboxDevice device) {
        // A null device leaves the fields as they are; in edit mode, updates are dropped so the
        // user's unsaved input is not overwritten.
        if (device == null || viewModel.getIsEditMode()) {
            return;
        }
        viewModel.setDeviceName(device.getName());
        viewModel.setIpAddress(device.getIp());
        viewModel.setSerialNumber(device.getSerial());
        viewModel.setFirmwareVersion(device.getFirmware());
        viewModel.setMaxRate(getString(R.string.amps_with_units, device.maxCurrentInAmps()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The title follows edit mode: Save while editing, Edit otherwise.
        MenuItem item = menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, viewModel.getIsEditMode() ? R.string.save : R.string.edit);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_EDIT) {
            return super.onOptionsItemSelected(item);
        }
        // Saves only when leaving edit mode, before the flag flips.
        if (viewModel.getIsEditMode()) {
            saveDevice();
        }
        viewModel.setIsEditMode(!viewModel.getIsEditMode());
        // Forces onCreateOptionsMenu to run again, so the item gets its new title.
        getActivity().invalidateOptionsMenu();
        return true;
    }

    /**
     * Saves the edited name and IP and makes the saved device the current one.
     */
    private void saveDevice() {
        WallboxApplication app = WallboxApplication.getWallboxApplication();
        // Edits a new WallboxDevice built from the current one; its serial is the key for the
        // update.
        WallboxDevice device = new WallboxDevice(app.getCurrentWallboxDevice());
        device.setName(viewModel.getDeviceName());
        device.setIp(viewModel.getIpAddress());
        // Edit mode has already been left when this completes. On success the updated device
        // becomes current and the count is ignored; on error only a log entry with the serial is
        // written.
        WallboxDeviceDAO.updateBySerialAsync(device)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> app.setCurrentWallboxDevice(device), throwable ->
                        errorHandler.logException(throwable, "saveDevice", "error updating device, serial=%s", device.getSerial()));
    }
}
