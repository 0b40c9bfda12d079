/*
 * Places StarsBlinger children at random spots inside a square area derived from the view size.
 * Each placed star gets a random scale and alpha, and its rotation is started. A Handler runs
 * showTask, which picks a random idle star from the first cacheNum entries of starList, positions
 * it and starts it. refreshTask queues starsNum such tasks at a time and repeats every 200 ms
 * while running is true.
 */
package com.renvozo.mtxx.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StarsBlingLayout extends RelativeLayout{

    private static final String TAG = StarsBlingLayout.class.getSimpleName();
    private List<StarsBlinger> starList = new ArrayList<StarsBlinger>();
    private Handler handler = new Handler();
    private Random random = new Random();
    private boolean running = false;

    /**
     * Each run posts one showTask per star, so starsNum stars start per cycle.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            for(int i = 0; i < starsNum; i++){
                handler.post(showTask);
            }
            if(running) {
                handler.postDelayed(this, 200);
            }
        }
    };

    private Runnable showTask = new Runnable() {
        @Override
        public void run() {
            placeStar(findIdleStar()).startRotation();
        }
    };

    private int drawWidth;
    private int drawHeight;
    private int xOffset = 0;
    private int yOffset = 0;

    private int starsNum;
    private int cacheNum;

    public StarsBlingLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public StarsBlingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The draw area is a square 74% of the width on both sides. Example: w 1080 and h 1920
        // give 799, with xOffset 70 and yOffset 280.
        drawWidth = (int) (w * 0.74f);
        drawHeight = (int) (w * 0.74f);
        xOffset = (w - drawWidth) / 4;
        yOffset = (h - drawHeight) / 4;
        Debug.log(TAG, " ;w:" + w + "h:" + h);
        Debug.log(TAG, "drawWidth: " + drawWidth + " ;drawHeight: " + drawHeight);
        Debug.log(TAG, "xOffset: " + xOffset + " ;yOffset: " + yOffset);
    }

    public void setStarsNum(int num){
        this.starsNum = num;
    }

    public void setCacheNum(int num){
        this.cacheNum = num;
    }

    private StarsBlinger findIdleStar(){
        while(true) {
            // Keeps drawing random indices until an idle star turns up; starList must hold at
            // least cacheNum stars, and cacheNum must be positive because nextInt rejects 0.
            int randomIndex = random.nextInt(cacheNum);
            StarsBlinger star = starList.get(randomIndex);
            if(star.isIdle()){
                return star;
            }
        }
    }

    private StarsBlinger placeStar(StarsBlinger star){
        float tX = random.nextFloat();
        float tY = random.nextFloat();

        int sign = random.nextFloat() > 0.5 ? 1 : -1;

        // Alpha falls in 0.6..1 and scale in 0.5..1.5, with the sign choosing between shrinking
        // and growing.
        float targetAlpha = 1f - 0.4f * random.nextFloat();
        float targetScale = 1f + sign * 0.5f * random.nextFloat();

        float tX1 = xOffset + (tX * drawWidth);
        float tY1 = yOffset + (tY * drawHeight);
        star.setTranslationX(tX1);
        star.setTranslationY(tY1);

        star.setScaleX(targetScale);
        star.setScaleY(targetScale);

        star.setAlpha(targetAlpha);
        return star;
    }


}
