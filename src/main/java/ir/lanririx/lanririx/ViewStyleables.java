/*
 * Holds four fixed arrays of attribute resource ids, with 5, 4, 19 and 1 entries, as public static
 * fields for code that reads styled attributes.
 */
package ir.lanririx.lanririx;

// Attribute resource id groups used for styleable lookups.
public final class ViewStyleables {
    /**
     * Each group keeps its ids in ascending order, and an id's position is its array index, so
     * inserting one shifts every later index.
     */
    public static final int[] firstIdGroup = new int[]{
            2130968934,
            2130968935,
            2130969371,
            2130969377,
            2130969378
    };

    public static final int[] secondIdGroup = new int[]{
            2130968745,
            2130968746,
            2130968747,
            2130968748
    };

    /**
     * The largest group, 19 ids, follows the same ascending order.
     */
    public static final int[] thirdIdGroup = new int[]{
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968958,
            2130968966,
            2130969182,
            2130969183,
            2130969411,
            2130969412,
            2130969423,
            2130969424,
            2130969432,
            2130969434,
            2130969435,
            2130969441,
            2130969469
    };

    /**
     * A single-entry group, so its only id sits at index 0.
     */
    public static final int[] fourthIdGroup = new int[]{
            2130968858
    };

}
