package com.evvavik.ekamenoclient.ui.client.itemanimator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the plugin cards list: the default add, remove, move and change animations.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
