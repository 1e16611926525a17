/*
 * Supplies badge headers by numeric type, and turns JSON array strings into int arrays while
 * keeping each string's parse result in a static map so a repeated string is not parsed again.
 */
package com.rentavik.clinical.media;

import com.rentavik.clinical.profile.SectionHeader;
import com.rentavik.pedrounds.R;

import java.util.HashMap;

import org.json.JSONArray;

/*
 * Badges by type, and a cache of int arrays parsed from JSON strings
 * (a failed parse is remembered as Boolean.FALSE).
 * */
public final class BadgeCache {
    private static final HashMap<Integer, SectionHeader> badges = new HashMap<>(2);
    private static final HashMap<String, Object> jsonCache = new HashMap<>();

    /**
     * Checks the map first; on a miss, type 1 gives a header with two drawables, type 2 gives one
     * with zero drawable ids, and any other type returns null.
     */
    public static final SectionHeader getBadge(int type){
        SectionHeader badge = badges.get(type);
        if (badge == null) {
            if (type == 1)
                return new SectionHeader(
                        1,
                        "Top contributing editor",
                        R.drawable.ic_badge_top_contribution,
                        R.drawable.ic_badge_top_editor_profile);
            else if(type == 2)
                return new SectionHeader(
                        2,
                        "Top expert",
                        0,0);
        }
        if(badge != null)
            badges.put(type, badge);
        return badge;
    }

    public static int[] getIntArray(String json){
        Object object = jsonCache.get(json);
        if(object == null){
            int[] array = parseIntArray(json);
            // Boolean.FALSE marks a failed parse, because a stored null would look like a miss and
            // cause the string to be parsed again.
            jsonCache.put(json, array == null ? Boolean.FALSE : array);
            return array;
        }

        return object instanceof Boolean ? null : (int[])object;
    }

    private static int[] parseIntArray(String json){
        try{
            JSONArray jArray = new JSONArray(json);
            int[] iArray = new int[jArray.length()];
            // Each element is cast to Integer, so a string entry as in ["a"] throws and the catch
            // turns the whole result into null, while "[3,7]" gives {3, 7}.
            for(int i = 0; i < jArray.length(); i++) iArray[i] = (Integer)jArray.get(i);
            return iArray;
        }catch(Exception ignored){}
        return null;
    }
}
