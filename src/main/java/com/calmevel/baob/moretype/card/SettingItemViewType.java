/*
 * Renders one row of the settings list, choosing its behaviour by comparing item.title with
 * localized strings, so titles must match those resources exactly. The do-not-disturb row shows a
 * switch that saves the flag. Other rows show an arrow and a bound or unbound status taken from
 * the logged-in user's login methods. The cache row shows the cache size and the exit row is
 * centred in red focus colour. Every row carries its SettingItem as the view tag and shares one
 * click listener.
 */
package com.calmevel.baob.moretype.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.SettingItem;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.MyTextView;

public class SettingItemViewType implements MoreViewType<SettingItem, SettingItemViewType.SettingItemViewHolder> {

    /**
     * The same listener is used for every row; it can recover the tapped SettingItem from the view
     * tag set in bindData.
     */
    private View.OnClickListener settingClick;

    public SettingItemViewType(View.OnClickListener settingClick) {
        this.settingClick = settingClick;
    }

    @Override
    public int getViewType() {
        return R.layout.item_view_setting_item;
    }

    @Override
    public SettingItemViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(getViewType(), parent, false);
        return new SettingItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(SettingItemViewHolder holder, SettingItem settingItem) {
        holder.bindData(settingItem);
    }

    class SettingItemViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private MyTextView title;

        private MyTextView info;

        private Switch sw;

        private ImageView enter;

        SettingItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            title = itemView.findViewById(R.id.my_item_title);
            info = itemView.findViewById(R.id.my_item_status);
            sw = itemView.findViewById(R.id.sw);
            enter = itemView.findViewById(R.id.iv_enter);

        }

        void bindData(final SettingItem item) {

            title.setText(item.title);
            // This only sets the first visibility for info; the disturb and exit checks below run
            // later and can hide it again.
            if (item.title.equals(context.getString(R.string.about))) {
                info.setVisibility(View.GONE);
            } else {
                info.setVisibility(View.VISIBLE);
            }
            if (item.title.equals(context.getString(R.string.disturb))) {
                sw.setVisibility(View.VISIBLE);
                enter.setVisibility(View.GONE);
                info.setVisibility(View.GONE);
                // The switch shows item.isBind. Toggling saves the do-not-disturb flag, keeps it in
                // item.isBind for the next bind and shows a matching toast. The previous listener
                // is dropped first, so setting the switch here saves nothing.
                sw.setOnCheckedChangeListener(null);
                sw.setChecked(item.isBind);
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.isBind = isChecked;
                        PreferencesStore.getInstance().saveIsDisturb(isChecked);
                        if (isChecked) {
                            ToastUtil.show(R.string.disturb_true);
                        } else {
                            ToastUtil.show(R.string.disturb_flase);
                        }
                    }
                });
            } else {
                sw.setVisibility(View.GONE);
                enter.setVisibility(View.VISIBLE);
                // For rows other than the disturb row, item.isBind records whether item.tag
                // appears among the user's login methods: listed gives the "bind" text in black,
                // not listed gives "unbind" in the focus colour.
                if (support(item.tag)) {
                    item.isBind = true;
                    info.setText(context.getString(R.string.bind));
                    info.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    item.isBind = false;
                    info.setText(context.getString(R.string.unbind));
                    info.setTextColor(context.getResources().getColor(R.color.focus));
                }
            }
            // Runs after the bind check, so the cache row's size text and gray colour overwrite
            // the bind or unbind status set above.
            if (item.title.equals(context.getString(R.string.clean_cache))) {
                info.setText(SDCardUtil.getFormatSize(SDCardUtil.getCache()));
                info.setTextColor(context.getResources().getColor(R.color.gray));
            }
            // The exit row centres its title, and every other row removes that rule and restores
            // left and vertical alignment, because a recycled holder may last have shown the exit
            // row; the params object is changed in place.
            if (item.title.equals(context.getString(R.string.exit))) {
                info.setVisibility(View.GONE);
                enter.setVisibility(View.GONE);
                title.setTextColor(context.getResources().getColor(R.color.focus));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                title.setTextColor(context.getResources().getColor(R.color.black));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            // The untagged setTag holds the SettingItem for settingClick to read.
            itemView.setTag(item);
            itemView.setOnClickListener(settingClick);
        }

        /**
         * Scans login_methods in order for a string equal to tag; an empty list gives false, and
         * both the stored user info and its list must be non-null.
         */
        private boolean support(String tag) {
            SessionResponse sessionResponse = PreferencesStore.getInstance().getUserInfo();
            for (int i = 0; i < sessionResponse.login_methods.size(); i++) {
                if (sessionResponse.login_methods.get(i).equals(tag)) {
                    return true;
                }
            }
            return false;
        }
    }
}
