/*
 * Exchanges sign-in credentials between this app and other installed packages through the shared
 * "android.rentavik.dailyrounds" broadcast. An app without a session broadcasts a request. A peer
 * that holds a session answers with its token, refresh token, user id and a JSON user profile,
 * sent one copy at a time only to packages whose signing certificates match its own. Credentials
 * received from a matching-signature sender are passed on inside the process as a local
 * "android.daily.autosign" broadcast, which a caller subscribes to through
 * registerSignatureReceiver. Any exception inside onReceive is printed and swallowed.
 */
package com.rentavik.clinical.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.exchange.api.ExchangeApi;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.ProfileParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoSignReceiver extends BroadcastReceiver {

	/**
	 * The same action carries both outgoing requests and replies and is matched on incoming
	 * broadcasts; the boolean extra "request" tells the two apart.
	 */
	private static final String ACTION_REQUEST_AUTOSIGN_DATA = "android.rentavik.dailyrounds";

	public AutoSignReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Bundle data = intent.getExtras();
			DailyRoundApplication application = (DailyRoundApplication) context.getApplicationContext();
			UserSessionManager session = application.getCurrentSession();
			if (ACTION_REQUEST_AUTOSIGN_DATA.equals(action)) {
				String sourcePackage = data.getString("package");
				// Drops broadcasts whose "package" extra is this app, so the app never answers or
				// consumes what sendSignatureData itself sent on this action.
				if (context.getPackageName().equals(sourcePackage))
					return;

				boolean requesting = data.getBoolean("request", false);
				AppLogger.debugTagged("AutoSignReceiver", "onReceive " + requesting + " " + intent.getAction());
				// A peer's request is answered by sendSignatureData with the current session.
				if (requesting) {
					sendSignatureData(context, session);
				} else {
					AppLogger.debugTagged("AutoSignReceiver", "Signature recieved");
					// Incoming credentials are used only when this app has no token yet and the
					// sender's signing certificates match this app's; otherwise the reply is
					// ignored.
					if (session.hasToken() || context.getPackageManager().checkSignatures(context.getPackageName(), sourcePackage) != PackageManager.SIGNATURE_MATCH)
						return;

					String user = data.getString("user_data");
					String token = data.getString("token");
					String userId = data.getString("userId");
					String refreshToken = data.getString("refresh_token");
					String exchangeApiVersion = data.getString("exchange_api_version");

					// exchange_api_version may be absent, but all four of these extras are
					// required.
					if (user == null || token == null || userId == null || refreshToken == null)
						return;

					// Hands the credentials on in-process, so only receivers registered through
					// registerSignatureReceiver get them.
					Intent signIntent = new Intent("android.daily.autosign");
					signIntent.putExtra("token", token);
					signIntent.putExtra("refresh_token", refreshToken);
					signIntent.putExtra("userId", userId);
					signIntent.putExtra("user_data", user);
					signIntent.putExtra("exchange_api_version", exchangeApiVersion);
					LocalBroadcastManager.getInstance(context).sendBroadcast(signIntent);
				}

			} else {
				// Any other action also triggers sendSignatureData; its data URI is only logged.
				AppLogger.debugTagged("AutoSignReceiver", "onReceive " + intent.getData().getEncodedSchemeSpecificPart() + " " + intent.getAction());
				sendSignatureData(context, session);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a null session it broadcasts an open request with request=true and nothing else.
	 * Otherwise it builds a reply with the session's credentials and the profile JSON for
	 * session.userId. If that profile is missing or cannot be serialised, nothing is sent.
	 */
	private static void sendSignatureData(Context context, UserSessionManager session) {

		Intent signIntent = new Intent(ACTION_REQUEST_AUTOSIGN_DATA);
		signIntent.putExtra("package", context.getPackageName());

		if (session == null) {
			signIntent.putExtra("request", true);
			AppLogger.debugTagged("AutoSignReceiver", "requesting signature");
			context.sendBroadcast(signIntent);
			return;
		} else
			AppLogger.debugTagged("AutoSignReceiver", "broadcasting signature");

		signIntent.putExtra("request", false);
		signIntent.putExtra("token", session.token);
		signIntent.putExtra("userId", session.userId);
		signIntent.putExtra("refresh_token", session.refreshToken);
		signIntent.putExtra("exchange_api_version", ExchangeApi.Config.EXCHANGE_API_VERSION);


		ProfileRepository repository = ProfileRepository.getInstance(context);
		UserProfile profile = repository.getProfile(session.userId);

		String json = buildUserJson(profile);
		if (json == null)
			return;

		signIntent.putExtra("user_data", json);
		sendToTrustedPackages(context, signIntent);
	}

	/**
	 * Queries every package with a receiver for this intent and skips this app and any package
	 * whose signature does not match. Each remaining package gets its own copy of the intent,
	 * restricted with setPackage, so the credentials are never delivered implicitly.
	 */
	private static void sendToTrustedPackages(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		String own = context.getPackageName();
		for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
			String pkg = info.activityInfo.packageName;
			if (own.equals(pkg) || pm.checkSignatures(own, pkg) != PackageManager.SIGNATURE_MATCH)
				continue;
			// Copying keeps the shared intent unrestricted, so setting one target's package does
			// not carry over to the next.
			Intent target = new Intent(intent);
			target.setPackage(pkg);
			context.sendBroadcast(target);
		}
	}

	/**
	 * Returns null for a null profile or on JSONException. Otherwise it nests the profile fields
	 * two levels under "data", as {"data":{"data":{"_id":…,"last_updated":0,…}}}.
	 */
	private static String buildUserJson(UserProfile profile) {
		if (profile == null)
			return null;
		try {

			JSONObject innerData = new JSONObject();
			innerData.put("_id", profile.userId);
			innerData.put("last_updated", 0);
			innerData.put("degree", profile.firstName);
			innerData.put("fname", profile.username);
			innerData.put("lname", profile.headline);
			innerData.put("profession", profile.userTypeCode);
			innerData.put("profile_pic", profile.organization);
			innerData.put("specialty", profile.designation);
			innerData.put("thanked_count", profile.age);
			innerData.put("badge", ProfileParser.buildBadgeJson(profile.expertiseIds));

			JSONObject outerData = new JSONObject();
			outerData.put("data", innerData);

			JSONObject wrapper = new JSONObject();
			wrapper.put("data", outerData);

			return wrapper.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Subscribes the receiver to local autosign broadcasts. With no token it then asks peers for
	 * credentials; with a token it calls the receiver at once with an autosign intent that has no
	 * extras. Undo with unregisterSignatureReceiver and the same receiver.
	 */
	public static void registerSignatureReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("android.daily.autosign"));
		UserSessionManager session = ((DailyRoundApplication) context.getApplicationContext()).getCurrentSession();
		if (!session.hasToken())
			sendSignatureData(context, null);
		else
			receiver.onReceive(context, new Intent("android.daily.autosign"));
	}

	public static void unregisterSignatureReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
