/*
 * Orders SectionedAdapter sections by ascending header position. Any argument that is not a
 * Section fails the cast with a ClassCastException.
 */
package com.rentavik.clinical.ui.adapter;

import java.util.Comparator;

public final class SectionComparator implements Comparator {

	final SectionedAdapter adapter;

	public SectionComparator(SectionedAdapter adapter) {
		this.adapter = adapter;
	}

	@Override public int compare(Object o1, Object o2) {
		int count1 = ((SectionedAdapter.Section) o1).position;
		int count2 = ((SectionedAdapter.Section) o2).position;

		if (count1 == count2) {
			return 0;
		} else if (count1 < count2) {
			return -1;
		} else {
			return 1;
		}
	}

}
