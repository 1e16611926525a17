/*
 * Declares the storage operations the sync layer relies on: turning cursors and JSON into model
 * objects, looking up and deleting records by id, key or name, writing network responses and
 * content models, and reading counts and view logs. Only the signatures are declared here, so all
 * behaviour beyond them belongs to the implementing class. Several names are overloaded across
 * unrelated types, such as execute2, saveRecord and insertItems, so the argument type alone
 * decides which operation a call reaches.
 */
package com.rentavik.clinical.sync;

import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.editor.ToolItem;
import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.network.response.SettingsResponse;
import com.rentavik.clinical.network.response.TagListResponse;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.profile.ContactInfo;
import com.rentavik.clinical.profile.ThreadNode;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.viewlog.ContentViewLog;

public interface ClinicalDataStore {

     ContentTreeNode cursorToEntity(Cursor cursor);

     UserProfile parseJson(JSONObject json) throws JSONException;

     ArrayList<ThreadNode> findItems(String first, String second);

     ArrayList<ContentTreeNode> findItemsByIds(String[] ids);

     void clearAll();

     void setRange(int start, int end);

     void updateAt(int first, int second, String text);

     void save(ContentViewLog log);

     /**
      * execute2 has two forms: this one reports completion through a ResultCallback<Void>, which
      * carries no value, while the Chapter form reports nothing and can throw instead.
      */
     void execute2(ResultCallback<Void> callback);

     void persist(ToolItem item);

     /**
      * The Monograph and Chapter writes both declare JSONException and IOException, so a caller
      * must handle a JSON failure and an I/O failure separately.
      */
     void saveRecord(Monograph monograph) throws JSONException, IOException;

     void execute2(Chapter chapter) throws JSONException, IOException;

     void saveState(ContactInfo contact, boolean state);

     void writeFlags(ContentFlags flags) throws JSONException;

     void saveRecord(FeedResponse feed);

     void writeRecord(TagListResponse tags) throws JSONException;

     void writeSession(SettingsResponse settings) throws JSONException;

     void writeKey(LegacyProfileResponse profile);

     void writeTask(ProfileUpdateRequest request);

     void sendFile(ApiResponse response, int value, String text) throws IOException;

     void removeItem(String id) throws JSONException;

     void updateValue(String first, String second, String third);

     void saveAll(ArrayList<ContactInfo> contacts);

     void setEnabled(boolean enabled);

     /**
      * insertItems has two forms that both take a replace flag: the ContentTreeNode form returns
      * nothing, while the ContentEntry form returns a long.
      */
     void insertItems(ContentTreeNode[] nodes, boolean replace);

     void updateDocuments(Monograph[] monographs);

     boolean hasAll(ContentViewLog[] logs);

     ArrayList<ContactInfo> getAll();

     void updateKey(LegacyProfileResponse profile) throws JSONException;

     void updateTask(ProfileUpdateRequest request) throws JSONException, IOException;

     void deleteItem(String id) throws JSONException;

     void deleteKey(String key);

     ContentViewLog[] loadAllEntries();

     int count();

     void deleteByName(String name);

     int getVersion();

     boolean exists(String id);

     int getTotal();

     ContentEntry findByName(String name);

     int getStatus();

     Chapter findEntry(String id);

     float getRatio();

     long insertBatch(Chapter[] entries);

     long insertItems(ContentEntry[] items, boolean replace);
}
