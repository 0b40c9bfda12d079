/*
 * Renders a texture as one textured quad with a single shader program, either onto the default
 * framebuffer with aspect-fit scaling or into another texture through a framebuffer object, and
 * can read a framebuffer back into a NativeBitmap. init compiles the program once and caches its
 * attribute and uniform locations. setOutputSize rewrites the vertex buffer that drawToScreen
 * uses, while copyTexture keeps the unscaled quad, flipped texture coordinates and an identity
 * matrix. Every call needs the GL context current on the calling thread. release deletes the
 * program and clears the flag, so init can build it again.
 */
package com.renvozo.core.openglView;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renvozo.core.processor.MTuneProcessor;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MTOpenGL {
    private float mScaleWidth = 0;
    private float mScaleHeight = 0;
    private int mProgram = 0;
    /**
     * Uploaded as u_Matrix by drawToScreen. It is identity after init until setMatrix swaps in the
     * caller's array, which is kept by reference, so later edits to that array show up in the next
     * draw.
     */
    private float[] mProjectionMatrix;

    /**
     * Stays identity, so copyTexture draws with no transform.
     */
    private float[] mMatrix;
    /**
     * Null until setOutputSize runs, so getAdjustCube returns null before then.
     */
    private float[] mAdjustCube=null;

    private boolean mIsInitialized = false;

    public MTOpenGL() {
        mProjectionMatrix = new float[16];
        mMatrix = new float[16];
    }

    public void init() {
        // The guard keeps repeated calls from linking extra programs; the location lookups below
        // depend on the exact names in these shader sources.
        if (!mIsInitialized) {
            mProgram = MTOpenGLUtil.loadProgram("uniform   mat4  u_Matrix;attribute vec4  vPosition;\nattribute vec2  vTextureCoords;\nvarying   vec2  glv_TextureCoords;\nvoid main()\n{\n    gl_Position = u_Matrix * vPosition;\n    glv_TextureCoords = vTextureCoords;\n}",
                    "precision mediump float;\nvarying vec2 glv_TextureCoords;\nuniform sampler2D uSamplerTexture;\nvoid main()\n{\n     gl_FragColor = texture2D(uSamplerTexture,glv_TextureCoords);\n}");
            mPositionHandle   = GLES20.glGetAttribLocation(mProgram, "vPosition");
            mMvpMatrixHandle  = GLES20.glGetUniformLocation(mProgram, "u_Matrix");
            mTextCoordsHandle = GLES20.glGetAttribLocation(mProgram, "vTextureCoords");
            mTextureHandle    = GLES20.glGetUniformLocation(mProgram, "uSamplerTexture");

            // setIdentityM writes in place, so an array passed to setMatrix before init is itself
            // reset to identity.
            Matrix.setIdentityM(mProjectionMatrix, 0);
            Matrix.setIdentityM(mMatrix, 0);
            mIsInitialized = true;
        }
    }

    public void setMatrix(float[] matrix) {
        mProjectionMatrix = matrix;
    }


    public void setOutputSize(int outputWidth, int outputHeight, int surfaceWidth, int surfaceHeight) {
        adjustImageScaling(outputWidth, outputHeight, surfaceWidth, surfaceHeight);
    }

    private void adjustImageScaling(float imageWidth, float imageHeight, float surfaceWidth, float surfaceHeight) {
        float ratio1 = imageWidth / surfaceWidth;
        float ratio2 = imageHeight / surfaceHeight;
        // The larger ratio marks the axis that must fit. For a 500x1000 image on a 500x500
        // surface, ratioMax is 2, both new sizes are 1000, mScaleWidth is 2 and mScaleHeight is 1,
        // so x is halved and bands appear left and right.
        float ratioMax = Math.max(ratio1, ratio2);
        // Rounding to whole pixels can make a scale differ slightly from the exact ratio. A zero
        // image or surface size gives non-finite scales and vertices.
        int imageWidthNew = Math.round(surfaceWidth * ratioMax);
        int imageHeightNew = Math.round(surfaceHeight * ratioMax);

        // Each scale is the fitted size of one axis over the image size of the same axis. This
        // keeps the image's aspect ratio inside the surface's.
        mScaleWidth = imageWidthNew / imageWidth;
        mScaleHeight = imageHeightNew / imageHeight;

        // For a 1000x500 image on a 500x500 surface, ratioMax is 2, both new sizes are 1000, so
        // mScaleWidth is 1 and mScaleHeight is 2. The y coordinates are halved and the image fills
        // the width with bands above and below.
        mAdjustCube = new float[] {
                MTOpenGLUtil.VERTEX[0]/mScaleWidth, MTOpenGLUtil.VERTEX[1]/mScaleHeight,
                MTOpenGLUtil.VERTEX[2]/mScaleWidth, MTOpenGLUtil.VERTEX[3]/mScaleHeight,
                MTOpenGLUtil.VERTEX[4]/mScaleWidth, MTOpenGLUtil.VERTEX[5]/mScaleHeight,
                MTOpenGLUtil.VERTEX[6]/mScaleWidth, MTOpenGLUtil.VERTEX[7]/mScaleHeight
        };

        // clear resets position and limit so the quad is overwritten from the start; drawToScreen
        // picks it up on its next call.
        mVertexBuffer.clear();
        mVertexBuffer.put(mAdjustCube).position(0);
    }

    public float getScaleWidth() {
        return mScaleWidth;
    }

    public float getScaleHeight() {
        return mScaleHeight;
    }

    public float[] getAdjustCube() {
        return mAdjustCube;
    }

    private void unBindFBO() {
        // Framebuffer zero is the window surface, so drawing goes on screen even if bindFBO left
        // an FBO bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void drawToScreen(int textureId, int surfaceWidth, int surfaceHeight) {
        unBindFBO();
        // The unbind happens before this check, so the default framebuffer is bound even on an
        // early return.
        if (!mIsInitialized || textureId == 0) {
            return;
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glUseProgram(mProgram);
        mVertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Two floats per vertex, tightly packed (stride zero), four vertices drawn as a triangle
        // strip.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0,
                mVertexBuffer);
        mTextureBuffer.position(0);
        GLES20.glEnableVertexAttribArray(mTextCoordsHandle);
        GLES20.glVertexAttribPointer(mTextCoordsHandle, 2, GLES20.GL_FLOAT, false, 0,
                mTextureBuffer);

        GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mProjectionMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at texture unit zero, which was activated and bound just above.
        GLES20.glUniform1i(mTextureHandle, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextCoordsHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public static boolean bindFBO(int textureId, int frameBufferId) {
        boolean ret = false;
        // Zero ids return false without touching GL state.
        if (frameBufferId == 0 || textureId == 0) {
            return ret;
        }

        // The FBO stays bound after this call even when the status check fails; the texture is
        // attached at mip level zero.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            ret = true;
        }
        return ret;
    }

    /**
     * Draws the source texture into the destination texture at output size. The FBO remains bound
     * on return, so a later drawToScreen or an explicit unbind is needed before drawing on screen.
     */
    public boolean copyTexture(int srcTextureId, int outputWidth, int outputHeight, int dstTextureId, int frameBufferId) {
        boolean ret = false;

        if (bindFBO(dstTextureId, frameBufferId)) {
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            GLES20.glUseProgram(mProgram);
            mVertexBuffer.position(0);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            // The original, unscaled quad is used, so the copy fills the whole destination
            // regardless of setOutputSize.
            GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false,
                    0, mVertexBufferOrg);
            mTextureBufferFlip.position(0);
            GLES20.glEnableVertexAttribArray(mTextCoordsHandle);
            GLES20.glVertexAttribPointer(mTextCoordsHandle, 2, GLES20.GL_FLOAT, false,
                    0, mTextureBufferFlip);

            GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mMatrix, 0);

            if (srcTextureId != 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
                GLES20.glUniform1i(mTextureHandle, 0);
            }

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTextCoordsHandle);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            ret = true;
        }

        return ret;
    }

    public void release() {
        // The flag is cleared first so drawToScreen stops drawing; the buffers and cached handles
        // are kept for a later init.
        mIsInitialized = false;
        deleteProgram();
    }

    public NativeBitmap getResultBitmapFromTexture(int srcTextureId, int width, int height, int frameBufferId) {
        // The source texture is attached to the FBO so the native call reads width by height
        // pixels from its origin. Null means the bind failed; on success the FBO stays bound.
        if (bindFBO(srcTextureId, frameBufferId)) {
            NativeBitmap nbm = NativeBitmap.createBitmap();
            MTuneProcessor.nGetNativeBitmapByReadPixelsFromFbo(nbm.nativeInstance(), frameBufferId, 0, 0, width,
                    height);
            return nbm;
        }
        return null;
    }

    private void deleteProgram() {
        // The zero check makes a second release a no-op instead of deleting the program twice.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /**
     * Set by init from the shader source names and read by both draw paths.
     */
    private int mPositionHandle;
    private int mMvpMatrixHandle;
    private int mTextCoordsHandle;
    private int mTextureHandle;

    // Geometric variables
    private final FloatBuffer mVertexBuffer = ByteBuffer.allocateDirect(4 * MTOpenGLUtil.VERTEX.length)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Direct, native-order buffers let GL read the floats from native memory; each float takes
     * four bytes.
     */
    private final FloatBuffer mVertexBufferOrg = ByteBuffer.allocateDirect(4 * MTOpenGLUtil.VERTEX.length)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer mTextureBuffer = ByteBuffer.allocateDirect(4 * MTOpenGLUtil.TEXTURE.length)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer mTextureBufferFlip = ByteBuffer.allocateDirect(4 * MTOpenGLUtil.TEXTUREFlip.length)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    {
        // This instance initializer runs after the field initializers above, so the buffers exist
        // when filled. Rewinding to zero makes GL read from the first vertex.
        mVertexBuffer.put(MTOpenGLUtil.VERTEX).position(0);
        mVertexBufferOrg.put(MTOpenGLUtil.VERTEX).position(0);
        mTextureBuffer.put(MTOpenGLUtil.TEXTURE).position(0);
        mTextureBufferFlip.put(MTOpenGLUtil.TEXTUREFlip).position(0);
    }
}
