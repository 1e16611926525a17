/*
 * Immutable value for one selectable topic: an id, a title, a description and a selected flag.
 * withSelected returns a copy instead of mutating this one, and equals, hashCode and toString
 * cover all four fields, with null-safe comparisons.
 */
package com.rentavik.clinical.kt.topics;

import kotlin.jvm.internal.Intrinsics;

public final class ChooserTopic {

    public final String topicId;
    public final String title;
    public final String description;
    public final boolean selected;

    public ChooserTopic(String id, String title, String description, boolean isSelected) {
        topicId = id;
        this.title = title;
        this.description = description;
        selected = isSelected;
    }


    /**
     * Returns a new instance even when the flag is unchanged, so only equals, not identity, tells
     * whether anything differs.
     */
    public final ChooserTopic withSelected(boolean selected) {
        return new ChooserTopic(topicId, title, description, selected);
    }

    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once; otherwise every field must match, and two null strings
        // count as equal.
        if (this != other) {
            if (other instanceof ChooserTopic) {
                ChooserTopic topic = (ChooserTopic)other;
                if (Intrinsics.areEqual((Object)this.topicId, (Object)topic.topicId) && Intrinsics.areEqual((Object)this.title, (Object)topic.title) && Intrinsics.areEqual((Object)this.description, (Object)topic.description) && this.selected == topic.selected) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        String value = this.topicId;
        // Folds the fields as ((h(id)*31 + h(title))*31 + h(description))*31 + flag, with null
        // hashing to 0; for example, all-null strings with selected true give 1.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.title;
        int part = value != null ? value.hashCode() : 0;
        result = (result + part) * 31;
        value = this.description;
        part = value != null ? value.hashCode() : 0;
        int selectedHash;
        if (this.selected) {
            selectedHash = 1;
        } else {
            selectedHash = 0;
        }

        return (result + part) * 31 + selectedHash;
    }

    @Override
    public final String toString() {
        // The labels say id and isSelected, not the field names topicId and selected.
        return "ChooserTopic(id=" + this.topicId + ", title=" + this.title + ", description=" + this.description + ", isSelected=" + this.selected + ")";
    }
}
