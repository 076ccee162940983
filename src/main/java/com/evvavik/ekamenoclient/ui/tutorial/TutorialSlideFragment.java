/*
 * Tutorial slide fragment that inflates whatever layout id newInstance was given. If that layout
 * contains a client or node button, a tap stores the matching role, clears the "firstrun"
 * preference and opens registration for the client role or the music package download for the node
 * role, then finishes the host activity.
 */
package com.evvavik.ekamenoclient.ui.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.node.packagedownload.DownloadMusicPackageActivity;
import com.evvavik.ekamenoclient.ui.RegisterActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TutorialSlideFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TutorialSlideFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String ARG_LAYOUT = "LAYOUT_ITEM";

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int mLayoutId;

    public static TutorialSlideFragment newInstance(int layoutResId) {
        TutorialSlideFragment fragment = new TutorialSlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutResId);

        // Passing the layout id through the arguments bundle lets it survive when the framework
        // recreates the fragment with the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialSlideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLayoutId = getArguments().getInt(ARG_LAYOUT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The buttons are looked up by id within the inflated slide; findViewById returns null
        // when a slide lacks them.
        final View v = inflater.inflate(mLayoutId, container, false);
        Button client = (Button) v.findViewById(R.id.client_button);
        Button node = (Button) v.findViewById(R.id.node_button);

        // Only slides that include a client button get this handler, so other slides inflate
        // without error.
        if (client!=null){
            client.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemTools.setRol(TutorialSlideFragment.this.getActivity(),
                            SystemTools.roles.PLL);
                    // commit writes the preference synchronously, so "firstrun" is stored before
                    // the host activity finishes.
                    TutorialSlideFragment.this.getActivity()
                            .getSharedPreferences("com.evvavik.ekamenoclient", Activity.MODE_PRIVATE).edit()
                            .putBoolean("firstrun", false).commit();
                    startActivity(new Intent(TutorialSlideFragment.this.getActivity(), RegisterActivity.class));
                    // Finishing the host activity keeps the back button from returning to the
                    // tutorial.
                    TutorialSlideFragment.this.getActivity().finish();
                }
            });
        }

        // The node role follows the same steps but continues to the music package download instead
        // of registration.
        if (node!=null){

            node.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemTools.setRol(TutorialSlideFragment.this.getActivity(),
                            SystemTools.roles.NODE);
                    TutorialSlideFragment.this.getActivity()
                            .getSharedPreferences("com.evvavik.ekamenoclient", Activity.MODE_PRIVATE).edit()
                            .putBoolean("firstrun", false).commit();
                    Intent intent = new Intent(TutorialSlideFragment.this.getActivity(), DownloadMusicPackageActivity.class);
                    startActivity(intent);
                    TutorialSlideFragment.this.getActivity().finish();

                }
            });
        }

        return v;
    }


}
