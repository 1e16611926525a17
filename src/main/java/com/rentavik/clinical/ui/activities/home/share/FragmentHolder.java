/*
 * Holds one static, publicly writable reference of its own type.
 */
package com.rentavik.clinical.ui.activities.home.share;

public final class FragmentHolder
{
    public static FragmentHolder instance;
}
