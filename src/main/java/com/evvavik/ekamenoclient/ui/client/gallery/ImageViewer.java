/*
 * Builds a swipeable image gallery: onCreate collects image paths into inFiles, starting with any
 * picture path passed in the intent, then appends the .jpg files from the base directory, newest
 * first, and hands the list to an ImageAdapter bound to the ViewPager. The intent picture sits at
 * index 0, so the pager opens on it, and addListFiles skips its path to avoid a duplicate page.
 */
package com.evvavik.ekamenoclient.ui.client.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageViewer extends AnalyticsActionBarActivity
{

    ImageAdapter adapter;
    ViewPager pager;
    private String classTAG = ImageViewer.class.getSimpleName();
    ArrayList<String> inFiles;
    /**
     * Stays null when the intent has no extra; equalsIgnoreCase(null) returns false, so then no
     * file is skipped.
     */
    String cachedPicture = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imageviewer);
        inFiles = new ArrayList<String>();
        Intent intent = getIntent();
        if (intent.hasExtra("picture"))
        {
            //if any image to specifically passed to viewer
            cachedPicture = intent.getStringExtra("picture");
            inFiles.add(cachedPicture);
        }
        // Must run after cachedPicture is set, because addListFiles reads it to skip the
        // duplicate.
        addListFiles(new File(eKTools.fileBasePath));
        adapter = new ImageAdapter(this, inFiles);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }

    private void addListFiles(File f)
    {
        File[] file = f.listFiles();
        // listFiles() returns null when the directory is missing or unreadable
        if (file == null)
        {
            return;
        }
        // newest files first
        Arrays.sort(file, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {

                // Returns -1 when o1 is newer, so a file modified at 2000 sorts before one
                // modified at 1000.
                if (((File) o1).lastModified() > ((File) o2).lastModified())
                {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified())
                {
                    return +1;
                } else
                {
                    return 0;
                }
            }

        });

        for (File f1 : file)
        {
            // The suffix check is case-sensitive, so ".JPG" files are left out, and subdirectories
            // are not searched.
            if (f1.getName().endsWith(".jpg"))
            {
                // skip the picture already added from the intent
                String f2 = f1.getAbsolutePath();
                if (f2.equalsIgnoreCase(cachedPicture))
                {
                    continue;
                }
                inFiles.add(f1.getAbsolutePath());
            }
        }
    }

}
