package com.zego.byted_effects.effect;

import com.bytedance.labcv.demo.model.CaptureResult;
import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BefHandInfo;
import com.bytedance.labcv.effectsdk.BefSkeletonInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/**
 * Contract for an effect engine wrapper that is driven from the render thread. Return values
 * follow three conventions. init and destroy return 0 on success and an error code otherwise. The
 * process methods return a texture ID. Setters and updaters return a boolean that tells whether
 * the effect SDK accepted the call. The detect-result getters return an SDK info object, and the
 * face getters document null when nothing was detected. Composer node calls only take effect after
 * the engine is initialized, so init must come before them. Node intensities are in [0, 1]. For
 * the two-argument setComposeNodes, the tags array must be the same length as nodes.
 */
public interface EffectInterface {

    /**
     * Initializes the effect engine.
     *
     * @return 0 if success, or error code.
     */
    public int init();

    /**
     * Destroys the effect engine.
     *
     * @return 0 if success, or error code.
     */
    public int destroy();

    /**
     * Draws texture on view.
     *
     * @param texId      Avaliable texture ID.
     * @param format     Texture format, currently support RGBA, BGRA, RGBA_2D, I420, NV21, NV12.
     * @param width      The width of input texture.
     * @param height     The height of input texture.
     * @param rotation   The rotation of input texture.
     * @param needFlip   Whether needs flip horizontally when render to view.
     * @param needMirror Whether needs mirror when render to view.
     */
    public void drawFrame(int texId, BytedEffectConstants.TextureFormat format, int width, int height, int rotation, boolean needFlip, boolean needMirror);

    /**
     * Draws texture centered on view.
     */
    public void drawFrameCenter(final int texId, BytedEffectConstants.TextureFormat format, int width, int height);

    /**
     * Called when the surface size changes.
     */
    public void onSurfaceChanged(int width, int height);

    /**
     * Recovers the previously applied effect status.
     */
    public void recoverStatus();

    /**
     * Sets image format, currently support 2D and 3D RGBA.
     * @param isPipeline true 2D RGBA, false 3D RGBA.
     * @return true if success else false.
     */
    public boolean setPipeline(boolean isPipeline);

    /**
     * Calls when need capture texture into image.
     *
     * @return The captured result, null if failed. If enable bind with image buffer, the result
     * contains ARGB buffer data, and ARGB data is allocated from OpenGL memory. Please make sure
     * invoke CaptureResult#release() method when copy data from ARGB buffer finished.
     * If disable bind with image buffer, the result don't contain ARGB buffer data.
     */
    public CaptureResult capture();


    /**
     * Sets whether render effects on output image. If set disable, no effects will be applied(include
     * sticker , filter, makeup etc).
     *
     * @param enabled enable effects or not
     */
    public void setEffectOn(boolean enabled);

    /**
     * Sets whether draw on original texture. If disabled, the effect will be drawn on a brand new
     * generated texture, the improvement is the display can be guaranteed to be the same as the
     * capture.
     *
     * @param isDraw draw on original texture or not.
     */
    public void setIsDrawOnOriginalTexture(boolean isDraw);

    /**
     * Processes touch events, touch events includes click, zoon etc.
     * You should call this method with specific parameters when user's action on screen is detected.
     *
     * @param action  The touch events' action, such as BytedEffectConstants.TouchEventCode.Click.
     * @param x       The x position of user's touch.
     * @param y       The y position of user's touch.
     * @param param1  The additional parameter, for zoon 'param1' means 'factor' starts from [0, 1]
     * @param param2  The additional parameter, for zoon 'param2' means factor special type,
     *                0: linear mapping 1: parabolic mapping 2: exponential mapping.
     * @param mode    Run mode, 1: image 2: video.
     * @param inTouch Touch state of the event.
     * @return Touch action was effected to effect sdk.
     */
    public boolean processTouch(BytedEffectConstants.TouchEventCode action, float x, float y, float param1, float param2, int mode, int inTouch);

    /**
     * Sets sticker's path，show this sticker on screen.It will apply sticker to all effects processed
     * after.
     *
     * @param itemPath The sticker's path, if empty will remove previous applied sticker.
     * @return true if success else false.
     */
    public boolean setSticker(String itemPath);

