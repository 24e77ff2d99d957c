/*
 * Resolves the app's layouts to their binding classes for DataBindingUtil. getLayoutId turns a
 * root view tag into a layout id, getDataBinder uses that id to call the matching binding's bind,
 * and convertBrIdToString names a BR id. Both switches list the same nine layouts, so a layout
 * added to one must also be added to the other. Unknown input gives null or 0, not an exception.
 */
package android.databinding;

import com.torvatec.wallbox.R;
import com.torvatec.wallbox.databinding.ChargingControlLayoutBinding;
import com.torvatec.wallbox.databinding.ChargingViewFragmentBinding;
import com.torvatec.wallbox.databinding.DeviceInfoFragmentBinding;
import com.torvatec.wallbox.databinding.DrawerDeviceItemBinding;
import com.torvatec.wallbox.databinding.DrawerMainItemBinding;
import com.torvatec.wallbox.databinding.FragmentAcknowledgementsBinding;
import com.torvatec.wallbox.databinding.LayoutDeviceDiscoveryItemBinding;
import com.torvatec.wallbox.databinding.SetRateFragmentBinding;
import com.torvatec.wallbox.databinding.SetTimeFragmentBinding;

/**
 * Maps the app's layouts to their binding classes, as the data-binding compiler generates it for
 * DataBindingUtil (data binding library 1.3.1).
 */
public class DataBinderMapper {
    public static final int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    /**
     * Dispatches on the layout resource id, and each case binds the already inflated root view
     * with the given component. For example, R.layout.set_time_fragment yields a
     * SetTimeFragmentBinding.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.charging_control_layout:
                return ChargingControlLayoutBinding.bind(view, bindingComponent);
            case R.layout.charging_view_fragment:
                return ChargingViewFragmentBinding.bind(view, bindingComponent);
            case R.layout.device_info_fragment:
                return DeviceInfoFragmentBinding.bind(view, bindingComponent);
            case R.layout.drawer_device_item:
                return DrawerDeviceItemBinding.bind(view, bindingComponent);
            case R.layout.drawer_main_item:
                return DrawerMainItemBinding.bind(view, bindingComponent);
            case R.layout.fragment_acknowledgements:
                return FragmentAcknowledgementsBinding.bind(view, bindingComponent);
            case R.layout.layout_device_discovery_item:
                return LayoutDeviceDiscoveryItemBinding.bind(view, bindingComponent);
            case R.layout.set_rate_fragment:
                return SetRateFragmentBinding.bind(view, bindingComponent);
            case R.layout.set_time_fragment:
                return SetTimeFragmentBinding.bind(view, bindingComponent);
        }
        // Reached for any layout id not listed, including 0 from getLayoutId, so callers must
        // handle a null binding.
        return null;
    }

    /**
     * Returns null for every layout id, so none of the listed layouts gets a binding from several
     * root views.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags take the form "layout/<layout name>_0"; for instance, "layout/drawer_main_item_0" maps
     * to R.layout.drawer_main_item.
     */
    public int getLayoutId(String tag) {
        // A switch on a null String throws NullPointerException, so null is screened out first.
        if (tag == null) {
            // Resource ids are never 0, so 0 serves as the "no layout" result, here and for
            // unmatched tags.
            return 0;
        }
        switch (tag) {
            case "layout/charging_control_layout_0":
                return R.layout.charging_control_layout;
            case "layout/charging_view_fragment_0":
                return R.layout.charging_view_fragment;
            case "layout/device_info_fragment_0":
                return R.layout.device_info_fragment;
            case "layout/drawer_device_item_0":
                return R.layout.drawer_device_item;
            case "layout/drawer_main_item_0":
                return R.layout.drawer_main_item;
            case "layout/fragment_acknowledgements_0":
                return R.layout.fragment_acknowledgements;
            case "layout/layout_device_discovery_item_0":
                return R.layout.layout_device_discovery_item;
            case "layout/set_rate_fragment_0":
                return R.layout.set_rate_fragment;
            case "layout/set_time_fragment_0":
                return R.layout.set_time_fragment;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        // Bounds check against the array length: ids below 0 or from 40 up give null, and so do
        // ids 20, 24 and 33, whose slots are empty.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Keeping the names in a nested class means the array is built only when convertBrIdToString
     * first touches it.
     */
    private static class InnerBrLookup {
        // names of the ids in com.torvatec.wallbox.BR, by id (null: id not known)
        static String[] sKeys = new String[] {
                "_all", "chargeCommandProgressVisibility", "chargingViewModel", "currentRate", "currentState",
                "deviceControlButtonImage", "deviceControlButtonVisibility", "deviceControlEnabled", "deviceName",
                "drawerItemViewModel", "editTextInputType", "energyViewModel", "firmwareVersion", "handlers",
                "ipAddress", "isEditMode", "itemViewModel", "majorMarksCount", "marksCount", "maxRate", null,
                "minValue", "powerUse", "powerUseFormatted", null, "rateHours", "rateHoursText", "rateText",
                "selectedEnergyRate", "serial", "serialNumber", "setRateViewModel", "setTimeViewModel", null,
                "timeText", "timeViewModel", "timerLabel", "timerLabelColor", "vm", "wallboxEnergyRate"};
    }
}
