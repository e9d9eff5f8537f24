/*
 * Makes a span of text clickable: web links open in an external viewer, and two keywords open the
 * privacy dialog instead. updateDrawState draws the span in a fixed color without underline.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;

/**
 * 自定义一个文本框的动作跳转对象
 *
 */
public class MyURLSpan extends ClickableSpan{

	private Context mContext;
	private String mUrl;
	public MyURLSpan(String url, Context context) {
		this.mContext = context;
		this.mUrl = url;
	}

	@Override
	public void onClick(View widget) {
		try{
			String url = mUrl;
			// Any URL starting with http, including https, goes to ACTION_VIEW. Links containing
			// either channel marker get the channel number appended to the end.
			if(url.startsWith("http")){
				if (url.contains("channelAnnex") || url.contains("channel_destroy")) {
					url += SdkConfigManager.getInstanse().getChannelNo();
				}
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}else{
				// Keyword matches ignore case, and mContext must be an Activity here. Any other
				// non-http value does nothing.
				if(mUrl.equalsIgnoreCase("switchToLicense")){
					((Activity)mContext).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							PrivacyPolicyDialog dialog = new PrivacyPolicyDialog((Activity)mContext, false);
							dialog.show(3, null);
						}
					});
				}else if(mUrl.equalsIgnoreCase("switchToPrivacy")){
					((Activity)mContext).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							PrivacyPolicyDialog dialog = new PrivacyPolicyDialog((Activity)mContext, false);
							dialog.show(1, null);
						}
					});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(Color.parseColor("#6d3ff3"));
		ds.setUnderlineText(false);
	}
	
}
