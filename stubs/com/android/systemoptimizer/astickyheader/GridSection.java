/*
 * Stand-in for the sectioned-grid library the app was written against, which no package
 * registry serves: one group of the duplicate grid, as the app's own code builds it.
 */
package com.android.systemoptimizer.astickyheader;

public class GridSection {
    final int firstPosition;
    final String title;

    /**
     * firstPosition is the section's first item in the wrapped adapter; the section runs up to
     * the next section's first item. size, markedCount and groupNumber are not used here.
     */
    public GridSection(int firstPosition, String title, int size, int markedCount, int groupNumber) {
        this.firstPosition = firstPosition;
        this.title = title;
    }
}
