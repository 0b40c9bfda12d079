/*
 * An MTEffectBase that renders a still image through filter, beauty and makeup passes.
 * setStillImage copies the bitmap's pixels, stores face data and decides low light. applyFilter,
 * applyMakeup, loadImageTexture, showTexture and processFrame hand their work to
 * mRenderer.addDrawRun instead of running it on the calling thread. processFrame chains an
 * optional colour and beauty pass, then the face render, then makeup, moving results between
 * DoubleBuffer textures. FilterController and MakeupController keep the filter and makeup state;
 * this class keeps face data, the pixel buffer and one extra texture.
 */
package com.renvozo.app.meitucamera.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.openglView.DoubleBuffer;
import com.renvozo.core.openglView.MTEffectBase;
import com.renvozo.core.openglView.MTOpenGLUtil;
import com.renvozo.core.openglView.MTRenderer;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.processor.MteBaseEffectUtil;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.meitupic.camera.CameraStateHolder;
import com.renvozo.render.MTBeautyRender;
import com.renvozo.render.listener.RenderListener;

import java.nio.ByteBuffer;

public class PreviewRenderer extends MTEffectBase
{

    /**
     * Created in the constructor and never reassigned, so hasPipeline is true after construction.
     */
    private RenderPipeline pipeline = null;

    /**
     * Together with makeupController, non-null only when makeupEnabled was true; hasMakeup checks
     * both.
     */
    private MakeupRealTimeRenderer makeupRenderer = null;

    private MakeupController makeupController = null;

    private FilterController filterController = null;

    /**
     * Face data stored by setStillImage and converted in place; a later call with null keeps the
     * previous value.
     */
    private FaceData faceData = null;

    /**
     * Set by setStillImage; while true, processFrame skips the colour pass.
     */
    private boolean lowLight = false;

    /**
     * textureId 0 means no extra texture is loaded; the width and height come from the bitmap it
     * was loaded from.
     */
    private int textureId = 0, textureWidth = 0, textureHeight = 0;

    /**
     * Sent to the pipeline only in init, so changing it after init has no effect until init runs
     * again.
     */
    private MTBeautyRender.BeautyType beautyType = MTBeautyRender.BeautyType.Beauty_ScaleBeautyLevel;

    /**
     * Direct buffer of 4 bytes per pixel, filled from the still image and read by the makeup pass.
     */
    private ByteBuffer pixelBuffer = null;

    public PreviewRenderer( MTSurfaceView surfaceView, boolean faceBeautyEnabled, boolean colorRenderEnabled, boolean effectRenderEnabled, boolean archEnabled, boolean vignetteRenderEnabled, boolean makeupEnabled )
    {
        if ( surfaceView != null )
        {
            mSurfaceView = surfaceView;
            mSurfaceView.setViewType( this );
        }

        if ( makeupEnabled )
        {
            makeupRenderer = new MakeupRealTimeRenderer();
            makeupController = new MakeupController( makeupRenderer );
        }

        // The pipeline and FilterController are built whether or not makeup is enabled.
        pipeline = new RenderPipeline( faceBeautyEnabled, colorRenderEnabled, effectRenderEnabled, archEnabled, vignetteRenderEnabled );
        filterController = new FilterController( pipeline );
    }

    @Override
    public void init()
    {
        if ( pipeline != null )
        {
            pipeline.setBeautyType( beautyType );
        }

        if ( makeupRenderer != null )
        {
            makeupRenderer.init();
        }
    }

    public void setBeautyType( MTBeautyRender.BeautyType beautyType )
    {
        this.beautyType = beautyType;
    }

    @Override
    public void release()
    {
        // The extra texture is deleted first; clear on pixelBuffer only resets its position and
        // limit.
        releaseTexture();

        if ( makeupRenderer != null )
        {
            makeupRenderer.release();
        }

        if ( pixelBuffer != null )
        {
            pixelBuffer.clear();
        }
    }

    @Override
    public void setRenderer( MTRenderer renderer )
    {
        // A null renderer is ignored; otherwise this effect registers itself on it.
        if ( renderer != null )
        {
            mRenderer = renderer;
            mRenderer.setEffect( this );
        }
    }

    private boolean hasRenderer()
    {
        // A renderer with zero width or height counts as absent, so queued work is dropped, not
        // retried, until the surface has a size.
        return ( ( mRenderer != null ) && ( mRenderer.getHeight() > 0 ) && ( mRenderer.getWidth() > 0 ) );
    }

    private boolean hasPipeline()
    {
        return ( ( pipeline != null ) && ( filterController != null ) );
    }

    private boolean hasMakeup()
    {
        return ( ( makeupRenderer != null ) && ( makeupController != null ) );
    }

    public void setRenderListener( RenderListener listener )
    {
        if ( hasPipeline() )
        {
            filterController.setRenderListener( listener );
        }
    }

