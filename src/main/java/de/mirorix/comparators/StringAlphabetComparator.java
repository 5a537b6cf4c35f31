package de.mirorix.comparators;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders strings alphabetically as German readers expect (case and umlauts aside), null first.
 */
public class StringAlphabetComparator implements Comparator<String> {

    private final Collator mCollator = Collator.getInstance(Locale.GERMAN);

    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            return lhs == null ? (rhs == null ? 0 : -1) : 1;
        }
        return mCollator.compare(lhs, rhs);
    }
}
