package com.torvatec.wallbox.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torvatec.wallbox.BR;
import com.torvatec.wallbox.R;
import com.torvatec.wallbox.databinding.DrawerDeviceItemBinding;
import com.torvatec.wallbox.utils.ImageProcessor;
import com.torvatec.wallbox.viewmodel.DrawerDeviceItemModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import static com.torvatec.wallbox.utils.Constants.DEVICE_IMAGE_FROM_WB_LIST;

public class NavigationDeviceSelectView extends RelativeLayout {

    private RecyclerView recyclerView;
    private DrawerItemAdapter adapter;

    public NavigationDeviceSelectView(Context context) {
        super(context);
    }

    public NavigationDeviceSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDeviceSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationDeviceSelectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void loadDevicesForNavigation(List<DrawerDeviceItemModel> drawerItemModels) {
        adapter = new DrawerItemAdapter(drawerItemModels);
        recyclerView.setAdapter(adapter);
    }

    public void redrawList() {
        adapter.notifyDataSetChanged();
    }

    public static class DrawerItemAdapter extends RecyclerView.Adapter<DrawerDeviceItemViewHolder> {

        List<DrawerDeviceItemModel> drawerItems;

        public DrawerItemAdapter(List<DrawerDeviceItemModel> items) {
            drawerItems = items;
        }

        @Override
        public DrawerDeviceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ViewDataBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.drawer_device_item, parent, false);
            return new DrawerDeviceItemViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(DrawerDeviceItemViewHolder holder, int position) {
            final DrawerDeviceItemModel deviceItemModel = drawerItems.get(position);
            final ViewDataBinding dataBinding = holder.getViewDataBinding();
            dataBinding.setVariable(BR.itemViewModel, deviceItemModel);

            holder.getDeleteButton().setOnClickListener(view -> onDeleteItem(holder.getViewDataBinding()
                    .getItemViewModel(), position));

            holder.getItemRow ().setOnClickListener(view -> onItemRowClicked(holder.getViewDataBinding()
                    .getItemViewModel(), position));
            holder.imageView.setTag(null);

            ImageProcessor.loadDeviceImage (DEVICE_IMAGE_FROM_WB_LIST,
                    deviceItemModel.getDeviceSerial(), holder.imageView);

            dataBinding.executePendingBindings();
            holder.resetView();
        }

        private void onDeleteItem(DrawerDeviceItemModel itemViewModel, int position) {
            drawerItems.remove (position);
            notifyDataSetChanged();
            itemViewModel.onDeleteClick();
        }

        private void onItemRowClicked(DrawerDeviceItemModel itemViewModel, int position) {
            itemViewModel.onItemClick();
        }

        @Override
        public int getItemCount() {
            return drawerItems.size();
        }

    }

    public static class DrawerDeviceItemViewHolder extends RecyclerView.ViewHolder {

        private ViewDataBinding dataBinding;
        private Button deleteButton;
        private View itemRow;

        private RoundedImageView imageView;
        private Animation slideInAnimation;

        public DrawerDeviceItemViewHolder(final ViewDataBinding viewDataBinding) {
            super(viewDataBinding.getRoot());

            dataBinding = viewDataBinding;
            imageView = (RoundedImageView) itemView.findViewById(R.id.drawer_device_image);
            deleteButton = (Button) itemView.findViewById(R.id.device_list_item_delete_button);
            itemRow = itemView.findViewById(R.id.device_list_item_row);

            itemView.setOnLongClickListener(view -> {
                slideInDeleteButton();
                return true;
            });

            deleteButtonAnimation(viewDataBinding);
        }

        private void deleteButtonAnimation(ViewDataBinding viewDataBinding) {
            slideInAnimation = AnimationUtils.loadAnimation(viewDataBinding.getRoot().getContext(),
                    R.anim.slide_in_right);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    deleteButton.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        public void resetView() {
            hideDeleteButton();
        }

        private void hideDeleteButton() {
            if (deleteButton != null) {
                deleteButton.setVisibility(GONE);
            }
        }

        private void slideInDeleteButton() {
            if (deleteButton != null && deleteButton.getVisibility() == GONE) {
                deleteButton.startAnimation(slideInAnimation);
            }
        }

        public DrawerDeviceItemBinding getViewDataBinding() {
            return (DrawerDeviceItemBinding) dataBinding;
        }

        public RoundedImageView getImageView() {
            return imageView;
        }

        public Button getDeleteButton() {
            return deleteButton;
        }

        public View getItemRow() {
            return itemRow;
        }
    }
}
