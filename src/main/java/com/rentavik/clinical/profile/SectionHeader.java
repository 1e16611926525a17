package com.rentavik.clinical.profile;

/**
 * Immutable once built. Constructor argument order is type, title, count, offset.
 */
public final class SectionHeader {

    public final int offset;

    public final int count;

    public final String title;

    public final int type;

    public SectionHeader(int type, String title, int count, int offset) {
        this.type = type;
        this.title = title;
        this.count = count;
        this.offset = offset;
    }
}
