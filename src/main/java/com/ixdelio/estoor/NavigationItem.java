/*
 * Both values are fixed at construction and never change. No toString is defined, so any list
 * display must call getText itself.
 */
package com.ixdelio.estoor;

/**
 * One row of the category drawer: the text shown and the category id passed on when it is picked
 * (empty for "Home").
 */
public class NavigationItem {
    private final String mText;
    private final String mCategoryId;

    public NavigationItem(String text, String categoryId) {
        mText = text;
        mCategoryId = categoryId;
    }

    public String getText() {
        return mText;
    }

    public String getCategoryId() {
        return mCategoryId;
    }
}
