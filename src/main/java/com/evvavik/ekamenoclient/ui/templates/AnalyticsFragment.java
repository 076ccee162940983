/*
 * Empty base fragment that adds nothing to the platform Fragment.
 */
package com.evvavik.ekamenoclient.ui.templates;

import android.app.Fragment;

public class AnalyticsFragment extends Fragment {
}
