/*
 * Each page is a new ImageView that decodes the file path at its position. It is added to the
 * container at full size and returned as the page key. isViewFromObject matches by identity, and
 * destroyItem removes that same view.
 */
package com.evvavik.ekamenoclient.ui.client.gallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The gallery's pages: one picture file per page, in the order of the list.
 */
public class ImageAdapter extends PagerAdapter
{

    private Context ctx;
    private List<String> files;

    public ImageAdapter(Context ctx, List<String> files)
    {
        this.ctx = ctx;
        this.files = files;
    }

    @Override
    public int getCount()
    {
        // files must not be null; the page count follows the list's current size.
        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the ImageView itself as the key, so the page's view and key are
        // one object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = new ImageView(ctx);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A file that can't be decoded leaves the page empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(files.get(position)));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The key is the view that instantiateItem added, so removing it undoes that add.
        container.removeView((View) object);
    }

}
