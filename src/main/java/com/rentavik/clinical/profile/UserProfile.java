/*
 * User profile that Gson maps from JSON, with education, award and affiliation arrays, contact
 * data and a profession code. Several getters replace a null array, address or contact with an
 * empty value and store it, so later reads return that same object. The profession code feeds
 * getUserTypeId through ProfessionMapper, and the type id decides the display title. Expertise is
 * kept as a string of ids and parsed again on every hasExpertise call. equals and hashCode both
 * use userId.
 */
package com.rentavik.clinical.profile;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.profile.model.Address;
import com.rentavik.clinical.profile.model.Affiliation;
import com.rentavik.clinical.profile.model.Award;
import com.rentavik.clinical.profile.model.Education;
import com.rentavik.clinical.profile.model.PhoneNumber;
import com.rentavik.clinical.media.BadgeCache;
import com.rentavik.clinical.util.ProfessionMapper;
import com.rentavik.clinical.util.TextFormatter;

import java.io.Serializable;

public final class UserProfile implements Serializable {

    @SerializedName("score")
    public double score;
    @SerializedName("percentile")
    public double percentile;
    
    @SerializedName("education")
    public Education[] educations;

    @SerializedName("award")
    public Award[] awards;
    
    public String bio;
    public String designation;
    
    public int publishedCount;
    
    @SerializedName("primary_address")
    public Address primaryAddress;
    
    @SerializedName("primary_contact")
    public PhoneNumber primaryContact;
    
    public String userTypeCode;
    
    @SerializedName("user_type")
    public String userType;
    
    public String organization;
    
    public String phone;

    public String firstName;
    
    public String userId;

    public int age;
    
    public String username;
    
    @SerializedName("affiliation")
    public Affiliation[] affiliations;

    public int followerCount;

    public int trialCount;

    public boolean isFollowing;
    
    public long lastUpdated;

    /**
     * Starts as "" rather than null.
     */
    public String headline = "";

    public String expertiseIds = null;

    public UserProfile(String userId) {
        this.userId = userId;
    }

    /**
     * Only type-1 users get a title; every other type returns "" because the title starts empty
     * and is never replaced. For type 1, a designation of "Surgeon" with expertise 2 gives
     * "Surgeon - Top Expert". An empty designation or the text "null" falls back to userTypeCode.
     */
    public final String getDisplayTitle()
    {
        String _displayTitle = getUserTypeId() == 1 ?  designation : "";
        
        if (TextUtils.isEmpty(_displayTitle) || "null".equals(_displayTitle)) {
            if (getUserTypeId() == 1)
                _displayTitle = userTypeCode;
        }
        
        if (!TextUtils.isEmpty(_displayTitle) && !"null".equals(_displayTitle) && hasExpertise(2)) {
            _displayTitle += " - Top Expert";
        }
        
        // A null title or the literal text "null" is returned as "".
        return _displayTitle == null || "null".equals(_displayTitle) ? "" : _displayTitle;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two profiles are equal when their userIds match, in step with hashCode.
        return obj != null && obj instanceof UserProfile && ((UserProfile) obj).userId.equals(userId);
    }

    @Override
    public final int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * Returns false only when the current session's userId equals this profile's. Any exception,
     * such as a context whose application is not DailyRoundApplication, a null session or a null
     * userId, is swallowed and counts as another user.
     */
    public final boolean isOtherUser(Context ctx) {
        boolean other = true;
        try {
            UserSessionManager session = ((DailyRoundApplication) ctx.getApplicationContext()).getCurrentSession();
            other = !userId.equals(session.userId);
        } catch (Exception err) {
            
        }
        
        return other;
    }
    
    public final boolean isPhoneEmpty() {
        // Empty, null and the text "null" in any letter case all count as no phone.
        return TextUtils.isEmpty(phone) || "null".equalsIgnoreCase(phone);
    }
    
    /**
     * Stores "" in place of null, so callers never get null.
     */
    public final String getUserTypeCode() {
        if (userTypeCode == null)
            userTypeCode = "";
        
        return userTypeCode;
    }
    
    public final int getUserTypeId() {
        int id = -1;
        // getUserTypeCode never returns null, so the mapper call always runs.
        String code = getUserTypeCode();
        
        if (code != null)
            id = ProfessionMapper.getTypeId(code);
        
        // unknown codes fall back to type 1
        if (id == -1)
            id = 1;
        
        return id;
    }
    
    public final Affiliation[] getAffiliations() {
        if (affiliations == null)
            affiliations = new Affiliation[0];
        
        return affiliations;
    }
    
    /**
     * A null array becomes a one-element array. Otherwise the entries are copied into an array one
     * longer, so 3 entries become 4. Once 4 exist, further adds are dropped without notice.
     */
    public final void addAffiliation(Affiliation affiliation) {
        if (affiliations == null) {
            affiliations = new Affiliation[] {affiliation};
            return;
        }
        
        if (affiliations.length >= 4)
            return;
        
        Affiliation[] newList = new Affiliation[affiliations.length+1];
        
        for (int i = 0; i < affiliations.length; i++) {
            newList[i] = affiliations[i];
        }
        
        newList[affiliations.length] = affiliation;
        affiliations = newList;
    }

    public final Education[] getEducations()
    {
        if (educations == null)
            educations = new Education[0];
        
        return educations;
    }
    
    /**
     * Same growth and 4-entry cap as addAffiliation: a null array becomes one element, and at 4
     * entries new educations are dropped.
     */
    public final void addEducation(Education education) {
        if (educations == null) {
            educations = new Education[] {education};
            return;
        }
        
        if (educations.length >= 4)
            return;
        
        Education[] newList = new Education[educations.length+1];
        for (int i = 0; i < educations.length; i++) {
            newList[i] = educations[i];
        }
        
        newList[educations.length] = education;
        educations = newList;
        
    }
    
    public final Award[] getAwards()
    {
        if (awards == null)
            awards = new Award[0];
        return awards;
    }

    public final Address getPrimaryAddress()
    {
        if (primaryAddress == null)
            primaryAddress = new Address();
        return primaryAddress;
    }
    
    /**
     * Unlike getUserTypeId, this passes userTypeCode as it stands, possibly null, and returns
     * false only for type id 5.
     */
    public final boolean isActiveUserType() {
        int id = ProfessionMapper.getTypeId(userTypeCode);
        return id != 5;
    }

    public final PhoneNumber getPrimaryContact()
    {
        if (primaryContact == null)
            primaryContact = new PhoneNumber();
        return primaryContact;
    }

    /**
     * True only when userType matches "public_profile".
     */
    public final boolean isPublicProfile() {
        return TextFormatter.equalsNonNull("public_profile", userType);
    }
    
    /**
     * Any exception from BadgeCache is printed and, like a null result, yields an empty array, so
     * callers can loop without checks.
     */
    private int[] parseExpertiseIds() {
        int[] expertise = null;
        try {
            expertise = BadgeCache.getIntArray(expertiseIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (expertise == null)
            expertise = new int[0];
        return expertise;
    }

    /**
     * Linear scan of the parsed ids; for example, ids [1, 2] with type 2 gives true, and no ids
     * gives false.
     */
    public final boolean hasExpertise(int type)
    {
        int[] expertise = parseExpertiseIds();
        if (expertise.length > 0) {
            for (int i : expertise) {
                if (i == type)
                    return true;
            }
        }
        
        return false;
    }
    
}
