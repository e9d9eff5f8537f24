/*
 * Adapts arrays of names and icon ids to a single-choice list. Each row may have an icon, name,
 * radio button and "recommend" image. The adapter keeps the selected position along with the view,
 * radio and text showing the selection, so a tap can undo the old look and apply the new one
 * without a refresh. getView sets or clears that look as rows are bound and recycled. A tap on a
 * different row moves the selection and reports the new position to the listener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

public class SelectListAdapter extends BaseAdapter {



	private Activity mActivity ;
	private int mResource ;
	private String[] mNameList ;
	private int[] mIconIdList ;
	/**
	 * Taken from the names when present, else from the icons. It stays 0 when both are null,
	 * giving an empty list, and an icon array shorter than the names would overflow in getView.
	 */
	private int mLength ;
	/**
	 * These point at the selected row's widgets and are null while that row has no bound view.
	 */
	private RadioButton mSelectRadio ;
	private View mSelectView ;
	private TextView mSelectText ;
	/**
	 * No row looks selected if this matches no position, for example -1.
	 */
	private int mSelectPosition ;
	private int mSelectIconId ;
	private int mSelectNameId ;
	private int mSelectRadioId ;
	private int mRecommendId ;
	private Callable<Integer> mSelectChangeListener ;
	public SelectListAdapter(Activity activity, int resource, String[] nameList, int[] iconIdList, int selectItem) {
		mActivity = activity ;
		mResource = resource ;
		mNameList = nameList ;
		mIconIdList = iconIdList ;
		if (nameList != null) {
			mLength = nameList.length ;
		}else if(iconIdList != null) {
			mLength = iconIdList.length ;
		}
		// Ids are resolved once here rather than on every row bind.
		mSelectIconId = ResUtil.getResId(activity, "id", ResId.id.item_icon) ; 
		mSelectNameId = ResUtil.getResId(activity, "id", ResId.id.item_name) ;
		mSelectRadioId = ResUtil.getResId(activity, "id", ResId.id.radio_btn) ;
		mRecommendId = ResUtil.getResId(activity, "id", ResId.id.recommend_img);
		this.mSelectPosition = selectItem ;
	}
	
	@Override
	public int getCount() {
		return mLength;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position; callers index the arrays themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		View view = convertView ;
		ViewHolder holder = null ;
		if (convertView == null) {
			holder = new ViewHolder() ;
			// Inflated without a parent, and the holder is stored in the tag so recycled views
			// skip the lookups.
			view = mActivity.getLayoutInflater().inflate(mResource, null) ;
			holder.icon = view.findViewById(mSelectIconId) ;
			holder.name = view.findViewById(mSelectNameId) ;
			holder.radio = view.findViewById(mSelectRadioId) ;
			holder.recommend = view.findViewById(mRecommendId);
			// The original colors are kept so a recycled, deselected row can restore its name
			// color.
			holder.nameColors = holder.name != null ? holder.name.getTextColors() : null ;
			view.setTag(holder) ;
		}else {
			holder = (ViewHolder) view.getTag() ;
		}
		if (holder.icon != null && mIconIdList != null) { 
			holder.icon.setImageResource(mIconIdList[position]) ;
		}
		if (holder.name != null && mNameList!= null) {
			holder.name.setText(mNameList[position]) ;
		}
		if (holder.radio != null) {
			// The radio ignores touches, so taps reach the row's click listener.
			holder.radio.setClickable(false) ;
		}
		final ViewHolder currentHolder = holder ;
		// The selection is applied whenever the selected position is laid out, so the kept view,
		// radio and text are that row's. The selected state itself is set 200 ms later.
		if (position == mSelectPosition) {
 			   mSelectView = view ;
			   view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The field is read when the runnable runs, so if the selection moved within
					// the 200 ms, the newer view is selected, or none at all.
					if (mSelectView != null) mSelectView.setSelected(true) ;
				}
			}, 200) ;
			if (holder.radio != null) {
				holder.radio.setChecked(true) ;
				mSelectRadio = holder.radio ;
			}
			if (holder.name != null) {
				holder.name.setTextColor(Color.BLACK) ;
				mSelectText = holder.name ;
			}
		} else if (view == mSelectView) {
			// The selected row's view is recycled for another row: it loses the selected look.
			view.setSelected(false) ;
			if (holder.radio != null) holder.radio.setChecked(false) ;
			if (holder.name != null) holder.name.setTextColor(holder.nameColors) ;
			mSelectView = null ;
			mSelectRadio = null ;
			mSelectText = null ;
		}
		if(holder.recommend != null){
			// Only the first row shows the recommend image. INVISIBLE keeps its space so rows stay
			// aligned.
			if (position == 0) {
				holder.recommend.setVisibility(View.VISIBLE);
			}else{
				holder.recommend.setVisibility(View.INVISIBLE);
			}
		} 
		// A new listener is attached on every bind, capturing this position and holder.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected does nothing. The selected row may be
				// off screen, with no kept view, radio or text.
				if(position != mSelectPosition ){
					if (mSelectView != null) mSelectView.setSelected(false) ;
					mSelectView = v ; 
					v.setSelected(true) ;
					if (currentHolder.radio != null) {
						if (mSelectRadio != null) mSelectRadio.setChecked(false) ;
						currentHolder.radio.setChecked(true) ;
						mSelectRadio = currentHolder.radio ;
					}
					if (currentHolder.name != null) {
						// The tapped row still has its normal colors, so their default color is
						// what the old selection's text falls back to.
						if (mSelectText != null) mSelectText.setTextColor(currentHolder.name.getTextColors().getDefaultColor()) ;
						currentHolder.name.setTextColor(Color.BLACK) ;
						mSelectText = currentHolder.name ;
					}
					// The position is updated before the listener call, so the listener sees the
					// new selection.
					mSelectPosition = position ; 
					if (mSelectChangeListener != null) {
						mSelectChangeListener.call(position) ;
					}
				}
			}
		}) ;
		return view;
	}

	public void setOnSelectChangeListener (Callable<Integer> selectChangeListener) {
		mSelectChangeListener = selectChangeListener ;
	}
	
	/**
	 * One holder per row view, kept in that view's tag.
	 */
	private static class ViewHolder {
		public ImageView icon ; 
		public TextView name ;
		public RadioButton radio ;
		public ImageView recommend;
		public ColorStateList nameColors ;
	}

}
