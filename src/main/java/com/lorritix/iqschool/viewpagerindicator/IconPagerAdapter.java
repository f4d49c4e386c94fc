package com.lorritix.iqschool.viewpagerindicator;

/**
 * A PagerAdapter subclass satisfies getCount with its own inherited method.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
