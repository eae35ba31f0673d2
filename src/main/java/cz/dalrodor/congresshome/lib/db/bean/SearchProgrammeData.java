/*
 * Carries a programme search's text and match count as an immutable Serializable value.
 */
package cz.dalrodor.congresshome.lib.db.bean;

import java.io.Serializable;

/** Programme search text and the number of matching items. */
public class SearchProgrammeData implements Serializable {

    private final String text;
    private final int actualCount;

    /**
     * The no-argument form is the initial state: no text and a count of 0.
     */
    public SearchProgrammeData() {
        this(null, 0);
    }

    public SearchProgrammeData(String text, int actualCount) {
        this.text = text;
        this.actualCount = actualCount;
    }

    public String getText() {
        return text;
    }

    public int getActualCount() {
        return actualCount;
    }

    public boolean isInInitialState() {
        // Whitespace-only text counts as initial too: "   " gives true.
        return text == null || text.trim().isEmpty();
    }
}
