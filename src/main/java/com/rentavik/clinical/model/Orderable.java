/*
 * Gives objects an integer order and two shared comparators over it.
 */
package com.rentavik.clinical.model;

import java.util.Comparator;

public interface Orderable {
    int getOrder();

    Comparator<Orderable> ASCENDING = new Comparator<Orderable>() {
        @Override
        public int compare(Orderable lhs, Orderable rhs) {
            return Double.compare(lhs.getOrder(), rhs.getOrder());
        }
    };

    Comparator<Orderable> DESCENDING = new Comparator<Orderable>() {
        @Override
        public int compare(Orderable lhs, Orderable rhs) {
            int lOrder = lhs.getOrder();
            int rOrder = rhs.getOrder();
            // The operands are swapped so that larger orders sort first; Double.compare on widened
            // ints avoids the overflow a subtraction could cause.
            return Double.compare(rOrder, lOrder);
        }
    };
}
