// Stand-in for the host (Jira): which page of results a search returns; the unlimited filter returns them all.
package com.atlassian.jira.web.bean;

public class PagerFilter {
    private final int max;

    private PagerFilter(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter(Integer.MAX_VALUE);
    }
}