    /**
     * Sets default sticker's path，show this sticker on screen.It will apply sticker to all effects processed
     * after.
     * @param itemPath The sticker's path, if empty will remove previous applied sticker.
     * @return true if success else false.
     */
    public boolean setStickerAbs(String itemPath);

    /**
     * Sets filter's path , if empty will remove previous applied filter.
     *
     * @param filterName The filter's path name.
     * @return true if success else false.
     */
    public boolean setFilter(String filterName);

    /**
     * Updates filter intensity.
     * @param intensity The intensity to be updated, should in [0,1], the default is 0.
     * @return true if success else false.
     */
    public boolean updateFilterIntensity(float intensity);

    /**
     * Sets composer nodes to effect SDK, in order to make composer nodes take effect, make sure to call method
     * after BytedEffectProcessor has been initialized.
     *
     * @param nodes The node path.
     * @return true if success else false.
     */
    public boolean setComposeNodes(String[] nodes);

    /**
     * Sets composer nodes to effect SDK, in order to make composer nodes take effect, make sure to call method
     * after BytedEffectProcessor has been initialized.
     *
     * @param nodes      The node path.
     * @param tags       Composer node tags, the length must equal to length of nodes, tag separator is ",".
     */
    public boolean setComposeNodes(String[] nodes, String[] tags);

    /**
     * Updates composer node intensity, like blend mode intensity and color intensity.
     *
     * @param index            Composer node index.
     * @param composerPath     Composer node path may be empty
     * @param nodePath         Composer node path may be empty
     * @param intensity        Effect intensity, range is [0, 1]
     * @return true if success else false.
     */
    public boolean updateComposerNodeIntensity(final int index, final String composerPath, String nodePath, float intensity);

    /**
     * Gets available features, such as makeup, portrait beauty, reshape, filter, gesture and so on.
     *
     * @param features Features list.
     * @return true if available else false.
     */
    public boolean getAvailableFeatures(String[] features);


    /**
     * Turn on/off 3buffer algorithm detection mode, 3buffer is no blocking mode.
     *
     * @param enable       With or without rollback frame.
     */
    public boolean set3Buffer(boolean enable);

    /**
     * Gets the nearest face detect result.
     *
     * @return The nearst face detect result, if not detect will return null.
     */
    public BefFaceInfo getFaceDetectResult();

    /**
     * Gets the face mask detect result.
     *
     * @param faceMaskType Face detect type.
     * @return The detect result, if not detect will return null.
     */
    public BefFaceInfo getFaceMaskResult(BytedEffectConstants.FaceMaskType faceMaskType);

    /**
     * Sets camera position, caller should call this method when camera position changed.
     *
     * @param isFront True if camera facing to user.
     */
    public void setCameraPosition(boolean isFront);

    /**
     * Notifies effect sdk that the camera has changed.
     * E.g.: The camera has switched or the fps has changed.
     */
    public void onCameraChanged();

    /**
     * Process image texture, input format only can be RGBA_2D.
     *
     * @param texture  Texture ID.
     * @param width    The width of input.
     * @param height   The height of input.
     * @return Process result texture ID.
     */
    public int processImageTexture(int texture, int width, int height);

    /**
     * Process video texture.
     *
     * @param format   Input texture format, supports I420, NV21, RGBA_2D.
     * @param data     Texture ID.
     * @param width    The width of input.
     * @param height   The height of input.
     * @param rotation The rotation of input.
     * @return Success process result.
     */
    public int processVideoTexture(int data, BytedEffectConstants.TextureFormat format, int width, int height, int rotation);

    /**
     * Processes a texture with the given format, size, rotation and timestamp.
     *
     * @return Process result texture ID.
     */
    public int processTexture(int iTexture, BytedEffectConstants.TextureFormat format, int iWidth, int iHeight, int iRotation, boolean flipH, BytedEffectConstants.Rotation rotate, long timestamp);

    /**
     * Hand counterpart of getFaceDetectResult. Nothing here states the result when no hand is
     * detected, so callers should handle null.
     */
    public BefHandInfo getHandDetectResult();

    /**
     * Skeleton counterpart of getHandDetectResult. The result when no body is detected is likewise
     * not stated, so callers should handle null.
     */
    public BefSkeletonInfo getSkeletonDetectResult();

    /**
     * The listener type is nested in EffectManager, so every implementation depends on that class.
     */
    public void setOnEffectListener(EffectManager.OnEffectListener listener);

}
