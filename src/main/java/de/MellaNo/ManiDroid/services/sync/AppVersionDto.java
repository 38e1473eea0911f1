/*
 * Describes a published build parsed by Gson, along with local download state, and decides whether
 * it is newer than the installed build and how to name its file.
 */
package de.MellaNo.ManiDroid.services.sync;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import lombok.Data;

@Data
public class AppVersionDto {
	@SerializedName("versionCode")
	private Long versionCode;
	@SerializedName("versionTimestamp")
	private Long versionTimestamp;
	@SerializedName("versionName")
	private String versionName;
	@SerializedName("buildType")
	private String buildType;
	/**
	 * Transient, so Gson neither reads nor writes these locally filled fields.
	 */
	private transient Intent installIntent;
	private transient String releaseName;
	private transient File downloadFile;

	public boolean isNewVersion(int currentVersionCode, String currentVersionName) {
		if ("alpha".equals(buildType)) {
			// For alpha, equal codes with different names also count: code 7 "b" against installed
			// 7 "a" is new.
			return versionCode > currentVersionCode || (versionCode == currentVersionCode && !versionName.equals(currentVersionName));
		} else {
			return versionCode > currentVersionCode;
		}
	}

	public String getFilenameForDownload() {
		if ("alpha".equals(buildType)) {
			return "ManiDroid-" + versionTimestamp + ".apk";
		} else {
			return "ManiDroid-" + versionCode + ".apk";
		}
	}
}
