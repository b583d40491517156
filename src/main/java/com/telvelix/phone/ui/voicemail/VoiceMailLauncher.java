/*
 * Opens the companion voicemail app from a parent Activity, handing it the stored access token
 * only when both packages are signed with matching certificates. When that app has no launch
 * intent, it shows a dialog with a download link instead. A static check reports whether the app
 * can be launched.
 */
package com.telvelix.phone.ui.voicemail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.utils.MyUtils;

public class VoiceMailLauncher {

	public VoiceMailLauncher(Activity parent) {
		mParentActivity = parent;
		mContext = FpopApp.getAppContext();
	}

	public void launchVoicemailApp() {
		PackageManager pm = mContext.getPackageManager();
		Intent app = pm.getLaunchIntentForPackage("com.telvelix.vvm");
		if (app != null) {

			// NEW_TASK starts the app in its own task; CLEAR_TOP with SINGLE_TOP reuses a running
			// instance of the target activity rather than stacking a new one.
			app.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			SharedPreferencesAuthTokenStorage tkStorage = new SharedPreferencesAuthTokenStorage(
					FpopApp.getAppContext());
			// Without a signature match the app still opens, just with no TOKEN extra.
			if (pm.checkSignatures(mContext.getPackageName(), "com.telvelix.vvm")
					== PackageManager.SIGNATURE_MATCH) {
				app.putExtra("TOKEN", tkStorage.getAccessToken());
			}

			mParentActivity.startActivity(app);
		} else {
			LayoutInflater inflater = mParentActivity.getLayoutInflater();
			String msgStr = "Please install the TelveLix Visual Voicemail app to view your voicemails.";
			String titleStr = "Get Visual Voicemail";
			String linkTxt = "Click here to download";
			String linkURL = "https://play.google.com/store/apps/details?id=com.telvelix.vvm";
			MyUtils.showOKDialogWithLink(mParentActivity, titleStr, msgStr,
					linkTxt, linkURL, inflater);
		}
	}

	public static boolean isVoicemailAppInstalled() {
		PackageManager pm = FpopApp.getAppContext().getPackageManager();
		Intent app = pm.getLaunchIntentForPackage("com.telvelix.vvm");
		if (app != null)
			return true;
		else
			return false;
	}

	Activity mParentActivity;
	Context mContext;

}
