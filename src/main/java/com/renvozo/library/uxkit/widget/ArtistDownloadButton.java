/*
 * A compound download button that inflates a Lottie animation view and a text view and switches
 * between three looks. The look starts as not downloaded, changes to downloading with the
 * animation playing and the text hidden, then to downloaded with a different background and text.
 * The status field records the last look shown, so getStatus can report it and onAttachedToWindow
 * can restart the animation for the downloading look.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.resources.R;

public class ArtistDownloadButton extends RelativeLayout {
    /**
     * 文案字体大小，默认为20 px
     */
    private int textSize = 20;

    /**
     * 状态，0：未下载状态，1：下载中，2：已下载状态
     */
    private int status = -1;
    private TextView downloadText;
    /**
     * 默认文案
     */
    private String defaultText;
    private LottieAnimationView animationView;

    public ArtistDownloadButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public ArtistDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ArtistDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View layoutView = inflate(context, R.layout.uxkit_widget__artist_download_btn, this);
        animationView = (LottieAnimationView) layoutView.findViewById(R.id.downloading_view);
        downloadText = (TextView) layoutView.findViewById(R.id.download_text);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArtistDownloadButton);
            textSize = a.getDimensionPixelSize(R.styleable.ArtistDownloadButton_text_size, 20);
            defaultText = a.getString(R.styleable.ArtistDownloadButton_default_text);
            a.recycle();
        }
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // setTextSize(float) takes scaled pixels, so the pixel size is divided by density. For
        // example, 60 px at density 3 becomes 20, which shows as 60 px when the font scale is 1.
        downloadText.setTextSize(textSize / dm.density);
        downloadText.setText(defaultText);
    }

    /**
     * 展示未下载状态
     */
    public void showDownload() {
        status = 0;
        setBackgroundResource(R.drawable.uxkit_widget__artist_album_download_btn_bg);
        animationView.setVisibility(GONE);
        animationView.cancelAnimation();
        downloadText.setVisibility(VISIBLE);
        downloadText.setText(R.string.meitu_material_center__material_download);
        downloadText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 展示下载中状态
     */
    public void showDownloading() {
        status = 1;
        setBackgroundResource(R.drawable.uxkit_widget__artist_album_download_btn_bg);
        animationView.setVisibility(VISIBLE);
        animationView.playAnimation();
        downloadText.setVisibility(GONE);
        downloadText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 下载中，再次显示时 动画继续播放
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation when the view is attached again while the status is still
        // downloading.
        if (status == 1) {
            animationView.playAnimation();
        }
    }

    /**
     * 展示已下载状态
     */
    public void showDownloaded() {
        status = 2;
        setBackgroundResource(R.drawable.uxkit_widget__artist_album_downloaded_btn_bg);
        animationView.setVisibility(GONE);
        animationView.cancelAnimation();
        downloadText.setVisibility(VISIBLE);
        downloadText.setText(R.string.meitu_material_center__material_apply);
        downloadText.setTextColor(getResources().getColor(R.color.color_fd4965));
    }

    public int getStatus() {
        return status;
    }
}
