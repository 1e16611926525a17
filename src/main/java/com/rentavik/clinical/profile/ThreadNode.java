/*
 * Node in a keyed tree that holds text, author, display flags, a vote state and child nodes.
 * Equality depends on key alone. Votes go through applyVote, which reads the previous vote from
 * the upvoted and downvoted flags to adjust score, then replaces those flags.
 */
package com.rentavik.clinical.profile;

import java.io.Serializable;
import java.util.ArrayList;

public final class ThreadNode implements Serializable {

    public final boolean leaf;

    public final String key;

    public String body;

    public final String name;

    public String avatar;

    public boolean visible;

    public boolean upvoted;

    public boolean downvoted;

    public boolean selected;

    public int score;

    public String date;

    public final ArrayList<ThreadNode> children;

    public String author;

    /**
     * The answer's parent_id and parent_type ("" when absent), set by the comment parser.
     */
    public String parentId;

    public String parentType;

    /**
     * Builds a visible non-leaf node with an empty child list; the author argument is stored in
     * name.
     */
    public ThreadNode(String key, String author)
    {
        leaf = false;
        this.key = key;
        this.name = author;
        children = new ArrayList<>(5);
        visible = true;
    }

    /**
     * The boolean sets leaf, not visible, which stays false, and body is stored in name. A leaf
     * gets a null children list, which childCount reports as 0.
     */
    public ThreadNode(String key, boolean visible, String body)
    {
        leaf = visible;
        this.key = key;
        name = body;
        children = ((leaf) ? null : new ArrayList<ThreadNode>(5));
    }

    @Override
    public final boolean equals(Object obj) {
        // A node whose key is null equals nothing, including itself.
        if (obj != null && obj instanceof ThreadNode) {
            String _key = ((ThreadNode) obj).key;
            return _key != null && _key.equals(key);
        }

        return false;
    }

    public final int childCount() {
        return children == null ? 0 : children.size();
    }
    
    public final int getVote() {
        if (upvoted)
            return 1;
        else if (downvoted)
            return -1;
        else
            return 0;
    }
    
    /**
     * value is -1, 0 or 1. Starting from score 10: with no prior vote, 1 gives 11. Clearing a
     * prior +1 with 0 gives 9. Switching +1 to -1 adds -2, giving 8. Repeating the same vote
     * leaves 10.
     */
    public final void applyVote(int value) {
        int current = getVote();
        if (current == 0) {
            score += value;
        } else if (value == 0) {
            score -= current;
        } else if (current != value) {
            score += (value * 2);
        } 
        
        switch(value) {
            case -1:
                downvoted = true;
                upvoted = false;
                break;
            case 1:
                upvoted = true;
                downvoted = false;
                break;
            // Any value other than -1 or 1 clears both flags.
            default:
                downvoted = false;
                upvoted = false;
                break;
        }
    }

}
