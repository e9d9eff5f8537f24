/*
 * Shows a list of strings with a delete button on each row and removes an entry when that button
 * is clicked, optionally after a confirmation dialog. getView binds the row text from the list by
 * position and attaches a click handler. The handler removes the item through deleteItem and then
 * reports it to OnDeleteListener. setNeedConfirm decides whether the removal waits for the
 * positive button of a CustomAlertDialog.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

import java.util.List;

/**
 * 可删除自定义适配器
 *
 */
public class DeleteableListAdapter extends ArrayAdapter<String> {  
    private int delButtonId;
    private int resID;
    private int textID;
    private Activity mContext;
    private List<String> mList;
    
    private OnDeleteListener mOnDeleteListener;
    private boolean mNeedConfirm = false;
    
    /**
     * 构造
	 * @param context 上下文
	 * @param resource 视图ID
	 * @param textViewResourceId 文本框ID
	 * @param objects 原始列表数据
     */
    public DeleteableListAdapter(Activity context, int resource, int textViewResourceId, List<String> objects) {
       super(context, resource, textViewResourceId, objects);
       // The delete button is looked up by the resource name user_del in the activity's package,
       // so every row layout must contain a view with that id.
       this.delButtonId = context.getResources().getIdentifier("user_del", "id", context.getPackageName());
       this.mContext = context;
       this.textID = textViewResourceId;
       this.resID = resource; 
       this.mList = objects;
    }

	/**
	 * 删除项
     * @param item 被删除项
     */
    public void deleteItem(String item){
    	// Removes by value, so with duplicate strings the first equal entry goes;
    	// notifyDataSetChanged then redraws the rows.
    	this.remove(item);
        this.notifyDataSetChanged();
    }
    
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	final ViewHolder holder;
        // Rows are recycled: a new row inflates the layout and caches its two views in a
        // ViewHolder tag, and a reused row reads them back.
        if (null == convertView) {
          holder = new ViewHolder();
          convertView = mContext.getLayoutInflater().inflate(resID, null);
          holder.textView = convertView.findViewById(textID);
          holder.deleteButton = convertView.findViewById(delButtonId);//delete
          convertView.setTag(holder);
         } else {
        	holder = (ViewHolder) convertView.getTag();
         }
        holder.textView.setText(mList.get(position));
      //点击事件删除
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        	
            @Override  
            public void onClick(View v) {
            	// The item is read at click time, using the position bound when this listener was
            	// set. The listener is replaced on every bind, so recycled rows act on their
            	// current position.
            	final String item = mList.get(position);
            	// With confirmation on, deletion and the callback run only on the positive button;
            	// the negative button closes with no change.
            	if (mNeedConfirm) {
					CustomAlertDialog dialog = new CustomAlertDialog(mContext);
					dialog.setTitle(ResUtil.getString(mContext, ResId.string.lt_hint_text));
					dialog.setMessage(ResUtil.getString(mContext, ResId.string.lt_delete_msg));
					dialog.setPositiveButton(ResUtil.getString(mContext, ResId.string.lt_delete_text), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteItem(item);
							if (mOnDeleteListener !=null ) {
								mOnDeleteListener.delete(item);
							}
						}
					});
					dialog.setNegativeButton(ResUtil.getString(mContext, ResId.string.lt_cancel_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.create().show();
				}else {
					deleteItem(item);
					if(null != mOnDeleteListener){
						mOnDeleteListener.delete(item);
					}
				}
            }
         }); 
        
        return convertView;
    }
    
    /**
     * 设置删除监听器
     * @param onDeleteListener
     */
    public void setDeleteListener(OnDeleteListener onDeleteListener) {
    	this.mOnDeleteListener = onDeleteListener;
    }

	/**
	 * 是否需要弹窗确认
	 * @param needConfirm
     */
	public void setNeedConfirm(boolean needConfirm) {
		this.mNeedConfirm = needConfirm;
	}
    
    /**
     * 定义ViewHolder，用于存放列表子项中的控件。
     * 
     */
	private static class ViewHolder {
        public TextView textView;  
        public ImageView deleteButton;
    }
	
	/**
	 * 删除监听器
	 * 
	 */
	public interface OnDeleteListener{
		void delete(String item);
	}
}
