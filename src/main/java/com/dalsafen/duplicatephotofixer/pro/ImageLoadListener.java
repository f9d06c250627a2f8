package com.dalsafen.duplicatephotofixer.pro;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * After a thumbnail load, whether it succeeds or fails, sets the size label's width to the drawn
 * image width and makes the label visible. Both callbacks return false.
 */
class ImageLoadListener
    implements com.bumptech.glide.request.RequestListener
{

    final PhotoGridAdapter adapter;
    final TextView label;
    final ImageView image;
    ImageLoadListener(PhotoGridAdapter photogridadapter, ImageView imageview, TextView textview)
    {
        super();
        adapter = photogridadapter;
        image = imageview;
        label = textview;
    }

    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target target, boolean flag, boolean flag1)
    {
        // Match the size label to the width of the drawn image
        android.graphics.RectF rectf = new android.graphics.RectF();
        // The intrinsic width is mapped through the image matrix to get the on-screen width. For
        // example, a 200 px drawable scaled by 0.5 gives a 100 px label.
        rectf.right = image.getDrawable().getIntrinsicWidth();
        image.getImageMatrix().mapRect(rectf);
        float f = rectf.width();
        android.view.ViewGroup.LayoutParams layoutparams = label.getLayoutParams();
        layoutparams.width = (int)f;
        label.requestLayout();
        label.setVisibility(0);
        return false;
    }

    @Override
    public boolean onException(Exception exception, Object obj, com.bumptech.glide.request.target.Target target, boolean flag)
    {
        // The untyped overload casts the model to String and forwards to the typed one.
        return onException(exception, (String)obj, target, flag);
    }

    public boolean onException(Exception exception, String model, com.bumptech.glide.request.target.Target target, boolean flag)
    {
        android.graphics.RectF rectf = new android.graphics.RectF();
        rectf.right = image.getDrawable().getIntrinsicWidth();
        image.getImageMatrix().mapRect(rectf);
        float f = rectf.width();
        android.view.ViewGroup.LayoutParams layoutparams = label.getLayoutParams();
        layoutparams.width = (int)f;
        label.requestLayout();
        label.setVisibility(0);
        return false;
    }

    @Override
    public boolean onResourceReady(Object obj, Object obj1, com.bumptech.glide.request.target.Target target, boolean flag, boolean flag1)
    {
        // Casts and forwards to the typed success callback.
        return onResourceReady((com.bumptech.glide.load.resource.drawable.GlideDrawable)obj, (String)obj1, target, flag, flag1);
    }
}
