/*
 * Binds parallel arrays of labels and drawable ids to cells inflated from one item layout, each
 * cell's icon and text view cached in a ViewHolder tag. The constructor resolves the two child
 * view ids once. getView inflates a cell only when no recycled view is given and fills it by
 * position. Optional weights are applied to new cells only, and adjustItemTextSize fits the text
 * once, after the first layout.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.util.TypedValue;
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

/**
 * 多条目自定义列表适配器
 */

public class PresentListAdapter extends BaseAdapter
{
    public static class ViewHolder
    {
        public ImageView	icon;
        public TextView		textView;
    }

    private int	  mResource;
    private int   mIconId;
    private int   mNameId;
    private int   mLength;
    private String[] mNameList;
    private int[]    mIconIdList;
    private float    mTextWeight = 0;
    private float    mIconWeight = 0;

    public PresentListAdapter(final Activity activity, final int resId, final String[] nameList, final int[] iconIdList)
    {
        mResource = resId;
        mNameList = nameList;
        mIconIdList = iconIdList;
        // The count comes from the name array, falling back to the icon array; with both null it
        // stays 0 and the adapter shows nothing.
        if (nameList != null) {
            mLength = nameList.length;
        } else if (iconIdList != null) {
            mLength = iconIdList.length;
        }
        mIconId = ResUtil.getResId(activity, "id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(activity, "id", ResId.id.item_name);
    }

    /**
     * 设置控件权重
     */
    private void setViewWeight(View view, float weight)
    {
        // Copies width and height from the current params into LinearLayout params; the weight
        // only takes effect when the cell's parent is a LinearLayout.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getLayoutParams());
        params.weight = weight;
        view.setLayoutParams(params);
    }

    /**
     * 根据容器和默认大小自动调整下面条目中的文字尺寸，缩小以后让其他也一起缩小
     */
    public void adjustItemTextSize(final ViewGroup group, final int divisor)
    {
        ViewTreeObserver viewObserver = group.getViewTreeObserver();
        viewObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Removed first so the adjustment runs only once, on the first pre-draw after
                // layout, when sizes are known.
                group.getViewTreeObserver().removeOnPreDrawListener(this);
                final ViewHolder viewHolder = (ViewHolder) group.getChildAt(0).getTag();
                // 文字显示不全
                int viewHeight = viewHolder.textView.getHeight();
                int viewWidth = viewHolder.textView.getWidth();
                // Integer division comes before the scale: height 50 with divisor 3 gives 16,
                // times 0.75, so 12 px.
                float textSize = viewHeight / divisor * 0.75f;
                List<TextView> textViews = new ArrayList<>();
                String longText = "";
                for (int i = 0; i < group.getChildCount(); i++)
                {
                    ViewHolder holder = (ViewHolder) group.getChildAt(i).getTag();
                    String text = holder.textView.getText().toString();
                    String[] textRows = text.split("\n");
                    for (String row : textRows)
                    {
                        if (row.length() > longText.length())
                            longText = row;
                    }
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textViews.add(holder.textView);
                }
                // Measured with the first text view's paint, which already carries the new size
                // set in the loop.
                float width = viewHolder.textView.getPaint().measureText(longText);
                boolean adjustAll = false;
                if (width > viewWidth)
                {
                    // Shrinks in proportion with a 4% margin, truncated to whole pixels: size 12,
                    // width 100 and measured 150 give 12*100*0.96/150 = 7.68, so 7.
                    textSize = (int)(textSize * viewWidth * 0.96f / width);
                    adjustAll = true;
                }
                if (adjustAll)
                {
                    // 全部缩小
                    for (TextView textView : textViews)
                    {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getCount()
    {
        return mLength;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(mResource, parent, false);

            holder = new ViewHolder();
            holder.icon = convertView.findViewById(mIconId);
            holder.textView = convertView.findViewById(mNameId);
            // 设置权重
            if (mIconWeight != 0)
            {
                setViewWeight(holder.icon, mIconWeight);
            }
            if (mTextWeight != 0)
            {
                setViewWeight(holder.textView, mTextWeight);
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Either array may be null and either view may be absent from the layout; each missing
        // part is left as inflated.
        if (holder.icon != null && mIconIdList != null)
        {
            holder.icon.setImageResource(mIconIdList[position]);
        }
        if (holder.textView != null && mNameList != null)
        {
            holder.textView.setText(mNameList[position]);
        }
        return convertView;
    }

    public void setIconWeight(float iconWeight)
    {
        mIconWeight = iconWeight;
    }

    public void setTextWeight(float textWeight)
    {
        mTextWeight = textWeight;
    }

}