    public void setStillImage( final NativeBitmap originalBitmap, FaceData faceData, int orientation, String brightness )
    {
        if ( ( mSurfaceView != null ) && ( originalBitmap != null ) )
        {
            if ( pixelBuffer != null )
            {
                pixelBuffer.clear();
            }
            // Example: a 1080 by 1440 image needs 1080 * 1440 * 4 = 6,220,800 bytes.
            pixelBuffer = ByteBuffer.allocateDirect( originalBitmap.getWidth() * originalBitmap.getHeight() * 4 );
            Bitmap bitmap = originalBitmap.getImage();
            bitmap.copyPixelsToBuffer( pixelBuffer );
            mSurfaceView.setBitmapWithNoShow( bitmap, null );

            if ( hasPipeline() )
            {
                if ( faceData != null )
                {
                    // Only a non-null argument replaces the stored face data.
                    this.faceData = faceData.copy();
                }
                if ( this.faceData != null )
                {
                    MTFaceUtils.convertFaceDataByType( this.faceData, 0 );
                }
                filterController.setFaceData( this.faceData, orientation );
            }

            // brightness is parsed as an integer; a non-numeric string throws
            // NumberFormatException. Example: "640" gives lowLight true, "400" gives false; null
            // or a negative value falls back to average face brightness.
            int iso = -1;
            if ( brightness != null )
            {
                iso = Integer.parseInt( brightness );
            }
            if ( iso > -1 )
            {
                lowLight = ( iso > 500 );
            }
            else
            {
                // Uses the faceData argument as passed, which may be null, not the stored copy. If
                // the array has fewer than four elements, lowLight keeps its previous value.
                int[] bright_avg = MteBaseEffectUtil.avgFaceBright( originalBitmap, faceData, 0 );
                if ( bright_avg != null && bright_avg.length > 3 )
                {
                    int light = bright_avg[3];
                    // Example: a fourth element of 60 marks low light, 75 does not.
                    lowLight = ( light < 75 );
                }
            }

        }
    }

    public void applyFilter( final int filterId, final int styleId, final String styleName, final String filterPath, final int intensity, final int beautyLevel, final boolean blur, final boolean effect )
    {
        // Skipped entirely when the renderer has no size; the filter change is not kept for later.
        if ( hasRenderer() && hasPipeline() )
        {
            mRenderer.addDrawRun( new Runnable() {

                @Override
                public void run()
                {
                    filterController.applyFilter( filterId, styleId, styleName, filterPath, intensity, beautyLevel, blur, effect );
                }
            } );
        }
    }

    /**
     * Unlike applyFilter, this and setBeautyLevel call FilterController directly on the calling
     * thread.
     */
    public void setIntensity( final int intensity )
    {
        if ( hasPipeline() )
        {
            filterController.setIntensity( intensity );
        }
    }

    public void setBeautyLevel( final int beautyLevel )
    {
        if ( hasPipeline() )
        {
            filterController.setBeautyLevel( beautyLevel );
        }
    }

    /**
     * A null path adds nothing but the intensity is still stored; entries pile up until
     * clearMakeup, and nothing reaches the renderer until applyMakeup.
     */
    public void setMakeup( String path, float intensity )
    {
        if ( hasMakeup() )
        {
            makeupController.addMakeup( path );
            makeupController.setIntensity( intensity );
        }
    }

    public void addMakeupData( MakeupData data )
    {
        if ( hasMakeup() )
        {
            makeupController.addMakeupData( data );
        }
    }

    public void clearMakeup()
    {
        if ( hasMakeup() )
        {
            makeupController.clearMakeup();
        }
    }

    public void applyMakeup()
    {
        if ( hasRenderer() && hasMakeup() )
        {
            mRenderer.addDrawRun( new Runnable() {

                @Override
                public void run()
                {
                    makeupController.apply();
                }
            } );
        }
    }

    public void loadImageTexture( final Bitmap image, final boolean rightLeftExchangeBitmap )
    {
        if ( hasRenderer() && ( image != null ) )
        {
            mRenderer.addDrawRun( new Runnable() {

                @Override
                public void run()
                {
                    // Deletes the previous texture first, so at most one extra texture is held.
                    releaseTexture();

                    textureWidth = image.getWidth();
                    textureHeight = image.getHeight();
                    textureId = MTOpenGLUtil.loadTexture( image, 0, rightLeftExchangeBitmap );
                }

            } );
        }
    }

    private void releaseTexture()
    {
        if ( textureId != 0 )
        {
            // Resetting the id to 0 keeps a second call from deleting the same texture again.
            GLES20.glDeleteTextures( 1, new int[]
            {
                    textureId
            }, 0 );
            textureId = 0;
        }
    }

