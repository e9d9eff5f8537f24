/*
 * Base class for social plugins: each feature method has an empty default that never calls its
 * callback, so a concrete plugin overrides only what its service supports. Requests arrive as JSON
 * strings, and the two parse helpers turn them into ShareBean or InviteBean, catching parse errors
 * and handing back null instead.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

public abstract class SocialPlug extends PlugBase {

	/**
	 * Gson fills these fields by matching JSON keys to the field names exactly, so a key such as
	 * "linkUrl" must keep this spelling; keys that are absent leave their fields null.
	 */
	public static class ShareBean {
		private String title;
		private String description;
		private String type;
		private String linkUrl;
		private String topic;
		private String scene;
		private String thumbnailUrl;
		private String photoUri;
		private String videoUri;

		public String getDescription() {
			return this.description;
		}

		public String getLinkUrl() {
			return this.linkUrl;
		}

		public String getPhotoUri() {
			return this.photoUri;
		}

		public String getScene() {
			return this.scene;
		}

		public String getThumbnailUrl() {
			return this.thumbnailUrl;
		}

		public String getTitle() {
			return this.title;
		}

		public String getTopic() {
			return this.topic;
		}

		public String getType() {
			return this.type;
		}

		public String getVideoUri() {
			return this.videoUri;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public void setPhotoUri(String photoUri) {
			this.photoUri = photoUri;
		}

		public void setScene(String scene) {
			this.scene = scene;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTopic(String topic) {
			this.topic = topic;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setVideoUri(String videoUri) {
			this.videoUri = videoUri;
		}
	}

	public static class InviteBean {
		private String title;
		private String description;
		private String appLinkUrl;
		private String previewImageUrl;

		/**
		 * Protected so outside code does not construct it directly; Gson still builds instances
		 * through reflection.
		 */
		protected InviteBean() {
		}

		public String getAppLinkUrl() {
			return this.appLinkUrl;
		}

		public String getDescription() {
			return this.description;
		}

		public String getPreviewImageUrl() {
			return this.previewImageUrl;
		}

		public String getTitle() {
			return this.title;
		}

		public void setAppLinkUrl(String appLinkUrl) {
			this.appLinkUrl = appLinkUrl;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setPreviewImageUrl(String previewImageUrl) {
			this.previewImageUrl = previewImageUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * The default body is empty and never invokes callback, so a caller waiting on it gets no
	 * result unless a subclass overrides this.
	 */
	public void share(String shareBeanStr, Callable<String> callback) {
	}

	public void invite(String inviteBeanStr, Callable<String> callback) {
	}

	public void showAchievements(Activity activity) {

	}

	public void submitScore(String leaderboardId, long score) {

	}

	public void unlockAchievement(String achievementId, int increment) {

	}

	public void request(String requestBeanStr, Callable<String> callback) {

	}

	public void showLeaderboards(Activity activity) {

	}

	/**
	 * Returns null when inviteBeanStr does not parse as JSON of this shape, after printing the
	 * stack trace, so callers must check the result before use.
	 */
	protected InviteBean parseInviteBean(String inviteBeanStr) {
		InviteBean bean = null;
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(inviteBeanStr, InviteBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Same contract as parseInviteBean: a new Gson per call and null on any parse failure.
	 */
	protected ShareBean parseShareBean(String shareBeanStr) {
		ShareBean bean = null;
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(shareBeanStr, ShareBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}
