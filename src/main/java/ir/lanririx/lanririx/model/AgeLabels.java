package ir.lanririx.lanririx.model;

import android.content.Context;

import ir.lanririx.lanririx.R;

/**
 * Reusable helper for age category labels.
 *
 * Provides localized labels for different age-related passenger types:
 *
 * - adl → Adult
 * - chd → Child
 * - inf → Infant
 *
 * For any other type, the generic age range label is returned.
 */
public class AgeLabels {

    /**
     * Returns the localized display label for a given age category type.
     *
     * @param c    Context used for accessing string resources.
     * @param type Age category key ("adl", "chd", "inf", or unknown).
     * @return Human-readable age category name.
     */
    public static String getAgeLabel(Context c, String type) {

        // A null type throws NullPointerException from the switch on a string; any other unknown
        // key falls through to the age range label.
        switch (type) {
            case "adl":
                return c.getString(R.string.adult);

            case "chd":
                return c.getString(R.string.child);

            case "inf":
                return c.getString(R.string.infant);

            default:
                return c.getString(R.string.age_range);
        }
    }
}