    public void showTexture()
    {
        if ( hasRenderer() )
        {
            mRenderer.addDrawRun( new Runnable() {

                @Override
                public void run()
                {
                    // If no texture is loaded by the time this runs, nothing is drawn, though a
                    // render is still requested.
                    if ( textureId != 0 )
                    {
                        mRenderer.showExtraTexture( true );

                        // The output size is switched to the texture's size for this draw and then
                        // restored to the renderer's own size for later frames.
                        mRenderer.getMTOpenGL().setOutputSize( mRenderer.getOutputWidth(), mRenderer.getOutputHeight(), textureWidth, textureHeight );
                        mRenderer.getMTOpenGL().drawToScreen( textureId, mRenderer.getOutputWidth(), mRenderer.getOutputHeight() );
                        mRenderer.getMTOpenGL().setOutputSize( mRenderer.getOutputWidth(), mRenderer.getOutputHeight(), mRenderer.getWidth(), mRenderer.getHeight() );
                    }
                }

            } );

            mSurfaceView.requestRender();
        }
    }

    public void hideTexture()
    {
        if ( hasRenderer() )
        {
            // Unlike showTexture, this calls the renderer directly instead of through addDrawRun.
            mRenderer.showExtraTexture( false );
            mSurfaceView.requestRender();
        }
    }

    public void processFrame( final boolean force )
    {
        if ( hasRenderer() )
        {
            // force false always queues; force true queues only when the renderer is not running.
            // Example: refresh calls this with true, so nothing is queued while getIsRunning is
            // true.
            if ( !force || !mRenderer.getIsRunning() )
            {
                mRenderer.addDrawRun( new Runnable() {

                    @Override
                    public void run()
                    {
                        DoubleBuffer textures = mRenderer.getDoubleBuffer();
                        // If texture A is not valid when the run executes, the whole frame is
                        // skipped.
                        if ( ( textures != null ) && textures.isTextureAValid() )
                        {
                            if ( hasPipeline() )
                            {
                                // The colour and beauty passes run only after a setBeautyLevel
                                // call that changed the level; the flag is cleared only when a
                                // beauty render exists.
                                if ( filterController.isChanged() )
                                {
                                    mRenderer.getMTOpenGL().copyTexture( textures.getTextureSrc(), textures.getWidth(), textures.getHeight(), textures.getTextureB(), textures.getFBOB() );

                                    // The colour pass needs a colour render, normal light and a
                                    // beauty level above 0; its intensity is fixed at 30 percent.
                                    if ( ( pipeline.colorRender != null ) && !lowLight && ( filterController.getBeautyLevel() > 0 ) )
                                    {
                                        filterController.setColorIntensity( 30 );
                                        textures.swapB_Cache( pipeline.colorRender.renderToTexture( textures.getFBOB(), textures.getTextureB(), textures.getFBOCache(), textures.getTextureCache(), textures.getWidth(), textures.getHeight() ), true );
                                    }

                                    if ( pipeline.beautyRender != null )
                                    {
                                        textures.swapB_Cache( pipeline.beautyRender.renderToTexture( textures.getFBOB(), textures.getTextureB(), textures.getFBOCache(), textures.getTextureCache(), textures.getWidth(), textures.getHeight() ), false );
                                        filterController.setChanged( false );
                                    }
                                }

                                // This copy from the cache texture into B runs on every queued
                                // frame, even when the passes above were skipped.
                                mRenderer.getMTOpenGL().copyTexture( textures.getTextureCache(), textures.getWidth(), textures.getHeight(), textures.getTextureB(), textures.getFBOB() );
                                if ( pipeline.faceRender != null )
                                {
                                    // The face render reads B, writes into A, and setA_B receives
                                    // its result.
                                    textures.setA_B( pipeline.faceRender.renderToTexture( textures.getFBOB(), textures.getTextureB(), textures.getFBOA(), textures.getTextureA(), textures.getWidth(), textures.getHeight() ) );
                                }
                            }

                            if ( hasMakeup() )
                            {
                                // Reads pixelBuffer and the stored face data, so setStillImage
                                // must have run before a frame with makeup is processed.
                                makeupRenderer.updateFaceData( pixelBuffer.array(), 1, faceData, textures.getWidth(), textures.getHeight(), 0, true );
                                makeupRenderer.setValidRect( textures.getWidth(), textures.getHeight(), 0, 0, textures.getWidth(), textures.getHeight() );

                                // Example: orientation 270 gives 360, which wraps to 0; 0 gives
                                // 90; 90 gives 180.
                                int degree = CameraStateHolder.getInstance().orientation.value + 90;
                                if ( degree == 360 )
                                {
                                    degree = 0;
                                }

                                makeupRenderer.setDeviceOrientation( degree, CameraStateHolder.getInstance().mirror.value );

                                makeupRenderer.setTextureOrientation( degree, CameraStateHolder.getInstance().mirror.value, false );
                                textures.setA_B( makeupRenderer.onDrawFrame( textures.getTextureA(), textures.getTextureB(), textures.getWidth(), textures.getHeight(), textures.getFBOA(), textures.getFBOB() ) );
                            }
                        }
                    }
                } );
                // Requested right after queueing, on the calling thread.
                mSurfaceView.requestRender();
            }
        }
    }

    public void refresh()
    {
        processFrame( true );
    }
}
