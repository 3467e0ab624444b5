package com.branoro.map.fragment;

/**
 * Base of the module chooser's pages (categories, then a category's modules).
 */
public abstract class MdBaseChooserFragment extends MdBaseFragment {

    /** Reloads the page's list. */
    public abstract void refresh();

    /** Goes back to the previous page of the chooser. */
    public void popBackStack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
