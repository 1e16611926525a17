/*
 * Converts profile JSON into a UserProfile, converts badge data between an array form and an
 * object form, and looks up country dialing codes. encodeBadgeList and buildBadgeJson are
 * inverses: {"badge_star_list":true,"badge_square_list":true} maps to [1,2] and back again. The
 * dialing-code lookup reads a JSON object, keyed by upper-case country code, from a raw resource
 * on every call.
 */
package com.rentavik.clinical.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.pedrounds.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileParser {

  /**
   * The fields sit under data.data; if either level is missing, the profile is returned with only
   * the phone number set. A missing _id or fname, or malformed JSON, makes the method return null.
   */
  public static UserProfile parseUserProfile(String phoneNumber, String jsonString) {
    try {
      final UserProfile profile = new UserProfile(phoneNumber);
      JSONObject jsonObject = new JSONObject(jsonString);
      if (jsonObject.has("data")) {
        JSONObject jsonDataObject = jsonObject.getJSONObject("data");
        if (jsonDataObject.has("data")) {
          jsonDataObject = jsonDataObject.getJSONObject("data");
          profile.userId = jsonDataObject.getString("_id");
          profile.lastUpdated = jsonDataObject.optLong("last_updated", 0);
          // JSON keys are copied into profile fields exactly as paired here, even where the field
          // name differs from the key.
          profile.firstName = jsonDataObject.optString("degree", null);
          profile.username = jsonDataObject.getString("fname");
          profile.headline = jsonDataObject.optString("lname");
          profile.userTypeCode = jsonDataObject.optString("profession", null);
          profile.organization = jsonDataObject.optString("profile_pic", null);
          profile.designation = jsonDataObject.optString("specialty", null);
          String badgeStr = jsonDataObject.optString("badge", null);
          profile.expertiseIds = encodeBadgeList(badgeStr);
        }
      }
      return profile;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Codes other than 1 and 2 are ignored, a null input gives an empty object, and unparseable
   * input gives null.
   */
  public static JSONObject buildBadgeJson(String badgeStr) {
    try {
      final JSONObject badgeObj = new JSONObject();
      if (badgeStr != null) {
        final JSONArray badgeArray = new JSONArray(badgeStr);
        final int arrayLength = badgeArray.length();
        int badgeType;
        for (int i = 0; i < arrayLength; i++) {
          badgeType = badgeArray.getInt(i);
          if (badgeType == 1) {
            badgeObj.put("badge_star_list", true);
          } else if (badgeType == 2) {
            badgeObj.put("badge_square_list", true);
          }
        }
      }
      return badgeObj;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A null input encodes to "[]"; a parse failure returns null, which then becomes the profile's
   * expertiseIds.
   */
  private static String encodeBadgeList(String badgeStr) {
    try {
      final JSONArray badgesArray = new JSONArray();
      JSONObject jsonObject;
      if (badgeStr != null) {
        jsonObject = new JSONObject(badgeStr);
        if (jsonObject.has("badge_star_list") && jsonObject.getBoolean("badge_star_list")) {
          badgesArray.put(1);
        }
        if (jsonObject.has("badge_square_list")
            && jsonObject.getBoolean("badge_square_list")) {
          badgesArray.put(2);
        }
      }
      return badgesArray.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Decodes the raw resource as UTF-8; if reading fails partway, whatever text was read before the
   * failure is returned.
   */
  private static String readDialingCodesJson(final Resources resources) {
    final InputStream inputStream = resources.openRawResource(R.raw.countries_dialing_code);
    final Writer writer = new StringWriter();
    final char[] buffer = new char[1024];
    try {
      final Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      int n;
      while ((n = reader.read(buffer)) != -1) {
        writer.write(buffer, 0, n);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return writer.toString();
  }

  /**
   * The code is upper-cased with Locale.ROOT before lookup, so "in" and "IN" match the same key.
   * An empty or unknown code, or unreadable JSON, yields "".
   */
  public static String lookupDialingCode(final Resources resources, final String code) {
    String dialingCode = "";
    String json = ProfileParser.readDialingCodesJson(resources);
    if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(code)) {
      try {
        JSONObject jsonObject = new JSONObject(json);
        dialingCode = jsonObject.optString(code.toUpperCase(Locale.ROOT), "");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return dialingCode;
  }
}
