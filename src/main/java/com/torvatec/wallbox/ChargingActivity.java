/*
 * Runs the main screen: a toolbar, a fragment container for the charging, device info and help
 * pages, and a navigation drawer whose header can slide up a list of stored devices. onCreate
 * builds the toolbar, drawer and back-stack listener. Between onResume and onPause, one
 * CompositeSubscription holds listeners on the device table and on the application's
 * current-device and device-picture streams, which refresh the drawer, title and header. Drawer
 * clicks on a device, on delete or on add go through DeviceListController to handlers that write
 * through WallboxDeviceDAO or change the application's current device.
 */
package com.torvatec.wallbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.wallbox.data.FetchLastAccessedDeviceCommand;
import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.fragments.ChargingViewFragment;
import com.torvatec.wallbox.fragments.DeviceInfoFragment;
import com.torvatec.wallbox.fragments.HelpFragment;
import com.torvatec.wallbox.fragments.HelpSubFragment;
import com.torvatec.wallbox.fragments.IHaveStaticTitle;
import com.torvatec.wallbox.ui.AppNavigationView;
import com.torvatec.wallbox.ui.DeviceDiscoveryActivity;
import com.torvatec.wallbox.ui.NavigationDeviceSelectView;
import com.torvatec.wallbox.ui.controller.FragmentController;
import com.torvatec.wallbox.utils.ErrorHandler;
import com.torvatec.wallbox.utils.ImageFileProcessor;
import com.torvatec.wallbox.utils.ImageProcessor;
import com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;

import io.fabric.sdk.android.Fabric;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import static com.torvatec.wallbox.utils.Constants.CUSTOM_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEFAULT_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEVICE_IMAGE_FROM_DRAWER;
import static com.torvatec.wallbox.utils.Constants.WB_CUSTOM_IMG_SUFFIX;

public class ChargingActivity extends AppCompatActivity {

    private static final String TAG = "ChargingActivity";

    private Toolbar mainToolbar;
    /**
     * Shared application object that holds the current device and the streams that announce its
     * changes; most methods read the current device from here instead of keeping their own copy.
     */
    private WallboxApplication app = WallboxApplication.getWallboxApplication();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created in onCreate, so onActivityResult checks it for null before forwarding results.
     */
    private FragmentController mFragmentDirector;
    private ImageView mDeviceView;
    /**
     * Static, so the last back-press time is kept across instances of this activity; onBackPressed
     * compares it against a two-second window.
     */
    private static long lastTimeBackPressed;
    private AppNavigationView navigationView;
    /**
     * Recreated in each onResume, because an RxJava CompositeSubscription that has been
     * unsubscribed in onPause immediately unsubscribes anything added to it later.
     */
    private CompositeSubscription subscription;
    /**
     * Built during field initialisation, before any layout exists, so its view is looked up lazily
     * on first use.
     */
    private DeviceListController deviceListController = new DeviceListController();
    ErrorHandler errorHandler = new ErrorHandler(TAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.main_view_activity);

        // Must exist before setupNavigationDrawer, whose device-list and back handling reach the
        // current fragment through it.
        mFragmentDirector = new FragmentController(getSupportFragmentManager());
        mDeviceView = (ImageView) findViewById(R.id.nav_header_container).findViewById(R.id.nav_device_image);

