/*
 * Shows one image, from the "ImageURL" extra, in a zoomable PhotoView under a toolbar titled by
 * the "Title" extra. Both the toolbar arrow and the back key route through back(). When the
 * "FromCheckOut" extra is true, back() plays a closing effect before leaving.
 */
package com.talvonex.www.crystalcenter;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.talvonex.www.crystalcenter.utils.CircleTransform;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.squareup.picasso.Picasso;

public class ImageActivity extends BaseActivity {

    private PhotoView photoView;
    private String Title;
    private String ImageUrl;
    private boolean FromCheckOut;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ImageActivity.class,"ImageActivity"));
        setContentView(R.layout.image_activity);
        Intent intent=getIntent();
        // getExtras() is used without a null check, so the starting intent must carry extras. A
        // missing "FromCheckOut" reads as false.
        Title=intent.getExtras().getString("Title");
        ImageUrl=intent.getExtras().getString("ImageURL");
        FromCheckOut=intent.getExtras().getBoolean("FromCheckOut");
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(),0,Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                back();
            }
        });
        // A width of 0 makes Picasso scale the width to keep the aspect ratio at a height of 1000
        // px.
        Picasso.get().load(ImageUrl).resize(0,1000).into(photoView);
    }

    private void initControls() {
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        photoView=(PhotoView) findViewById(R.id.photoView);
    }

    @Override public void onBackPressed() {
        back();
    }

    /**
     * From checkout, the image turns into a 300x300 circle and fades from 0.5 to 1 over 300 ms
     * before closing. If that load fails, the screen closes at once.
     */
    private void back() {
        if (!FromCheckOut){
            super.onBackPressed();
        }else{
            photoView.setAlpha(0.5f);
            Picasso.get().load(ImageUrl).resize(300,300).transform(new CircleTransform()).into(photoView, new com.squareup.picasso.Callback() {
                @Override public void onSuccess() {
                    photoView.animate().setDuration(300).alpha(1f).setListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {}
                        // ImageActivity.super is needed because calling onBackPressed() here would
                        // re-enter back() and start the circle load again.
                        @Override public void onAnimationEnd(Animator animation) {ImageActivity.super.onBackPressed();}@Override public void onAnimationCancel(Animator animation) {}@Override public void onAnimationRepeat(Animator animation) {} }).start();
                }
                @Override public void onError(Exception e) {ImageActivity.super.onBackPressed();}
            });
        }
    }
}
