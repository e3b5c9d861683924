/*
 * Feeds a grid view one ImageView per site image, built in code rather than inflated; every view,
 * new or recycled, is sized again and given the image at its position.
 */
package com.lorvomex.smartbt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid of the web music sites, one image each; the position is the index into images.
 */
public class AdapterGridWebMusic extends BaseAdapter {
    private final Context context;
    private final int[] images;

    public AdapterGridWebMusic(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; any other view is replaced by a
        // new one.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 96 dp in pixels, truncated by the int cast: density 2.0 gives square cells of 192 px,
        // and 1.5 gives 144 px.
        int size = (int) (96 * context.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new GridView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(images[position]);
        return image;
    }
}