        // The toolbar is set up first because the drawer toggle is built with mainToolbar. Drawer
        // setup then assigns navigationView, which refreshView, onBackPressed and the show methods
        // rely on.
        setupToolbar();
        setupNavigationDrawer();
        setupFragmentManager();
    }

    private void showDeviceDiscoveryIfNeeded(List<WallboxDevice> devices) {
        // Runs on every device-table emission, so discovery opens again whenever the list becomes
        // empty, for example after the last device is deleted.
        if (devices.isEmpty()) {
            DeviceDiscoveryActivity.startInstance(this);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer's restored open or closed state once the
        // activity has finished restoring.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscription = new CompositeSubscription();
        listenForDeviceChanges();
        listenForCurrentDeviceChanges();
        // Runs after the listeners are subscribed, so a current-device change it causes can reach
        // refreshView; it also closes any open drawer.
        fetchLastAccessedDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        subscription.unsubscribe();
    }

    @Override
    public void onBackPressed() {
        // check if navigation is visible; hide nav first
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // then check if sub-fragment of help is currently visible
        } else if (mFragmentDirector.getCurrentFragment() instanceof HelpSubFragment && mFragmentDirector.hasFragmentOnStack()) {
            super.onBackPressed();
        } else if (mFragmentDirector.getCurrentFragment() instanceof HelpFragment || mFragmentDirector.getCurrentFragment() instanceof DeviceInfoFragment) {
            // Help and device info do not pop; they return to the charging page through the
            // navigation view.
            navigationView.onChargingClicked();

            //the else branch handles pages other then help or device info//
        } else {
            // The same 2000 ms is the Snackbar length and the exit window. A press at 10000 ms
            // stores the time; a second press at 11500 ms passes 10000 + 2000 > 11500 and moves
            // the task to the background instead of finishing; a press at 12500 ms shows the
            // Snackbar again.
            int duration = 2000;
            if (lastTimeBackPressed + duration > System.currentTimeMillis()) {
                this.moveTaskToBack(true);
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.press_again_to_close, duration).show();
                lastTimeBackPressed = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment on screen; when none is shown they are dropped.
        if (mFragmentDirector != null && mFragmentDirector.getCurrentFragment() != null) {
            mFragmentDirector.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void fetchLastAccessedDevice() {
        FetchLastAccessedDeviceCommand.execute(app);
        drawerLayout.closeDrawers();
    }

    /**
     * listen for current device change ie. which device is shown in action bar,
     * and for changes of the current device picture
     */
    private void listenForCurrentDeviceChanges() {

        // Both streams are observed on the main thread because their handlers touch views.
        subscription.add(
                app.currentWallboxDeviceChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::refreshView));

        subscription.add(
                app.getCurrentWallboxPictureChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCurrentWallboxPictureChanged));
    }

    @SuppressWarnings("unused")
    final void onCurrentWallboxPictureChanged(Boolean status) {
        // The tag records whether the default or custom picture applies; it is set before
        // loadNavDeviceImage so the view carries the current choice when the image is loaded.
        if (!status) {
            mDeviceView.setTag(DEFAULT_DEVICE_IMAGE);
        } else {
            mDeviceView.setTag(CUSTOM_DEVICE_IMAGE);
        }

        loadNavDeviceImage();
    }

    /**
     * refresh view with new device
     * @param device WallboxDevice
     */
    private synchronized void refreshView(WallboxDevice device) {
        Fragment currentFragment = mFragmentDirector.getCurrentFragment();
        // The fragment is read before the charging tab is selected, so when nothing was shown the
        // title still comes from the device, because null is never an IHaveStaticTitle.
        if (currentFragment == null) {
            navigationView.onChargingClicked();
        }

        if (!(currentFragment instanceof IHaveStaticTitle)) {
            titleFromDevice(device);
        }

        setHeaderDeviceDetails(device);
    }

    // get devices from database, query update anytime database changes.
    private void listenForDeviceChanges() {
        // Emits the full device list each time the device table changes. Mapping runs on a
        // computation thread and results arrive on the main thread. An error is logged and ends
        // the stream until the next onResume subscribes again.
        subscription.add(
                WallboxDeviceDAO.observeDevicesChanged()
                        .mapToList(WallboxDeviceDAO.WALLBOX_MAPPER)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDevicesChanged, ChargingActivity::logDeviceChangesError)
        );
    }

    @SuppressWarnings("unused")
    final void onDevicesChanged(List<WallboxDevice> devices) {
        // The empty check runs before the drawer list is reloaded, so discovery starts even while
        // the drawer is refilled with nothing.
        showDeviceDiscoveryIfNeeded(devices);
        loadMainDrawerItems(devices);
    }

    static void logDeviceChangesError(Throwable throwable) {
        Log.e(TAG, "listenForDeviceChanges: error getting device", throwable);
    }

    private void setupToolbar() {

        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);

        if (getSupportActionBar() != null) {
            // The built-in title is hidden because the title is written into the toolbar's own
            // toolbar_title TextView; home-as-up lets the drawer toggle show its indicator.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        WallboxDevice wallboxDevice = app.getCurrentWallboxDevice();
        titleFromDevice(wallboxDevice);
    }

    private void titleFromDevice(WallboxDevice device) {
        if (device != null) {
            // A missing device falls back to the generic charging title string.
            setTitle(device.getName());
        } else {
            setTitle(getString(R.string.wallbox_charging));
        }
    }

    /**
     * Overloads Activity.setTitle for String arguments, so calls in this class with a String write
     * to the custom toolbar TextView rather than the hidden action bar title.
     */
    private void setTitle(String title) {
        TextView view = (TextView) mainToolbar.findViewById(R.id.toolbar_title);
        view.setText(title);
    }

    /**
     * Registered on the navigation view in loadMainDrawerItems.
     */
    final void onChargingViewClicked(View view) {
        Log.d(TAG, "onChargingViewClicked: started");
        showChargingViewIfNeeded();
    }

    final void onDeviceInfoClicked(View view) {
        Log.d(TAG, "onDeviceInfoClicked: started");
        showDeviceInfoViewIfNeeded();
    }

    private void setupFragmentManager() {
        getSupportFragmentManager()
                .addOnBackStackChangedListener(this::onBackStackChanged);
    }

    @SuppressWarnings("unused")
    final void onBackStackChanged() {
        // With no current fragment the title is left as it is; otherwise a static fragment title
        // wins over the device name.
        Fragment currentFragment = mFragmentDirector.getCurrentFragment();

        if (currentFragment != null) {
            // take this from fragment
            if (currentFragment instanceof IHaveStaticTitle) {
                setTitle(((IHaveStaticTitle) currentFragment).getTitle(this));
            } else {
                // take this from device
                WallboxDevice wallboxDevice = app.getCurrentWallboxDevice();
                titleFromDevice(wallboxDevice);
            }
        }
    }

    private void showChargingViewIfNeeded() {
        // Skips the replacement when the charging page is already shown, so repeated taps do not
        // push duplicate entries.
        if (!(mFragmentDirector.getCurrentFragment() instanceof ChargingViewFragment)) {
            showChargingView();
        }
    }

    /**
     * Shows charging view on wallbox device
     */
    private void showChargingView() {
        Log.d(TAG, "showChargingView: started");
        WallboxDevice wallboxDevice = app.getCurrentWallboxDevice();

        // Nothing is shown when the layout has no fragment container.
        if (findViewById(R.id.fragment_container) != null) {

            ChargingViewFragment chargingViewFragment = mFragmentDirector.getChargingFragment();

            // The charging page goes through replaceWithStack, while device info and help go
            // through replace.
            mFragmentDirector.replaceWithStack(chargingViewFragment);
            titleFromDevice(wallboxDevice);
            navigationView.selectTab(AppNavigationView.Tabs.CHARGING);
        }
    }

    private void showDeviceInfoViewIfNeeded() {
        if (!(mFragmentDirector.getCurrentFragment() instanceof DeviceInfoFragment)) {
            showDeviceInfoView();
        }
    }

    /**
     * Shows device info view on wallbox device
     */
    private void showDeviceInfoView() {
        WallboxDevice wallboxDevice = app.getCurrentWallboxDevice();

        // Same container guard as the charging page; the title stays the device name.
        if (findViewById(R.id.fragment_container) != null) {

            DeviceInfoFragment deviceInfoFragment = mFragmentDirector.getDeviceInfoFragment();

            mFragmentDirector.replace(deviceInfoFragment);

            titleFromDevice(wallboxDevice);
            navigationView.selectTab(AppNavigationView.Tabs.DEVICE_INFO);
        }
    }

    /**
     * Shows the help view
     */
    private void showHelpView() {

        if (findViewById(R.id.fragment_container) != null) {

            HelpFragment helpFragment = mFragmentDirector.getHelpFragment();

            mFragmentDirector.replace(helpFragment);

            // Help always uses its own fixed title instead of the device name.
            setTitle(helpFragment.getTitle(this));

            navigationView.selectHelpTab();
        }
    }

    /**
     * Entry point for other code to show a fragment; only static-title fragments set the toolbar
     * title here.
     */
    public void showFragment(Fragment fragment) {
        mFragmentDirector.replaceWithStack(fragment);
        if (fragment instanceof IHaveStaticTitle) {
            setTitle(((IHaveStaticTitle) fragment).getTitle(this));
        }
    }

    private void setupNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Both open and close hide the device list panel, so each opening starts from the main
        // menu; on open it is also parked below the drawer, ready for showDeviceNav to slide it
        // up.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                mainToolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ChargingActivity.this.hideDeviceNav();
                ChargingActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ChargingActivity.this.hideDeviceNav();
                ChargingActivity.this.invalidateOptionsMenu();
                ChargingActivity.this.prepareDeviceSelectForSlideUp(drawerView);
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
        // A second listener redraws the device list whenever the drawer closes.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View v) {
                deviceListController.resetDevicesList();
            }
        });

        WallboxApplication application = WallboxApplication.getWallboxApplication();
        // Fills the header once from the current device before any subscription exists;
        // refreshView keeps it updated afterwards.
        setHeaderDeviceDetails(application.getCurrentWallboxDevice());

        // listen for drawer header click
        findViewById(R.id.nav_header_container)
                .setOnClickListener(this::onHeaderClicked);

        // listen for add device click
        deviceListController.listenForAddDeviceClick();

        // listen for help click
        listenForHelpClick();
        // The empty list binds the navigation view and its listeners now; the real devices arrive
        // with the first device-table emission after onResume.
        loadMainDrawerItems(new ArrayList<>());
    }

    @SuppressWarnings("unused")
    final void onHeaderClicked(View view) {
        showDeviceNav();
    }

    /**
     * Set view to be off the bottom of the screen
     *
     * @param drawerView navigation drawer view
     */
    private void prepareDeviceSelectForSlideUp(View drawerView) {
        View view = findViewById(R.id.nav_device_view);
        // Setting y to the drawer's height places the panel just below the visible drawer;
        // showDeviceNav animates it back to y = 0.
        int startPosition = drawerView.getHeight();
        view.setY(startPosition);
    }

    /**
     * Apply device power use and name to the navigation drawer header
     *
     * @param device selected device
     */
    private void setHeaderDeviceDetails(WallboxDevice device) {

        TextView deviceNameText = (TextView) findViewById(R.id.nav_device_name);
        // Without a device, the name shows a placeholder string and the power text is cleared by
        // setting null.
        String deviceName = (device == null ? getString(R.string.device_name) : device.getName());

        String devicePower = null;
        TextView devicePowerText = (TextView) findViewById(R.id.nav_device_power_use);
        if (device != null) {
            // The pattern keeps at least one integer digit and at most two decimals, followed by
            // the kw string: 7.5 gives "7.5" and 11.0 gives "11", each with that suffix.
            DecimalFormat fmt = new DecimalFormat("#0.## " + getString(R.string.kw));
            devicePower = fmt.format(device.getPowerUse().floatValue());
        }

        deviceNameText.setText(deviceName);
        devicePowerText.setText(devicePower);
    }

    /**
     * Load current device image via ImageProcessor
     */
    private void loadNavDeviceImage() {
        // An empty serial is passed when there is no current device.
        String deviceSerial = "";
        if (app.getCurrentWallboxDevice() != null) {
            deviceSerial = app.getCurrentWallboxDevice().getSerial();
        }

        ImageProcessor.loadDeviceImage(DEVICE_IMAGE_FROM_DRAWER, deviceSerial, mDeviceView);
    }

    private void listenForHelpClick() {
        // use previous navContentView, and attach listener to help view item
        View navMenuView = findViewById(R.id.nav_content_view);
        // The help listener is attached only when the menu view exists in the layout.
        if (navMenuView != null) {
            View help = navMenuView.findViewById(R.id.nav_item_help);
            help.setOnClickListener(this::onHelpItemClicked);
        }
    }

    @SuppressWarnings("unused")
    final void onHelpItemClicked(View view) {
        onHelpClicked();
    }

    private void loadMainDrawerItems(Collection<WallboxDevice> devices) {
        // Runs once during drawer setup and again on every device-list emission, each time
        // rebinding the click listeners and reloading the main items before the device list.
        navigationView = (AppNavigationView)findViewById(R.id.navigation);
        navigationView.setChargingClickListener(this::onChargingViewClicked);
        navigationView.setDeviceInfoClickListener(this::onDeviceInfoClicked);
        navigationView.loadMainDrawerItems();
        deviceListController.loadList(devices);
    }

    /**
     * shows device select view with slide up animation
     */
    private void showDeviceNav() {
        Log.d(TAG, "showDeviceNav: called!");
        View view = findViewById(R.id.nav_device_view);

        // The panel must be visible before the animation, since hideDeviceNav leaves it GONE and
        // fully transparent.
        view.setVisibility(View.VISIBLE);

        int duration = getResources().getInteger(R.integer.device_select_animation_duration);
        Interpolator interpolator = AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator);

        view.animate()
                .alpha(1.0f)
                .y(0)
                .setInterpolator(interpolator)
                .setDuration(duration)
                .setListener(null);

    }

    /**
     * Hides device nav from view
     */
    private void hideDeviceNav() {
        Log.d(TAG, "hideDeviceNav: called!");
        View view = findViewById(R.id.nav_device_view);
        // Restores the start state used by the slide-up: below by its own height, transparent and
        // gone.
        int startPosition = view.getHeight();
        view.setY(startPosition);
        view.setAlpha(0.0f);
        view.setVisibility(View.GONE);
    }

    /**
     * Called when item in drawers list of devices is clicked.  The
     * displayed device changes to the selected device.
     * @param serial serial of selected device
     */
    private void onDeviceClicked(String serial) {
        Log.d(TAG, String.format("onDeviceClicked: device %s ", serial));

        // mapToOneOrDefault yields null when no row matches, and first() takes a single result and
        // completes, so the lookup does not keep watching the device.
        WallboxDeviceDAO.observeDeviceWithSerialChanged(serial)
                .mapToOneOrDefault(WallboxDeviceDAO.WALLBOX_MAPPER, null)
                .subscribeOn(Schedulers.computation())
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(device -> {
                    WallboxDevice current = WallboxApplication.getWallboxApplication().getCurrentWallboxDevice();
                    String currentSerial = current == null ? null : current.getSerial();
                    // Acts only on a found device that differs from the current one: the charging
                    // timer is stopped, the last-accessed time is stored and the device becomes
                    // current. Tapping the current device changes nothing.
                    if (device != null &&
                            !device.getSerial().equals(currentSerial)) {
                        mFragmentDirector.getChargingFragment().stopTimer();

                        updateCurrentLastAccessedDate(device);
                        app.setCurrentWallboxDevice(device);
                    }
                });
        // The drawer closes at once, without waiting for the lookup to finish.
        drawerLayout.closeDrawers();
    }

    private void updateCurrentLastAccessedDate(WallboxDevice device) {
        // The timestamp is changed on the object before the async write, so the current device set
        // afterwards already carries it.
        device.updateLastAccessed();
        WallboxDeviceDAO.updateBySerialAsync(device)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(),
                        throwable -> errorHandler.logException(throwable, "onSetTimeClick",
                                "error updating device, serial=%s", device.getSerial()));
    }


    /**
     * Called when "add device" in the drawers list of devices is clicked.  Starts
     * device discovery.
     */
    private void onAddDeviceClicked() {
        Log.d(TAG, "onAddDeviceClicked: start device discovery activity");
        DeviceDiscoveryActivity.setBackPressed(false);
        DeviceDiscoveryActivity.startInstance(this);
        drawerLayout.closeDrawers();
    }

    /**
     * Called when the delete X on one of the drawer items is clicked.
     */
    private void onDeviceDeleteClicked(String serial) {
        Log.d(TAG, String.format("onDeviceDeleteClicked: device %s ", serial));
        // On success a new current device is fetched, since the deleted one may have been current,
        // and its custom image file, named by serial plus the suffix, is removed. Failures are
        // only logged.
        WallboxDeviceDAO.deleteBySerialAsync(serial)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                        fetchLastAccessedDevice();
                        ImageFileProcessor.deleteImageFile(this, serial + WB_CUSTOM_IMG_SUFFIX);
                        },
                        throwable -> onDeviceDeleteError(serial, throwable));
        DeviceDiscoveryActivity.setBackPressed(false);
    }

    @SuppressWarnings("unused")
    final void onDeviceDeleteError(String serial, Throwable throwable) {
        errorHandler.logException(throwable, "onDeviceDeleteClicked",
                "error deleting device serial=%s", serial);
    }

    /**
     * When Help is clicked in drawer
     */
    private void onHelpClicked() {
        Log.d(TAG, "onHelpClicked: show settings fragment");
        showHelpView();
        drawerLayout.closeDrawers();
    }

    /**
     * Handles interactions with devices list and changes displayed device
     */
    class DeviceListController {
        private NavigationDeviceSelectView deviceSelectView;

        private DeviceListController() {}

        /**
         * Lazy load NavigationDeviceSelectView
         * @return NavigationDeviceSelectView
         */
        private NavigationDeviceSelectView getDeviceView() {
            // Looked up on first use because the controller is created before setContentView.
            if (deviceSelectView == null) {
                deviceSelectView = (NavigationDeviceSelectView) findViewById(R.id.nav_device_view);
            }
            return deviceSelectView;
        }

        /**
         * Called once when ChargingActivity is created.  Configures listener for "add device"
         * item in list of devices.
         */
        void listenForAddDeviceClick() {

            // Without the device select view in the layout, no add-device listener is set.
            if (getDeviceView() != null) {
                RxView.clicks(getDeviceView()
                        .findViewById(R.id.add_device_manual_text))
                        .subscribe(this::onAddDeviceTextClicked);
            }
        }

        @SuppressWarnings("unused")
        final void onAddDeviceTextClicked(Void view) {
            onAddDeviceClicked();
        }

        /**
         * Redraws the list of devices
         */
        void resetDevicesList() {
                // Called when the drawer closes so the list is redrawn before its next opening.
                getDeviceView().redrawList();
        }

        /**
         * Load the list of devices into the drawer. Each item is built from the device's name,
         * serial and power use, the device picture and the delete and item click listeners.
         * @param devices list of all devices
         */
        void loadList(Collection<WallboxDevice> devices) {
            // An empty collection still loads an empty list, clearing the devices shown.
            if (getDeviceView() != null) {

                List<DrawerDeviceItemModel> deviceList = new ArrayList<>();

                // Each device becomes one drawer item with a fixed drawable; its click and delete
                // callbacks pass back the serial, which routes to onDeviceClicked or
                // onDeviceDeleteClicked.
                for (WallboxDevice device : devices) {

                    DrawerDeviceItemModel.Builder builder = new DrawerDeviceItemModel.Builder()
                            .setName(device.getName())
                            .setSerial(device.getSerial())
                            .setPowerUse(device.getPowerUse().floatValue())
                            .setImageResId(R.drawable.wallbox)
                            .setDeleteClickListener(this::onDeleteClicked)
                            .setItemClickListener(this::onItemClicked);

                    deviceList.add(builder.create());

                }

                getDeviceView().loadDevicesForNavigation(deviceList);
            }
        }

        @SuppressWarnings("unused")
        final void onDeleteClicked(String deviceSerial) {
            onDeviceDeleteClicked(deviceSerial);
        }

        @SuppressWarnings("unused")
        final void onItemClicked(String deviceSerial) {
            onDeviceClicked(deviceSerial);
        }
    }
}
