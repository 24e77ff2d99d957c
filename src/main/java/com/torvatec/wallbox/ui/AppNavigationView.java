/*
 * Builds a navigation drawer panel whose RecyclerView shows two rows, charging and device info,
 * each filled through data binding from a DrawerMainItemModel. A row click is turned into a Tabs
 * value and passed to the listener set from outside, but only when that tab differs from the
 * stored selection, and then the parent drawer closes. The selected tab is stored both in this
 * view and in the adapter's static field, which onBindViewHolder reads to highlight rebound rows.
 * loadMainDrawerItems must run before any click or selection method, since they all use
 * recyclerView.
 */
package com.torvatec.wallbox.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.viewmodel.DrawerMainItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the main application navigation Views. Each View should define an {@link View.OnClickListener} and
 * set it on the {@link AppNavigationView} in order for navigation to work.
 */
public class AppNavigationView extends LinearLayout {

    public AppNavigationView(Context context) {
        super(context);
    }

    public AppNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Enum representing the application's available tabs.
     */
    public enum Tabs {
        /**
         * Indexes match the adapter positions of the rows. NONE is -1, so it matches no position.
         * HELP has index 2, for which no row is added.
         */
        NONE(-1), CHARGING(0), DEVICE_INFO(1), HELP(2);

        private int mIndex;

        Tabs(int index) {
            mIndex = index;
        }

        /* package */ int getIndex() {
            return mIndex;
        }

        /* package */ static Tabs getTabAt(int index) {
            Tabs resultTab;
            switch (index) {
                case 1:
                    resultTab = DEVICE_INFO;
                    break;
                case 2:
                    resultTab = HELP;
                    break;
                default:
                    resultTab = CHARGING;
                    break;
            }

            return resultTab;
        }
    }

    private View.OnClickListener chargingClickListener;
    private View.OnClickListener deviceInfoClickListener;

    /**
     * Starting as NONE lets the first click on either row reach its listener.
     */
    private Tabs selectedTab = Tabs.NONE;
    private RecyclerView recyclerView;

    public void setChargingClickListener(View.OnClickListener chargingClickListener) {
        this.chargingClickListener = chargingClickListener;
    }

    public void setDeviceInfoClickListener(View.OnClickListener deviceInfoClickListener) {
        this.deviceInfoClickListener = deviceInfoClickListener;
    }

    /**
     * Loads the application's main Navigation View Items into a {@link RecyclerView}
     */
    public void loadMainDrawerItems() {
        // findViewById returns null if nav_main_view is not yet inside this view, and the next
        // line would then throw.
        recyclerView = (RecyclerView) findViewById(R.id.nav_main_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<DrawerMainItemModel> drawerItems = new ArrayList<>();

        // The order of the adds sets the positions: charging at 0 and device info at 1. These
        // match the indexes passed to onMainNavItemClicked.
        drawerItems.add(new DrawerMainItemModel.Builder()
                .setTitle(R.string.charging)
                .setIcon(R.drawable.charging)
                .setClickListener(v -> onChargingClicked())
                .create());

        drawerItems.add(new DrawerMainItemModel.Builder()
                .setTitle(R.string.device_info)
                .setIcon(R.drawable.device)
                .setClickListener(v -> onDeviceInfoClicked())
                .create());

        DrawerMainItemAdapter adapter = new DrawerMainItemAdapter(drawerItems);
        recyclerView.setAdapter(adapter);
    }

    public void onChargingClicked() {
        onMainNavItemClicked(0, chargingClickListener);
    }

    private void onDeviceInfoClicked() {
        onMainNavItemClicked(1, deviceInfoClickListener);
    }

    private void onMainNavItemClicked(final int clickedIndex, final View.OnClickListener clickListener) {
        Tabs clickedTab = Tabs.getTabAt(clickedIndex);
        // The click is passed on only for a tab that is not already selected, but the drawer
        // closes either way. selectedTab is not changed here; only selectTab and selectHelpTab
        // change it.
        if (clickedTab != selectedTab) {
            if (clickListener != null) {
                clickListener.onClick(recyclerView.getChildAt(clickedIndex));
            }
        }

        closeDrawer();
    }

    public void selectTab(final Tabs tabClicked) {
        deselectNavTabs();
        // The row views are touched only when both rows exist as children. Otherwise only the
        // stored tab changes, and onBindViewHolder applies the highlight when the rows are bound.
        if (recyclerView.getChildCount() == 2) {
            recyclerView.getChildAt(tabClicked.getIndex()).setSelected(true);
        }

        selectedTab = tabClicked;
        // The field is static, so every adapter instance sees this value.
        DrawerMainItemAdapter.selectedTab = tabClicked;
    }

    public void selectHelpTab() {
        // Help has no row, so this only clears both highlights and stores HELP. Its index 2
        // matches no position when rows are bound.
        deselectNavTabs();
        selectedTab = Tabs.HELP;
        DrawerMainItemAdapter.selectedTab = Tabs.HELP;
    }

    private void deselectNavTabs() {
        if(recyclerView.getChildCount() == 2) {
            recyclerView.getChildAt(0).setSelected(false);
            recyclerView.getChildAt(1).setSelected(false);
        }
    }

    private void closeDrawer() {
        // Parent is the DrawerLayout.
        DrawerLayout drawer = (DrawerLayout) getParent();
        drawer.closeDrawers();
    }

    /**
     * Adapter used to display the application's main menu items.
     */
    public static class DrawerMainItemAdapter extends RecyclerView.Adapter<DrawerMainItemViewHolder>{
        static Tabs selectedTab = Tabs.NONE;
        List<DrawerMainItemModel> drawerItems;

        public DrawerMainItemAdapter(List<DrawerMainItemModel> items) {
            drawerItems = items;
        }

        @Override
        public DrawerMainItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Passing false leaves attaching the row view to the RecyclerView itself.
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.drawer_main_item,
                    viewGroup, false);

            return new DrawerMainItemViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(DrawerMainItemViewHolder holder, int position) {
            ViewDataBinding viewDataBinding = holder.getViewDataBinding();

            viewDataBinding.setVariable(BR.drawerItemViewModel, drawerItems.get(position));
            // Applies the bound model right away, so the row shows the right content in this bind
            // pass instead of a later frame.
            viewDataBinding.executePendingBindings();

            // A row is highlighted when its position equals the stored tab's index. For example,
            // DEVICE_INFO (1) highlights position 1, while NONE (-1) and HELP (2) highlight no
            // row.
            holder.setSelected(position == selectedTab.getIndex());
        }

        @Override
        public int getItemCount() {
            return drawerItems.size();
        }
    }

    /**
     * View Holder used by the {@link DrawerMainItemAdapter} to display the application's main menu items.
     */
    public static class DrawerMainItemViewHolder extends RecyclerView.ViewHolder {
        private ViewDataBinding dataBinding;

        public DrawerMainItemViewHolder(ViewDataBinding viewDataBinding) {
            super(viewDataBinding.getRoot());
            dataBinding = viewDataBinding;
        }

        public ViewDataBinding getViewDataBinding(){
            return dataBinding;
        }

        public void setSelected(boolean selected) {
            // Sets the selected state on the binding's root, the same view this holder wraps.
            dataBinding.getRoot().setSelected(selected);
        }
    }
}
