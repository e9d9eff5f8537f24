/*
 * Shows a non-cancelable dialog fragment that lists requested permissions as an icon-and-name
 * grid, with one button to go on. show stores the permissions and the callback, then adds the
 * fragment. When the view is built, the view-creation listener runs initViewAction, which maps
 * each permission to a label and a drawable and hands both arrays to PresentListAdapter. show must
 * therefore run before the view is created.
 */
package com.pritatix.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

/**
 * 权限提示对话框
 */

public class PermissionRemindDialog extends CustomScaleDialog
{
	/**
	 * Set by show. It is invoked with null after the button closes the dialog, and skipped when
	 * null.
	 */
	private Callable	   mCallback;
	/**
	 * Set by show and read when the view is built, so it must be non-null by then; its length sets
	 * the number of cells and the column count.
	 */
	private String[]	   mPermissions;

	public PermissionRemindDialog()
	{
		setContentView("lt_permission_remind_dialog", true);
		setLayoutRatio(0.8f, -1, 0.5f, -1);
		setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener()
		{
			@Override
			public void setViewAction(View view, int screenOrientation)
			{
				initViewAction(view, screenOrientation);
			}
		});
	}

	/**
	 * 获取权限图标和名称
	 */
	private PermissionItem getPermissionNameIcon(String permission)
	{
		// Both storage permissions map to the same label and icon, so requesting both gives two
		// identical cells; any permission not matched here leaves name null and iconId 0.
		PermissionItem item = new PermissionItem();
		if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || // 写入外置存储
				permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) // 读取外置存储
		{
			item.name = ResUtil.getString(getActivity(), ResId.string.lt_storage_permission_name);
			item.iconId = ResUtil.getResId(getActivity(), "drawable", ResId.mipmap.icon_storage);
		}
		else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) // 读取手机状态
		{
			item.name = ResUtil.getString(getActivity(), ResId.string.lt_state_permission_name);
			item.iconId = ResUtil.getResId(getActivity(), "drawable", ResId.mipmap.icon_equipment);
		}
		return item;
	}

	private void initViewAction(View view, int screenOrientation)
	{
		final Activity activity = getActivity();
		int resId = ResUtil.getResId(activity, "id", ResId.id.btn_next);
		Button button = view.findViewById(resId);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes the dialog before calling back, so the callback runs with the dialog
				// already on its way out.
				dismiss();
				if (null != mCallback)
				{
					mCallback.call(null);
				}
			}
		});

		resId = ResUtil.getResId(activity, "id", ResId.id.grid_view);
		GridView gridView = view.findViewById(resId);
		if (screenOrientation == 0)
		{
			// In landscape (0) the grid uses up to 4 columns, in portrait at most 2; e.g. 5
			// permissions give 4 or 2 columns, and 2 permissions give 2 either way.
			gridView.setNumColumns(mPermissions.length < 4 ? mPermissions.length : 4);
		}
		else
		{
			gridView.setNumColumns(mPermissions.length < 3 ? mPermissions.length : 2);
		}
		int itemLayoutId = ResUtil.getResId(activity, "layout", ResId.layout.image_text);
		String[] nameList = new String[mPermissions.length];
		int[] iconList = new int[mPermissions.length];
		for (int i = 0; i < mPermissions.length; i++)
		{
			PermissionItem item = getPermissionNameIcon(mPermissions[i]);
			nameList[i] = item.name;
			iconList[i] = item.iconId;
		}
		gridView.setClickable(false);
		PresentListAdapter adapter = new PresentListAdapter(activity, itemLayoutId, nameList, iconList);
		gridView.setAdapter(adapter);
	}

	@Override
	public void dismiss()
	{
		// Uses the state-loss variant so closing after the activity has saved its state does not
		// throw, matching the commitAllowingStateLoss in show.
		dismissAllowingStateLoss();
	}

	/**
	 * 权限提示
	 */
	public void show(Activity activity, String[] permissions, Callable callback)
	{
		mCallback = callback;
		mPermissions = permissions;
		int themeId = ResUtil.getResId(activity, "style", ResId.id.lt_common_dialog_style);
		setStyle(STYLE_NO_FRAME, themeId);
		setCancelable(false); // 禁用返回键
		FragmentTransaction trans = activity.getFragmentManager().beginTransaction();
		// Added with no container view, so the fragment appears only as a dialog window.
		trans.add(this, "permissionRemindDialog");
		trans.commitAllowingStateLoss();
	}

	/**
	 * 权限信息条目（权限图标和名称）
	 */
	class PermissionItem
	{
		String name;			// 权限名称
		int	   iconId;			// 权限图标ID
	}
}
