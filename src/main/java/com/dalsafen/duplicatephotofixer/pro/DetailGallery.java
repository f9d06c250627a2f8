/*
 * Shows one group of photos, held in the static images list, in a pager and a thumbnail strip that
 * both open at the position taken from the intent. Delete asks for confirmation first, and
 * DeleteConfirmListener does the work. A result under request 4 goes to DeleteDuplicatesTask with
 * its code, result and data. Back always reports RESULT_OK before finishing.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import java.util.ArrayList;

/**
 * One group of alike photos: a pager with each photo's details and a thumbnail strip. Photos
 * marked here can be deleted; Back returns to the scan screen, which regroups.
 */
public class DetailGallery extends BaseActivity implements View.OnClickListener {
    /** The group shown, set by GalleryItemClickListener before this screen starts. */
    static ArrayList<ImageItem> images;
    /**
     * Static like images, so every instance shares one value, and nothing in this screen assigns
     * it.
     */
    static SliderMenu sliderMenu;

    ViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    Gallery thumbnailGallery;
    GalleryAdapter galleryAdapter;
    Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_gallery);
        // A missing extra gives 0, so the first photo is shown and the title reads as group 0.
        int position = getIntent().getIntExtra("img_position", 0);
        setTitle(getString(R.string.group) + " " + getIntent().getIntExtra("grp_postion", 0));
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailGallery = (Gallery) findViewById(R.id.gallery);
        deleteButton = (Button) findViewById(R.id.delete);
        pagerAdapter = new PhotoPagerAdapter(this, this);
        viewPager.setAdapter(pagerAdapter);
        // The pager and the strip take the same start position, so the large photo and the
        // selected thumbnail agree when the screen opens.
        viewPager.setCurrentItem(position);
        galleryAdapter = new GalleryAdapter(this, this);
        thumbnailGallery.setAdapter(galleryAdapter);
        thumbnailGallery.setSelection(position);
        thumbnailGallery.setOnItemClickListener(new GalleryItemClickListener2(this));
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.ok_alert, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            new DeleteDuplicatesTask(this, requestCode, resultCode, data).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK on every back press, even when nothing was deleted or marked.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
