/*
 * Builds a parent-child tree of content entries from a flat list, and maps each entry to the
 * Intent that opens it. buildTree picks the entries whose parentId matches the given id, or the
 * roots when the id is null or "100". It then recurses through buildChildrenOf to fill each
 * non-leaf entry's children, writing that field onto the records passed in. findMatchInTree
 * searches an entry and its subtree with getMatchType. toIntent chooses a destination from the
 * data type, linkTo and listView.
 */
package com.rentavik.clinical.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rentavik.clinical.model.ContentItem;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.ui.discussion.LibraryListFragment;
import com.rentavik.clinical.ui.discussion.PointOfCareFragment;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.pharma.CalculatorActivity;

import java.util.ArrayList;
import java.util.List;

public class ContentEntry extends ContentItem {

    /**
     * Filled by buildTree; leaf entries get a fresh empty list.
     */
    public ArrayList<ContentEntry> children = new ArrayList<>();

    private static ArrayList<ContentEntry> buildChildrenOf(ContentEntry parent, List<ContentEntry> recordList){
        return buildTree(parent == null ? null : parent.id, recordList);
    }

    public static ArrayList<ContentEntry> buildTree(String parentId, List<ContentEntry> recordList) {

        ArrayList<ContentEntry> filteredResultList = new ArrayList<>();

        ArrayList<ContentEntry> filteredList = new ArrayList<>();

        // A null or "100" parent selects the root records, those whose own parentId is "100".
        if (parentId == null || "100".equals(parentId)) {
            filteredList = rootsOf(recordList);
        } else {
            for (ContentEntry curEntry : recordList) {
                if (parentId.equals(curEntry.parentId))
                    filteredList.add(curEntry);
            }
        }

        for (ContentEntry record : filteredList) {

            // Records are changed in place, so the same objects held in recordList end up linked
            // into the returned tree, and any earlier children are replaced.
            record.children = (record.isLeafType() ? new ArrayList<ContentEntry>() : buildChildrenOf(record, recordList));

            filteredResultList.add(record);
        }

        return filteredResultList;
    }

    private static ArrayList<ContentEntry> rootsOf(List<ContentEntry> recordList){
        ArrayList<ContentEntry> rootList = new ArrayList<>();

        for (ContentEntry record: recordList){
            if(record.isRoot()) rootList.add(record);
        }

        return rootList;
    }

    @Override
    public final int getMatchType(String query) {
        if (query == null || query.length() == 0) return -1;

        if (TextFormatter.startsWithIgnoreCase(getTitle(), query))
            return isLeafType() ? 0 : 1;

        if (TextFormatter.containsWordOrStartsWith(getTitle(), query))
            return isLeafType() ? 2 : 3;

        if (TextFormatter.containsIgnoreCase(getTitle(), query))
            return (isLeafType() ? 4 : 5);

        return -1;
    }

    public final int findMatchInTree(String query) {
        int matchType = getMatchType(query);
        // Searches depth-first, in preorder, and stops at the first entry with any match, so a
        // weak match on an early child wins over a stronger one on a later child; -1 means nothing
        // in the subtree matched.
        for (int i = 0; matchType == -1 && i < children.size(); i++)
            matchType = children.get(i).findMatchInTree(query);
        return matchType;
    }

    public Intent toIntent(Context context) {
        // A page entry with an empty linkTo builds no Intent and falls through to the final null;
        // data type 3 opens a point-of-care file and type 2 a library list, both keyed by linkTo.
        if (isPageType()) {
            if (!TextUtils.isEmpty(linkTo))
                if (getDataType() == 3) {
                    Bundle args = PointOfCareFragment.forFile(linkTo);
                    return SingleFragmentActivity.createIntent(context, 115, getTitle(), args);
                } else {
                    Bundle args = LibraryListFragment.newInstance(linkTo);
                    return SingleFragmentActivity.createIntent(context, 114, getTitle(), args);
                }
        } else if (isCalculatorType()) {
            return CalculatorActivity.createIntent(context, id);
        } else if (isLeafType()) {
            Bundle args = PointOfCareFragment.forFile(id);
            return SingleFragmentActivity.createIntent(context, 115, getTitle(), args);
        } else if (listView == 0) {
            Bundle args = LibraryListFragment.newInstance(id);
            return SingleFragmentActivity.createIntent(context, 114, getTitle(), args);
        }
        return null;
    }
}
