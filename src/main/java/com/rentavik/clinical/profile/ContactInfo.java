/*
 * Holds a contact's title, name, phones and emails and renders them as a JSON object in which
 * phones and emails each become one comma-separated string. toJsonArray puts many contacts into a
 * single JSON array string, and toString gives the single-object form. title is never written out.
 */
package com.rentavik.clinical.profile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactInfo {
    
    public String title;
    
    public String name;
    
    public ArrayList<String> phones = new ArrayList<>();
    
    public ArrayList<String> emails = new ArrayList<>();
 
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        
        String phoneList = "";
        String emailList = "";
        // ", " goes before every item except the first, so ["1","2"] becomes "1, 2", and an empty
        // list gives "".
        for (int i = 0; i < phones.size(); i++) {
            if (i != 0) 
                phoneList += ", ";
            
            phoneList += phones.get(i);
        }

        for (int i = 0; i < emails.size(); i++) {
            if (i != 0) 
                emailList += ", ";
            
            emailList += emails.get(i);
        }
        
        
        // A failing put is only printed, so the object may come back with fewer keys; a null name
        // leaves the name key out.
        try {
            json.put("email", emailList);
            json.put("phone", phoneList);
            json.put("name", name);
        } catch (Exception err) {
            err.printStackTrace();
        }
        
        return json;
    }
    
    public static String toJsonArray(ArrayList<ContactInfo> contacts) {
        JSONArray array = new JSONArray();
        
        // An empty list gives "[]", and a null list throws NullPointerException.
        for (ContactInfo c : contacts) {
            array.put(c.toJson());
        }
        
        return array.toString();
    }
    
    @Override
    public final String toString() {
        JSONObject json = toJson();
        return json.toString();
    }
}
