package com.evvavik.ekamenoclient.ui.client.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodes;
import com.evvavik.ekamenoclient.ui.client.fragments.BaseClientFragment;
import com.evvavik.ekamenoclient.ui.client.fragments.nodestate.NodeFailedFragment;
import com.evvavik.ekamenoclient.ui.client.fragments.nodestate.NodeFragment;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per node of the node list, in its order: a NodeFragment, or a NodeFailedFragment for a
 * node that did not answer in time. The selected page puts its floating action menu in the holder
 * of the main screen's menu.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private eKamenoNodes nodes;
    private List<BaseClientFragment> fragments = new ArrayList<BaseClientFragment>();
    private View fabButtonLayout;
    private Object primaryItem;
    private BaseClientFragment fabOwner;

    /**
     * nodes is the dispatcher's node list itself, so the pages see the nodes it updates. The holder
     * of the floating action menu is the menu's parent view.
     */
    public MainPagerAdapter(FragmentManager fm, eKamenoNodes nodes, FloatingActionsMenu fabButton) {
        super(fm);
        this.nodes = nodes;
        this.fabButtonLayout = (View) fabButton.getParent();
        if (nodes != null && nodes.nodes != null) {
            for (eKamenoNode node : nodes.nodes) {
                fragments.add(prepare(NodeFragment.newInstance(node)));
            }
        }
    }

    private BaseClientFragment prepare(BaseClientFragment fragment) {
        fragment.setFabButtonLayout(fabButtonLayout);
        return fragment;
    }

    /**
     * Gives the node's page the node that came back with its plugins. A failed page, or a page
     * whose view was never made, is replaced by a new NodeFragment of the node.
     */
    public void fillNodeTab(eKamenoNode node) {
        int position = nodes.nodes.indexOf(node);
        if (position == -1 || position >= fragments.size()) {
            return;
        }
        BaseClientFragment fragment = fragments.get(position);
        if (fragment instanceof NodeFailedFragment || fragment.getView() == null) {
            fragments.set(position, prepare(NodeFragment.newInstance(node)));
            notifyDataSetChanged();
        } else {
            fragment.loadData("NODE", node);
        }
    }

    /**
     * Run once the command timeout has passed: the page of every node still without plugins
     * becomes a NodeFailedFragment.
     */
    public void checkForFailNodes() {
        boolean changed = false;
        for (int i = 0; i < fragments.size(); i++) {
            eKamenoNode node = nodes.nodes.get(i);
            if ((node.plugins == null || node.plugins.isEmpty()) && !(fragments.get(i) instanceof NodeFailedFragment)) {
                fragments.set(i, prepare(NodeFailedFragment.newInstance(node)));
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * The selected page fills the menu holder, once per page shown and only while it is attached.
     * Pages the fragment manager brings back after a restart are not this adapter's and have no
     * holder.
     */
    private void showFabButtonOf(BaseClientFragment fragment) {
        if (fragments.contains(fragment) && fragment != fabOwner && fragment.getActivity() != null) {
            fabOwner = fragment;
            fragment.trasnformFabButton();
        }
    }

    @Override
    public BaseClientFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return (position == -1) ? PagerAdapter.POSITION_NONE : position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = object;
    }

    /**
     * The pages are attached once the update is done, so the first page shown, and a page that
     * replaced the selected one, fill the menu holder here.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (primaryItem instanceof BaseClientFragment) {
            showFabButtonOf((BaseClientFragment) primaryItem);
        }
    }

    @Override
    public void onPageSelected(int position) {
        showFabButtonOf(fragments.get(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
