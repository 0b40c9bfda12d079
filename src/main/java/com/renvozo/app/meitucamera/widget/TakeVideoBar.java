/*
 * Wraps a video-recording progress bar in a FrameLayout that picks one of two child
 * implementations at construction. It uses a TakeVideoBarSurfaceView on every Android version
 * except API 18 (JELLY_BEAN_MR2), and a TakeVideoBarView on that one. Exactly one child field is
 * set, and each public method forwards to whichever child exists, sometimes under a different
 * method name. The TakeController passed in is handed on to the child; this class itself never
 * calls its methods.
 */
package com.renvozo.app.meitucamera.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TakeVideoBar extends FrameLayout {
    /**
     * After construction exactly one of these two fields is non-null. Nothing in this class
     * reassigns either one.
     */
    private TakeVideoBarSurfaceView surfaceView;
    private TakeVideoBarView barView;

    public TakeVideoBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
            surfaceView = new TakeVideoBarSurfaceView(context, attrs);
            // Z-order on top plus a translucent pixel format place the surface above the window
            // and let its transparent pixels show through.
            surfaceView.setZOrderOnTop(true);//防止背景黑
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            // addViewInLayout adds the child at index 0 without requesting a new layout pass,
            // which is enough inside a constructor.
            addViewInLayout(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            barView = new TakeVideoBarView(context, attrs);
            addViewInLayout(barView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置是否画提示竖线
     *
     * @param bDraw true 画,false不画
     */
    public void setNeedToDrawLimitLine(boolean bDraw) {
        if (surfaceView != null) {
            surfaceView.setNeedToDrawLimitLine(bDraw);
        } else if (barView != null) {
            barView.setNeedToDrawLimitLine(bDraw);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // surfaceView不支持透明度，只按是否完全不透明切换显示与隐藏
        if (surfaceView != null) {
            // Any alpha below 1, even 0.99, hides the whole bar. On this branch the alpha value
            // itself is never applied.
            if (alpha >= 1) {
                // This goes through the setVisibility override below, so the surface child follows
                // as well.
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else if (barView != null) {
            super.setAlpha(alpha);
        }
    }

    /**
     * 触发录制开始
     */
    public void start() {
        if (surfaceView != null) {
            // The two children name the same action differently, and each method picks the
            // matching one.
            surfaceView.onTakePressed();
        } else if (barView != null) {
            barView.onRecordPressed();
        }
    }

    public List<Long> getSelectionList(){
        if (surfaceView != null) {
            return surfaceView.getSelectionList();
        } else if (barView != null) {
            return barView.getSelectionList();
        }
        // The null result here, and the zero defaults in the getters below, are only reached if
        // neither child exists, which the constructor's if/else rules out.
        return null;
    }


    /**
     * 设置区间划分时间长度
     */
    public void setSelectionList(ArrayList<Long> list) {
        if (surfaceView != null) {
            surfaceView.setSelectionList(list);
        } else if (barView != null) {
            // The plain view takes the list through setSectionDurations.
            barView.setSectionDurations(list);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        // 设置FrameLayout的visibility保证FrameLayout不接收事件
        super.setVisibility(visibility);
        // The active child receives the same visibility value, so the child and this layout stay
        // in step.
        if (surfaceView != null) {
            surfaceView.setVisibility(visibility);
        } else if (barView != null) {
            barView.setVisibility(visibility);
        }
    }


    public void undoLastSection() {
        if (surfaceView != null) {
            // Forwards to finishSection on the active child, whatever this method's name suggests.
            surfaceView.finishSection();
        } else if (barView != null) {
            barView.finishSection();
        }
    }

    public void finishRecording(){
        if (surfaceView != null) {
            // Forwards to the child's delete handler, onDeletePressed or onDeleteClicked depending
            // on which child exists.
            surfaceView.onDeletePressed();
        } else if (barView != null) {
            barView.onDeleteClicked();
        }

    }

    /**
     * 清除所有录制的区间
     */
    public void clearSections() {
        if (surfaceView != null) {
            surfaceView.reset();
        } else if (barView != null) {
            barView.reset();
        }
    }


    /**
     * Passes the deleting flag straight through to the active child.
     */
    public void setDeleingState(boolean isDeleting) {
        if (surfaceView != null) {
            surfaceView.setDeleingState(isDeleting);
        } else if (barView != null) {
            barView.setDeleingState(isDeleting);
        }
    }


    public int getTakedTimeArrayLength() {
        int length = 0;
        if (surfaceView != null) {
            length = surfaceView.getTakedTimeArrayLength();
        } else if (barView != null) {
            length = barView.getTakedTimeArrayLength();
        }
        return length;
    }

    /**
     * 获取右边拉线距离
     *
     * @return 右边拉线距离
     */
    public float getCursorPos() {
        float pos = 0;
        if (surfaceView != null) {
            pos = surfaceView.getCursorPos();
        } else if (barView != null) {
            pos = barView.getCursorPos();
        }
        return pos;
    }

    public void setITakeController(TakeController controller) {
        if (surfaceView != null) {
            surfaceView.setITakeController(controller);
        } else if (barView != null) {
            barView.setITakeController(controller);
        }
    }


    public void setTotalTime(int totalTime) {
        if (surfaceView != null) {
            surfaceView.setTotalTime(totalTime);
        } else if (barView != null) {
            barView.setTotalTime(totalTime);
        }
    }


    public long getCurrentVideoDuration() {
        long currentVideoDuration = 0;
        if (surfaceView != null) {
            currentVideoDuration = surfaceView.getCurrentVideoDuration();
        } else if (barView != null) {
            currentVideoDuration = barView.getCurrentVideoDuration();
        }

        return currentVideoDuration;
    }

    public long getRemainDuration() {
        long remainDuration = 0;
        if (surfaceView != null) {
            remainDuration = surfaceView.getRemainDuration();
        } else if (barView != null) {
            remainDuration = barView.getRemainDuration();
        }

        return remainDuration;
    }


    public int getCurrentVideoSectionCount() {
        int videoSectionCount = 0;
        if (surfaceView != null) {
            videoSectionCount = surfaceView.getCurrentVideoSectionCount();
        } else if (barView != null) {
            videoSectionCount = barView.getCurrentVideoSectionCount();
        }

        return videoSectionCount;
    }


    public float getLeastTakedTimeWidth() {
        float temp = 0;
        if (surfaceView != null) {
            temp = surfaceView.getLeastTakedTimeWidth();
        } else if (barView != null) {
            temp = barView.getLeastTakedTimeWidth();

        }
        return temp;
    }


    /**
     * These callbacks are supplied through setITakeController and handed to the active child.
     * Nothing in this class calls them, and isRecordAllowed is the only one that returns a value.
     */
    public interface TakeController {
        void onProgressChanged(int progress);

        void onSectionDeleted(int count);

        void onRecordStart();

        void onRecordStop();

        void onRecordFinish();

        boolean isRecordAllowed();

        void onMaxDurationReached();
    }
}
