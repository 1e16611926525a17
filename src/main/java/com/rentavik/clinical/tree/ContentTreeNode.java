/*
 * Tree-node form of a content record. buildTree takes a flat list and selects the nodes for one
 * parent, or the roots when the parent is null or "100". It then links each non-leaf node's
 * children. Below the top level, recursion runs through buildChildrenOf to buildLevel, which
 * repeats the same selection using filterRoots, so both paths give the same shape. The children
 * lists are written onto the records passed in, and findMatchInTree then searches a node and its
 * subtree with getMatchType.
 */
package com.rentavik.clinical.tree;

import com.rentavik.clinical.model.ContentItem;
import com.rentavik.clinical.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class ContentTreeNode extends ContentItem {

    /**
     * Set by the tree builders; leaf nodes get an empty list.
     */
    public ArrayList<ContentTreeNode> children = new ArrayList<>();

    public final int getChildCount(){
        // If the field has been set to null, this returns 0 instead of throwing.
        return children != null? children.size(): 0;
    }

    public static ArrayList<ContentTreeNode> buildTree(String parentId, List<ContentTreeNode> recordList) {

        ArrayList<ContentTreeNode> filteredResultList = new ArrayList<>();

        ArrayList<ContentTreeNode> filteredList = new ArrayList<>();

        // Roots are records whose own parentId is "100".
        if (parentId == null || "100".equals(parentId)) {
            filteredList = rootNodes(recordList);
        } else {
            for (ContentTreeNode curEntry : recordList) {
                if (parentId.equals(curEntry.parentId))
                    filteredList.add(curEntry);
            }
        }

        for (ContentTreeNode record : filteredList) {

            // Replaces any children the record already had, every time the tree is built.
            record.children =
                    (record.isLeafType() ? new ArrayList<ContentTreeNode>() :
                            buildChildrenOf(record, recordList));

            filteredResultList.add(record);
        }

        return filteredResultList;
    }

    private static ArrayList<ContentTreeNode> rootNodes(List<ContentTreeNode> recordList){
        ArrayList<ContentTreeNode> rootList = new ArrayList<>();

        for (ContentTreeNode record: recordList){
            if(record.isRoot()) rootList.add(record);
        }

        return rootList;
    }


    /**
     * A null parent goes to buildLevel as null and so yields the roots.
     */
    private static ArrayList<ContentTreeNode> buildChildrenOf(ContentTreeNode parent, List<ContentTreeNode> recordList){
        return buildLevel(parent == null ? null : parent.id, recordList);
    }

    private static ArrayList<ContentTreeNode> buildLevel(String parentId, List<ContentTreeNode> recordList) {

        ArrayList<ContentTreeNode> filteredResultList = new ArrayList<>();

        ArrayList<ContentTreeNode> filteredList = new ArrayList<>();

        if (parentId == null || "100".equals(parentId)) {
            filteredList = filterRoots(recordList);
        } else {
            for (ContentTreeNode curEntry : recordList) {
                if (parentId.equals(curEntry.parentId))
                    filteredList.add(curEntry);
            }
        }

        for (ContentTreeNode record : filteredList) {

            record.children = (record.isLeafType() ? new ArrayList<ContentTreeNode>() : buildChildrenOf(record, recordList));

            filteredResultList.add(record);
        }

        return filteredResultList;
    }

    private static ArrayList<ContentTreeNode> filterRoots(List<ContentTreeNode> recordList){
        ArrayList<ContentTreeNode> rootList = new ArrayList<>();

        for (ContentTreeNode record: recordList){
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

    /**
     * Returns the first rank other than -1 found in preorder, not the best rank in the subtree.
     * For example, a node whose title fails and whose first child is a leaf ranked 2 returns 2,
     * even if a later child would rank 0.
     */
    public final int findMatchInTree(String query) {
        int matchType = getMatchType(query);
        for (int i = 0; matchType == -1 && i < children.size(); i++)
            matchType = children.get(i).findMatchInTree(query);
        return matchType;
    }

    @Override
    public boolean equals(Object o) {
        // Another ContentTreeNode is compared by id here; any other object goes to
        // ContentItem.equals, which also compares ids for ContentItem instances.
        if (o instanceof ContentTreeNode) {
            return id.equals(((ContentTreeNode) o).id);
        }
        return super.equals(o);
    }
}
