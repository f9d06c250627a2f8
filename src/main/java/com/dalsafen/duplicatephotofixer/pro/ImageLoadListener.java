/*
 * Glide request listener that, whether a grid photo loads or fails, sizes its label to the
 * on-screen width of the image view's drawable and makes the label visible. The typed overloads do
 * the work, and the Object overrides cast and forward to them. Every path returns false, so Glide
 * still applies the resource or error drawable itself.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener
    implements RequestListener
{

    final PhotoGridAdapter adapter;
    final TextView label;
    final ImageView image;
    ImageLoadListener(PhotoGridAdapter adapter, ImageView image, TextView label)
    {
        super();
        this.adapter = adapter;
        this.image = image;
        this.label = label;
    }

    public boolean onResourceReady(GlideDrawable resource, String model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        // Match the size label to the width of the drawn image
        RectF rectf = new RectF();
        // A rectangle from 0 to the drawable's intrinsic width is mapped through the view's image
        // matrix; for example, a 200-pixel drawable scaled by 0.5 maps to a width of 100.
        rectf.right = image.getDrawable().getIntrinsicWidth();
        image.getImageMatrix().mapRect(rectf);
        float width = rectf.width();
        ViewGroup.LayoutParams layoutparams = label.getLayoutParams();
        // The cast truncates, so a width of 99.7 becomes 99.
        layoutparams.width = (int)width;
        label.requestLayout();
        label.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onException(Exception exception, Object model, Target target, boolean isFirstResource)
    {
        return onException(exception, (String)model, target, isFirstResource);
    }

    public boolean onException(Exception exception, String model, Target target, boolean isFirstResource)
    {
        // On failure this measures whatever drawable the view holds when the listener runs, such
        // as the placeholder set in getView.
        RectF rectf = new RectF();
        rectf.right = image.getDrawable().getIntrinsicWidth();
        image.getImageMatrix().mapRect(rectf);
        float width = rectf.width();
        ViewGroup.LayoutParams layoutparams = label.getLayoutParams();
        layoutparams.width = (int)width;
        label.requestLayout();
        label.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        return onResourceReady((GlideDrawable)resource, (String)model, target, isFromMemoryCache, isFirstResource);
    }
}
