package com.evvavik.ekamenoclient.ui.client.itemanimator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of a plugin's command buttons: the default add, remove, move and change
 * animations.
 */
public class ReboundItemAnimator extends DefaultItemAnimator {
}
