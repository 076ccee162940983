package com.evvavik.ekamenoclient.ui.client.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of the main pager: one node. MainPagerAdapter hands each page the holder of the floating
 * action menu, which the selected page fills with its own menu.
 */
public abstract class BaseClientFragment extends Fragment {

    /**
     * The view group that holds the main screen's floating action menu.
     */
    protected View mFabButtonLayout;

    public void setFabButtonLayout(View fabButtonLayout) {
        this.mFabButtonLayout = fabButtonLayout;
    }

    /**
     * The text of this page's tab.
     */
    public abstract String getTitle();

    /**
     * New data for the page, e.g. "NODE" with the node that came with its plugins.
     */
    public abstract void loadData(String type, Object data);

    /**
     * Puts this page's own floating action menu in the holder; called when the page is selected.
     */
    public abstract void trasnformFabButton();
}
