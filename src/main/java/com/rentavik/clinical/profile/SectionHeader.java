package com.rentavik.clinical.profile;

/**
 * Immutable once built. Constructor argument order is position, title, count, offset.
 */
public final class SectionHeader {

    public final int offset;

    public final int count;

    public final String title;

    public final int position;

    public SectionHeader(int position, String title, int count, int offset) {
        this.position = position;
        this.title = title;
        this.count = count;
        this.offset = offset;
    }
}
