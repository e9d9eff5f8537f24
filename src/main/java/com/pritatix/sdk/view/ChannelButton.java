/*
 * A button that toggles a named channel's connection through PritatixSDK: a click asks to connect
 * while disconnected, otherwise to disconnect. The SDK answers through mCallback, which sets the
 * status and background color, so a click alone does not change the button. mChannelName is not
 * assigned here.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;

public abstract class ChannelButton extends Button {
	public static final int DISCONNECT_STATUS = 0;
	public static final int SWITCH_CONNECT_STATUS = 1;
	public static final int BIND_CONNECT_STATUS = 2;
	
	/**
	 * Holds one of the three status constants; any value other than DISCONNECT_STATUS makes a
	 * click disconnect.
	 */
	private int mStatus = DISCONNECT_STATUS;
	
	private int mConnectColor = Color.BLUE;
	private int mDisconnectColor = Color.LTGRAY;
	protected String mChannelName;
	
	public ChannelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBackgroundColor(mDisconnectColor);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mStatus == DISCONNECT_STATUS)
					PritatixSDK.getInstance().connect(mChannelName, mCallback);
				else
					PritatixSDK.getInstance().disconnect(mChannelName, mCallback);
			}
		});
	}
	
	/**
	 * Stores the given type, switch or bind; both use the same connect color.
	 */
	public void connect(int type)
	{
		mStatus = type;
		
		setBackgroundColor(mConnectColor);
	}
	
	public void disconnect()
	{
		mStatus = DISCONNECT_STATUS;
		
		setBackgroundColor(mDisconnectColor);
	}
	
	public void setConnectBackgroundColor(int color)
	{
		// The new color takes effect only at the next connect call.
		mConnectColor = color;
	}
	
	public void setDisconnectBackgroundColor(int color)
	{
		mDisconnectColor = color;
		
		// Repaints immediately, whatever the current status.
		this.setBackgroundColor(mDisconnectColor);
	}
	
	private Callable<Integer> mCallback = new Callable<Integer>() {

		@Override
		public void call(Integer status) {
			// Status 1 or 2 connects and 0 disconnects; any other value is ignored.
			if(status == SWITCH_CONNECT_STATUS || status == BIND_CONNECT_STATUS)
				connect(status);
			else if(status== DISCONNECT_STATUS)
				disconnect();
		}
	};
}
