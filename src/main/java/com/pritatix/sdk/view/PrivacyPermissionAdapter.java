/*
 * Lists privacy permission beans as tappable cards whose background shows whether each one is
 * chosen. setData replaces the contents with a copy of the given list and refreshes. getView
 * inflates a portrait or landscape card layout and binds icon, name and description. Tapping a
 * card flips the bean's chosen flag in place, swaps the background and then calls the registered
 * callback with null, so getData exposes the toggled state.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私协议使用权限弹框 adapter
 */
public class PrivacyPermissionAdapter extends BaseAdapter
{
    private Context                  mContext;
    private List<PrivacyPermissionBean> mLists;
    private Callable                 mCallback;
	/**
	 * Fixed at construction; only Configuration.ORIENTATION_PORTRAIT selects the portrait layout,
	 * and every other value selects the landscape one.
	 */
	private int						 mScreenOrientation;

    public PrivacyPermissionAdapter(Context context, int screenOrientation)
    {
        mContext = context;
        mLists = new ArrayList<>();
		mScreenOrientation = screenOrientation;
    }

    @Override
    public int getCount()
    {
        return null == mLists ? 0 : mLists.size();
    }

    public List<PrivacyPermissionBean> getData()
    {
        return mLists;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the bean itself, so callers see the same object whose flag taps change.
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemViewHolder cache;
        // The orientation is fixed per adapter, so a recycled view always has the matching layout
        // and holder.
        if (convertView == null)
        {
            if(mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(mContext, "lt_privacy_permission_adapter"), parent, false);
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(mContext, "lt_privacy_permission_adapter_landscape"), parent, false);
			}
            cache = new ItemViewHolder();
            cache.container = convertView.findViewById(ResUtil.getId(mContext, "rl_layout"));
            cache.icon = convertView.findViewById(ResUtil.getId(mContext, "iv_per"));
            cache.name = convertView.findViewById(ResUtil.getId(mContext, "tv_per_name"));
            cache.flag = convertView.findViewById(ResUtil.getId(mContext, "tv_per_flag"));
            cache.desc = convertView.findViewById(ResUtil.getId(mContext, "tv_per_desc"));
            convertView.setTag(cache);
        } else {
            cache = (ItemViewHolder) convertView.getTag();
        }

        final PrivacyPermissionBean permission = mLists.get(position);
        if (permission == null) {
            return null;
        }
        // getmIcon is used as a drawable resource name and resolved on each bind.
        cache.icon.setImageResource(ResUtil.getResId(mContext,"drawable",permission.getmIcon()));
        cache.name.setText(permission.getmPerName());
        cache.desc.setText(permission.getmPerDesc());
        // Set from the bean on every bind, since a recycled card keeps the previous item's
        // background.
        if (permission.isChoose()){
            cache.container.setBackgroundResource(ResUtil.getResId(mContext,"drawable","lt_privacy_permission_choose"));
        }else {
            cache.container.setBackgroundResource(ResUtil.getResId(mContext,"drawable","lt_privacy_permission_cancle"));
        }
        // Each bind installs a new listener, so a recycled card acts on the bean now at its
        // position.
        cache.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (permission.isChoose()){
                    cache.container.setBackgroundResource(ResUtil.getResId(mContext,"drawable","lt_privacy_permission_cancle"));
                    permission.setChoose(false);
                }else {
                    cache.container.setBackgroundResource(ResUtil.getResId(mContext,"drawable","lt_privacy_permission_choose"));
                    permission.setChoose(true);
                }
                // Called with null after every toggle, whether the bean became chosen or not.
                if (mCallback != null){
                    mCallback.call(null);
                }
            }
        });
        return convertView;
    }

    /**
     * A null list is ignored and leaves the current data; otherwise the items are copied into the
     * adapter's own list, so later changes to the caller's list do not show until setData runs
     * again.
     */
    public void setData(List<PrivacyPermissionBean> data) {
        if(null == data) {
            return;
        }
        mLists.clear();
        mLists.addAll(data);
        notifyDataSetChanged();
    }

    public void setMustPermissionNoChooseListener(Callable callable) {
        mCallback = callable;
    }

    class ItemViewHolder
    {
        RelativeLayout container;
        ImageView icon;
        TextView name;
        TextView flag;
        TextView desc;
    }
}
