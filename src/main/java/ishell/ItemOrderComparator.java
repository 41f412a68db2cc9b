/*
 * Sorts NumberedSet objects in ascending order of their index field; arguments of any other type
 * throw ClassCastException.
 */
package ishell;

import java.util.Comparator;

final class ItemOrderComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        NumberedSet anum = (NumberedSet) a;
        NumberedSet bnum = (NumberedSet) b;
        return anum.index - bnum.index;
    }

}
