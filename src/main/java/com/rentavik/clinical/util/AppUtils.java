/*
 * Holds app-wide helpers that need a Context, together with static validation, hashing,
 * serialization and file helpers. init must run before getInstance, which returns null until then.
 * Only the first call to init keeps its context, and later contexts are ignored. Several methods
 * cast that context straight to DailyRoundApplication, so init has to receive the application
 * object itself. The session lookups all go through the application's current session and map its
 * topic codes to names through the topic_name_map resource.
 */
package com.rentavik.clinical.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.constants.BroadcastActions;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.profile.UserSessionManager;
import com.rentavik.pedrounds.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();
    private static AppUtils instance;
    public Context context;
    
    
    public String selectedTopic ;

    
    private AppUtils(Context context) {
        this.context = context;
    }

    
    public static void init(Context context) {
       
        // Later calls are no-ops, so the context from the first call is kept for the life of the
        // process.
        if(instance == null) {
            instance = new AppUtils(context);
        }
    }

    public static AppUtils getInstance() {
        return instance;
    }

    /**
     * The local part is 1–256 allowed characters, then '@', then a label that starts with a letter
     * or digit, then one or more dot-separated labels. matches() requires the whole string to fit.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    /**
     * Email validation
     * 
     * @param email the email string to check
     * @return true if valid, false otherwise
     */
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Checks length only, so any six characters pass. A null argument throws.
        return password.length() >= 6;
    }

    private static final Pattern PHONE_PATTERN = Pattern
            .compile("[0-9]{10}");

    /**
     * @param dp value in dp to be converted to pixels
     * @return value in pixels
     */
    final public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        // The cast truncates: at a density of 1.5, 3dp gives 4.5px, which becomes 4.
        return (int) px;
    }

    /**
     * To delete local content
     */
    public static void deleteLocalFolder() {
        // Points to a DailyRounds folder at the root of external storage, and does nothing when
        // that folder is absent.
        File dir = new File(Environment.getExternalStorageDirectory() + "/DailyRounds");
        if (dir.exists()) {
            deleteRecursive(dir);
            Log.d(TAG, " Local folder stored in phone got deleted ");
        }
    }

    private static boolean deleteRecursive(File file) {

        // Depth-first: children are deleted first, because delete fails on a non-empty directory.
        // The first failure stops the walk and returns false.
        if (file.isDirectory())
            for (String child : file.list())
                if (!deleteRecursive(new File(file, child)))
                    return false;

        return file.delete();
    }

    /**
     * Clears the MEDENGAGELOG preferences
     */
    final public void clearPreferences() {
        SharedPreferences pref = context.getSharedPreferences("MEDENGAGELOG", 0); // 0 - for private
        
        SharedPreferences.Editor editor = pref.edit();
        
        editor.clear();
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }
    
    /**
     * Checks whether a speciality is in the Ayush speciality list
     */
    final public boolean isSpecialtyListed(String speciality) {
        
        String[] ayushSpecialtyList = context.getResources().getStringArray(R.array.ayush_specialty_list);
        
        for(String s_speciaity:ayushSpecialtyList) {
            // Returns at the first resource entry that TextFormatter.equalsNonNull accepts, so the
            // result depends on that method's null handling.
            if(TextFormatter.equalsNonNull(s_speciaity, speciality)) return true;
        }
        return false;
    }
    
    final public void openPlayStore() {
       
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity is null when no app handles market URIs, so the call is skipped instead
        // of throwing ActivityNotFoundException.
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(marketIntent);
        }
    }
    /**
     * Builds the same store link as openPlayStore without launching it. The link is wrapped in a
     * "uri" NotificationRoute whose data holds the new-task flag under "flag" and the Uri under
     * "ext--uri".
     */
    final public NotificationRoute buildMarketLink() {
       
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());

        Map<String, Object> data = new HashMap<String, Object>();
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        data.put("flag", flags);
        data.put("ext--uri", marketUri);

        return new NotificationRoute("uri", data);
    }
    
    public final String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * <p>Serialize the object to a byte array.</p>
     * 
     * @param obj the object that implements the Seriazable interface
     * @return the bytes that represent that object
     * @throws IOException
     */
    public static byte[] serialize(Object obj)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // obj and everything it references must implement Serializable, or writeObject throws
        // NotSerializableException.
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    /**
     * <p>Deserialize the bytes that represent an object of type
     *          Class into an instance of that Class.</p>
     *  
     * @param data the bytes that represent an object
     * @return an instance of the Class
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object deserialize(byte[] data)
            throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        // The caller has to cast the result and handle ClassNotFoundException when the class is
        // not on the classpath.
        return is.readObject();
    }
    
   final public int getVersionCode() {
        int VersionCode = -1;
        try {
            VersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns -1 when the package lookup fails.
        return VersionCode;
    }
    
   final public String getScreenSizeBucket() {

       try {
           DisplayMetrics metrics = context.getResources().getDisplayMetrics();
           int width = metrics.widthPixels;
           // Buckets by pixel width: 300 or less is small, up to 720 is medium, up to 1080 is
           // large, and more is xlarge. For example, 1080 gives large and 1440 gives xlarge.
           if (width <= 300) {
               return "small";
           } else if (width <= 720) {
               return "medium";
           } else if (width <= 1080) {
               return "large";
           } else if (width > 1080) {
               return "xlarge";
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       // default;
       return "medium";
   }

    /**
     * Returns the MD5 hash of the string as 32 hex digits, or null on failure
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset. A null string throws there and is caught
            // below, so the method returns null.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(new BigInteger(1, messageDigest)
                    .toString(16));
            // BigInteger drops leading zero nibbles, so a digest that starts with 0x0a gives 31
            // hex digits, and one '0' is prepended to reach 32.
            while(hexString.length() < 32) {
                hexString.insert(0, '0');
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            if (BroadcastActions.logEnabled) {
                Log.e("MD5",e.getMessage());
            }
        } catch (Exception e) {
            if (BroadcastActions.logEnabled) {
                Log.e("MD5",e.getMessage());
            }
        }
        return null;
    }

  
    /**
     * Open URL scheme for content / pdf
     */
    
    public final boolean openUrl(String scheme) {

        // Checks run in order: web link, then deeplink prefix, then PDF. An http URL ending in
        // .pdf therefore opens through the browser branch.
        if (scheme == null) {
            return false;
        }
        // The PDF test is case-insensitive, but the http/https test below is case-sensitive.
        boolean isPdf = scheme.toLowerCase().contains(".pdf");
        boolean isWebLink = scheme != null
                && (scheme.startsWith("http://") || scheme.startsWith("https://"))? true : false;
        if (isWebLink) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(scheme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return true;
        } else if (matchesDeeplinkPrefix(scheme) && scheme.contains("://")) {

            int start = scheme.indexOf("://");
            scheme = scheme.substring(start + 3);
            start = scheme.indexOf('/');
            if (start == -1) {
                return false;
            }
            String host = scheme.substring(0, start);
            String path = scheme.substring(start + 1);

            ((DailyRoundApplication) context).openDeepLink(context, host, path, null);

            return true;
        } else if (isPdf) {
            // The catch makes a failed launch, for example when no app can view the file, return
            // false.
            try {
                Intent local = new Intent();
                local.setAction(android.content.Intent.ACTION_VIEW);
                local.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                local.setData(Uri.parse(scheme));
                context.startActivity(local);
                return true;
            } catch (Exception e) {
                // Should ideally do nothing and proceed
                return false;
            }
        }
        return false;
    }
    
    public static void makeLinksOpenInternally(TextView textView)
    {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // Text that is not Spannable only gets the movement method, and its links stay as they
        // are.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable)textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style=new SpannableStringBuilder(text);

            // clearSpans removes all spans from the copy, styling included. Only the URL ranges
            // get a span back, each a LinkSpan over its original start and end.
            style.clearSpans();
            for(URLSpan url : urls) {
                LinkSpan linkSpan = new LinkSpan(url.getURL());
                style.setSpan(linkSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }        
    }

    final public UserProfile getUserInfo() {
        UserProfile result = null;
        if(context != null) {
            UserSessionManager manager = ((DailyRoundApplication)context.getApplicationContext()).getCurrentSession();
            // Returns null when there is no session or no token. A profile without a userId also
            // gives null below.
            if(manager == null || !manager.hasToken()) return null;
            UserProfile profile = manager.getProfile();
            if(profile != null && !TextUtils.isEmpty(profile.userId)) {
                result = profile;
            }
        }
        return result;
    }
    
   
    final public boolean isCurrentUser(String userId) {
        final UserProfile info = getUserInfo();
        // A null or signed-out user is never current.
        return info != null && info.userId.equals(userId);
    }
    
    public final String getFirstTopicName() {
        ArrayList<String> topics = ((DailyRoundApplication)context).getCurrentSession().topics;
        String topicCode = null;
        if(topics != null && topics.size() > 0) {
            topicCode = topics.get(0);
        }
        if(topicCode != null) {
            // Each topic_name_map entry has the form "code:name". The first entry whose code
            // equals the first session topic supplies the name, and null means no topics or no
            // match.
            String[] topics_code_map = context.getResources().getStringArray(R.array.topic_name_map);
            
            for(String s_topic:topics_code_map) {
                String[] map = s_topic.split(":");
                if(map[0].equals(topicCode)) {
                    return map[1];
                }
            }
        }
        return null;
    }
    
    
    public final String getTopicNames() {
        ArrayList<String> topics = ((DailyRoundApplication)context).getCurrentSession().topics;
        StringBuilder topicString = null ;
        if(topics != null && topics.size() > 0) {
            String[] topics_code_map = context.getResources().getStringArray(R.array.topic_name_map);
            topicString = new StringBuilder("");
            // Names are joined with commas in session topic order, and codes with no entry are
            // skipped. The result is an empty string when topics exist but none map, and null when
            // there are no topics.
            for(int i = 0; i<topics.size(); i++) {
                for(String s_topic:topics_code_map) {
                    String[] map = s_topic.split(":");
                    if(map[0].equals(topics.get(i))) {
                        if(topicString.length() > 0) {
                            topicString.append(",");                        
                        }
                        topicString.append(map[1]);
                    }
                }
            }
            return topicString.toString();
        }
        return null;
    }
    
    public final String getFirstTopicOrDefault() {
        ArrayList<String> topics = ((DailyRoundApplication)context).getCurrentSession().topics;
        String topicCode = null;
        if(topics != null && topics.size() > 0) {
            topicCode = topics.get(0);
        }
        // Fallback
        if(TextUtils.isEmpty(topicCode)) { 
            // An empty or missing first topic falls back to this fixed code, so the method never
            // returns null or empty.
            topicCode = "101";
        }
        return topicCode;
    }
    

    final public boolean matchesDeeplinkPrefix(String scheme) {
        String[] prefixList = context.getResources().getStringArray(R.array.valid_deeplink_prefix);
        for(String s:prefixList) {
            // scheme must not be null, and openUrl checks this before calling.
            if(scheme.startsWith(s)) {
                return true;
            }
        }
        
        return false;
    }
}
