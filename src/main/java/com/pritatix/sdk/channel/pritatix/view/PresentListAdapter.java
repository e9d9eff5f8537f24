/*
 * Fills a fixed number of list rows from parallel arrays of names and icon resource ids. Each row
 * is inflated from one layout resource, and its icon and text views are found by ids resolved once
 * in the constructor. Those views are cached in a ViewHolder kept as the row's tag. The three
 * setters only affect rows inflated after they are called, so they must run before the list first
 * asks for views. adjustItemTextSize reads those tags from rows already attached to the given
 * parent.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PresentListAdapter extends BaseAdapter {
    private String[] mNameList;
    private int[]    mIconIdList;
    /**
     * Row count, taken from the name array when present, otherwise from the icon array, and left
     * at 0 when both are null. When both arrays are given, getView indexes both by position, so
     * the icon array must be at least as long as the name array.
     */
    private int      mLength;
    private int mResource;
    private int mIconId;
    private int mNameId;
    /**
     * Screen density, used by dip2px to turn dp values into pixels.
     */
    private float mScale;


    /**
     * These three values use zero to mean not set; getView skips each adjustment whose value is 0.
     */
    private float mTextWeight = 0;
    private float mIconWeight = 0;
    private int   mIconWidth  = 0;

    public PresentListAdapter(Activity context, int resource, String[] nameList, int[] iconIdList) {
        mResource = resource;
        mNameList = nameList;
        mIconIdList = iconIdList;

        if (nameList != null) {
            mLength = nameList.length;
        } else if (iconIdList != null) {
            mLength = iconIdList.length;
        }

        mIconId = ResUtil.getResId(context, "id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(context, "id", ResId.id.item_name);
        mScale = context.getResources().getDisplayMetrics().density;
    }

    private int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // plus 0.5 gives 23.
        return (int) (dpValue * mScale + 0.5f);
    }

    public static class ViewHolder {
        public TextView  textView;
        public ImageView icon;
    }

    private void setViewWeight(View view, float weight) {
        // The weight only takes effect when the view's parent is a LinearLayout. The copy keeps
        // the view's margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        params.weight = weight;
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
    }

    private void setViewWidth(View view, int width) {
        // This casts the existing params, so the icon's parent must be a LinearLayout. The same dp
        // value sets both width and height, which makes the icon square.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = dip2px(width);
        params.height = dip2px(width);
        view.setLayoutParams(params);
    }

    /**
     * 在绘制前按首项高度和行数统一设置字体大小，最长的一行放不下时再整体缩小
     */
    public void adjustItemTextSize(final ViewGroup list, final int linenumber) {
        list.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the sizing runs only before the first draw.
                // Returning true lets that frame draw.
                list.getViewTreeObserver().removeOnPreDrawListener(this);
                // The first child must already exist. Its text view's height and width stand for
                // every row.
                ViewHolder firstHolder = (ViewHolder)list.getChildAt(0).getTag();
                int height = firstHolder.textView.getHeight();
                int width = firstHolder.textView.getWidth();
                // Integer division happens first: a 100 px tall text view with 3 lines gives 100/3
                // = 33, then 16.5 px.
                float fontsize = (height / linenumber) * 0.5f;
                String longeststr = "";
                List<TextView> textViews = new ArrayList<>();
                for (int i = 0; i < list.getChildCount(); i ++) {
                    ViewHolder holder = (ViewHolder)list.getChildAt(i).getTag();
                    // Splitting on newlines makes the width check use the longest single line
                    // across all attached rows, not a whole multi-line text.
                    String strArray[] = holder.textView.getText().toString().split("\n");
                    for (int j = 0; j < strArray.length; j ++) {
                        if (strArray[j].length() > longeststr.length()) {
                            longeststr = strArray[j];
                        }
                    }
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    textViews.add(holder.textView);
                }
                boolean resizeable = false;
                // The measurement uses the first row's paint, which already has the new size set
                // in the loop above.
                float textWidth = firstHolder.textView.getPaint().measureText(longeststr);
                if (textWidth > width) {
                    // Scales the size so the longest line fills 96% of the width, then truncates
                    // to whole pixels. For example, 16.5 px text measuring 300 px in a 200 px view
                    // gives 16.5*200*0.96/300 = 10.56, so 10 px.
                    fontsize = (int) (fontsize * width * 0.96f / textWidth);
                    resizeable = true;
                }
                if (resizeable == true) {
                    for (TextView textView: textViews) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ViewHolder holder;
        // New rows get their views looked up and the set adjustments applied. Recycled rows reuse
        // the holder from their tag, keeping the adjustments made when they were inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parentView.getContext()).inflate(mResource, parentView, false);

            holder = new ViewHolder();
            holder.icon = convertView.findViewById(mIconId);
            holder.textView = convertView.findViewById(mNameId);

            if (mIconWidth != 0) {
                setViewWidth(holder.icon, mIconWidth);
            }

            if (mIconWeight != 0) {
                setViewWeight(holder.icon, mIconWeight);
            }

            if (mTextWeight != 0) {
                setViewWeight(holder.textView, mTextWeight);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each part is filled only when the layout has that view and its array was supplied, so a
        // null icon array or a layout without an icon still works.
        if (holder.icon != null && mIconIdList != null) {
            holder.icon.setImageResource(mIconIdList[position]);
        }

        if (holder.textView != null && mNameList != null) {
            holder.textView.setText(mNameList[position]);
        }


        return convertView;
    }

    public void setIconWeight(float weight) {
        mIconWeight = weight;
    }

    public void setIconWidth(int width) {
        mIconWidth = width;
    }

    public void setTextWeight(float weight) {
        mTextWeight = weight;
    }
}
