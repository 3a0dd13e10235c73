/*
 * Builds the user block sent with requests from the app version, stored user id, Parse
 * installation id, API key and language.
 */
package com.mivono.appyvent.Objects.network.common;

import android.content.Context;
import android.text.TextUtils;

import com.mivono.appyvent.Objects.network.send.UserObject;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.LocaleHelper;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.parse.ParseInstallation;

	/** Base JSON object to be sent along all app requests. */
	public class SendBase{
		
		public UserObject user;
		
		public SendBase(Context context){
			super();
			user = new UserObject();
			user.appVersion = Utils.getAppVersion(context);
			user.operatingSystem = "android";
			user.userId = NDUser.getInstance(context).getUserId();
			user.parseId = ParseInstallation.getCurrentInstallation().getInstallationId();
			// A non-empty stored sub-label key overrides the default app_key resource.
			if(TextUtils.isEmpty(NDUser.getInstance(context).getSubLabelKey()))
				user.apiKey =  context.getString(R.string.app_key);
			else
				user.apiKey = 	NDUser.getInstance(context).getSubLabelKey();

			// Both "he" and "iw" map to "hebrew". Any other language code, including null, gives
			// "english".
			user.language = ("he".equals(LocaleHelper.getLanguage(context)) || "iw".equals(LocaleHelper.getLanguage(context)))? "hebrew" : "english";
		}

		
	}
