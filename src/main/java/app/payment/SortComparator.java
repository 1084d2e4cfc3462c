/*
 * Comparator with two modes: mode 0 orders Order objects by createdAt, newest first, and any other
 * mode orders SimInfo objects by slot, ascending. The mode must match the element type or the cast
 * throws.
 */
package app.payment;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.mode) {
            case 0: {
                // Orders, newest first
                Long l1 = ((Order) o2).createdAt;
                Long l2 = ((Order) o1).createdAt;
                return l1 == l2 ? 0 : l1.compareTo(l2);
            }
            default: {
                // SIMs by slot
                Integer slot1 = ((SimInfo) o1).slot;
                Integer slot2 = ((SimInfo) o2).slot;
                return slot1 == slot2 ? 0 : slot1.compareTo(slot2);
            }
        }
    }
}
