/*
 * Holds a title string id, an icon drawable id and a click listener, all set through the Builder;
 * onClick forwards the clicked view to that listener.
 */
package com.torvatec.wallbox.viewmodel;

import android.databinding.BaseObservable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

/**
 * Model of a main navigation drawer item: title, icon and what a click does.
 */
public class DrawerMainItemModel extends BaseObservable {

    /**
     * Resource ids, left at 0 if the builder never sets them.
     */
    @StringRes
    private int title;
    @DrawableRes
    private int icon;
    private View.OnClickListener clickListener;

    private DrawerMainItemModel() {
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    /**
     * Throws NullPointerException if no click listener was set on the builder.
     */
    public void onClick(View view) {
        clickListener.onClick(view);
    }

    public static class Builder {
        private final DrawerMainItemModel model = new DrawerMainItemModel();

        public Builder setTitle(@StringRes int title) {
            model.title = title;
            return this;
        }

        public Builder setIcon(@DrawableRes int icon) {
            model.icon = icon;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            model.clickListener = clickListener;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setter calls also change it.
         */
        public DrawerMainItemModel create() {
            return model;
        }
    }
}
