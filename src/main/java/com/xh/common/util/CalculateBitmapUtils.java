/*
 * Computes target sizes, scale factors and zoom levels so bitmaps fit the screen and the device's
 * maximum OpenGL texture size, and renders small thumbnails of views. Each call to
 * getOpenGlRenderLimitValue finds the texture limit by building and then tearing down a temporary
 * EGL pbuffer context, and falls back to 4096 when that yields 0. Every method that returns a
 * float[] size passes it through scaleToOpenGlRenderLimitValue, so neither side exceeds that
 * limit. Screen dimensions come from SimpleCommonUtils.getRealWidth and getRealHeight.
 */
package com.xh.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES10;
import android.view.View;

import com.xh.common.log.HLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CalculateBitmapUtils {
    private static final String TAG = CalculateBitmapUtils.class.getSimpleName();

    /**
     * 获取OpenGL可渲染图片的尺寸上限，获取不到时使用默认值 4096
     */
    public static int getOpenGlRenderLimitValue(){
        int limitValue=getOpenGlRenderLimitEqualAboveLollipop();
        // A result of 0 means no EGL config matched or the query returned nothing.
        if(limitValue==0){
            return 4096;        // 设置默认值
        }
        return limitValue;
    }

    /**
     * Reads the limit from whatever GL context is current on the calling thread, so it needs one
     * to be bound.
     */
    private static int getOpenGlRenderLimitBelowLollipop() {
        final int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize[0];
    }
    /**
     * Creates its own display connection, a 64x64 pbuffer surface and a context, so the limit can
     * be read on a thread with no GL context, then releases all three.
     */
    private static int getOpenGlRenderLimitEqualAboveLollipop() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        // Requests an RGB colour buffer at overlay level 0 that can back a pbuffer surface.
        int[] configAttributes =
                {
                        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                        EGL10.EGL_LEVEL, 0,
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_NONE
                };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, configAttributes, configs, 1,
                numConfigs);

        // With no matching config it terminates the display and returns 0, which the caller turns
        // into 4096.
        if (numConfigs[0] == 0) {
            egl.eglTerminate(display);
            return 0;
        }

        EGLConfig eglConfig = configs[0];
        // Client version 1 fits the GLES10 call that reads the limit.
        int[] contextAttributes =
                {
                        0x3098, 1, // EGL14.EGL_CONTEXT_CLIENT_VERSION
                        EGL10.EGL_NONE
                };
        int[] surfaceAttributes = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };

        EGLSurface eglSurface = egl.eglCreatePbufferSurface(display, eglConfig,
                surfaceAttributes);
        EGLContext context =
                egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                        contextAttributes);

        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // Unbinds first so that the surface and context are no longer current when they are
        // destroyed.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        egl.eglDestroySurface(display, eglSurface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        return maxSize[0];
    }

    public static float[] appointBitmapByScreenWidth(Bitmap originBitmap){
        return appointBitmapWidthToFixedWidth(originBitmap, SimpleCommonUtils.getRealWidth());
    }

    /**
     * The limit is the screen width times scale, e.g. 1080 × 0.5 → 540.
     */
    public static float[] scaleBitmapByScreenWidth(Bitmap originBitmap,float scale){
        return scaleBitmapByLimit(originBitmap, (int) (SimpleCommonUtils.getRealWidth()*scale));
    }

    /**
     * Keeps the aspect ratio, e.g. 2000x1000 at fixedWidth 1080 → (int)(1000·1080/2000) = 540; it
     * then shrinks the result only if it exceeds the GL limit.
     */
    public static float[] appointBitmapWidthToFixedWidth(Bitmap originBitmap,int fixedWidth) {
        int oriBitmapW = originBitmap.getWidth();
        int oriBitmapH = originBitmap.getHeight();

        int disBmpW = fixedWidth;        //指定图片宽
        int disBmpH = (int) (oriBitmapH * disBmpW * 1.0f / oriBitmapW);

        return scaleToOpenGlRenderLimitValue(disBmpW, disBmpH);
    }

    public static float[] scaleBitmapByOpenGlRenderLimit(Bitmap originBitmap) {
        return scaleToOpenGlRenderLimitValue(originBitmap.getWidth(),originBitmap.getHeight());
    }

    // 按照limit限制,超出按照limit宽缩放,没超出尽量按最大值渲染
    public static float[] scaleBitmapByLimit(Bitmap originBitmap,int limitWidth) {
        int oriBitmapW = originBitmap.getWidth();
        int oriBitmapH = originBitmap.getHeight();

        // The original width is kept unless it is strictly wider, e.g. 1600 against 1080 is
        // resized to width 1080, while exactly 1080 is left alone.
        boolean needLimit = 1.0f * oriBitmapW / limitWidth > 1;
        if (needLimit) {
            return appointBitmapWidthToFixedWidth(originBitmap, limitWidth);
        }
        return scaleToOpenGlRenderLimitValue(oriBitmapW,oriBitmapH);
    }

    /**
     * Only the width from calculateBitmapParamsByLimit is used; the height is recomputed from the
     * aspect ratio and clamped to the GL limit.
     */
    public static float[] scaleBitmapByLimit(Bitmap originBitmap,int limitWidth,int limitHeight,boolean filterByMaxSpec) {
        return appointBitmapWidthToFixedWidth(originBitmap,calculateBitmapParamsByLimit(originBitmap,limitWidth,limitHeight,filterByMaxSpec)[0]);
    }

    /**
     * Divides both sides by the larger overflow ratio and rounds to the nearest pixel, e.g.
     * 3000x2000 in 1500x1500 gives ratios 2 and 1.33, so the result is 1500x1000. With
     * filterByMaxSpec, smaller images are scaled up the same way, e.g. 500x250 in 1000x1000 gives
     * a ratio of 0.5 and becomes 1000x500.
     */
    public static int[] calculateBitmapParamsByLimit(Bitmap originBitmap, int limitWidth, int limitHeight, boolean filterByMaxSpec) {
        int oriBitmapW = originBitmap.getWidth();
        int oriBitmapH = originBitmap.getHeight();

        float winWScale = 1.0f * oriBitmapW / limitWidth;
        float winHScale = 1.0f * oriBitmapH / limitHeight;
        int disBmpW, disBmpH;
        if (winHScale > 1 || winWScale > 1) {           //只要有一个超出 都用大的缩放到屏幕大小
            float winScale = Math.max(winHScale, winWScale);        //较大的那个取得的缩放值
            disBmpH = (int) (1.0f * oriBitmapH / winScale + 0.5f);
            disBmpW = (int) (1.0f * oriBitmapW / winScale + 0.5f);
        } else if (filterByMaxSpec) {
            float winScale = Math.max(winHScale, winWScale);
            disBmpH = (int) (1.0f * oriBitmapH / winScale + 0.5f);
            disBmpW = (int) (1.0f * oriBitmapW / winScale + 0.5f);
        } else {
            disBmpW = oriBitmapW;
            disBmpH = oriBitmapH;
        }
        return new int[]{disBmpW,disBmpH};
    }

    /**
     * Draws the view into a bitmap one third of the screen width wide with a 3:2 shape. The view's
     * width fills the bitmap, anything taller is cut at the bottom, and anything shorter is
     * centred vertically.
     */
    public static Bitmap getViewThumbnail(View view) {
        if (view == null) {
            return null;
        }
        int bmpW = view.getWidth();
        int bmpH = view.getHeight();

        int disW = ScreenUtil.getScreenWidth(Utils.getContext())/3;
        int disH = disW*2/3;
        float scale = disW*1.0f / bmpW;            //JAVA中/表示除法运算，当两个数都为整型时，那么自动按照整数运算进行（若运算中涉及小数，则按结果进行运算（以double和float为例）），
        Bitmap centerPartScaleBitmap = Bitmap.createBitmap((int) disW, (int) disH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(centerPartScaleBitmap);
        canvas.scale(scale, scale);
        // 缩放后高度不足时垂直居中
        if (bmpH* scale < disH) {
            // The canvas is already scaled, so the gap is divided by scale, e.g. disH 240 and a
            // view 1080x540 at scale 1/3 leave a 60 px gap, giving 30 px of padding, which is 90
            // in view units.
            canvas.translate(0, (disH - bmpH * scale) * 1.0f / 2 / scale);
        }

        // Uses the view's current laid-out size.
        view.draw(canvas);
        HLog.d(TAG,"centerPartScaleBitmap: 图片的原宽="+bmpW+" 原高="+bmpH+",宽需要为="+disW);
        return centerPartScaleBitmap;
    }

    /**
     * Returns the screen size when the image fits; otherwise it multiplies the screen size by the
     * larger overflow ratio and clamps to the GL limit. For example, screen 1080x1920 and image
     * 2160x1920 give a ratio of 2, so 2160x3840, which is under 4096 and unchanged.
     */
    public  static int[] getImageMinFullScreenWidthAndHeight(int imageWidth, int imageHeight){
        int finalWidth,finalHeight;
        int screenWidth = SimpleCommonUtils.getRealWidth();
        int screenHeight = SimpleCommonUtils.getRealHeight();
        float winWScale = 1.0f * imageWidth / screenWidth;
        float winHScale = 1.0f * imageHeight / screenHeight;
        if(winWScale>1||winHScale>1){         //只要有一个超出 都用大的缩放到屏幕大小
            float winScale = Math.max(winWScale,winHScale);
            float[] scales = CalculateBitmapUtils.scaleToOpenGlRenderLimitValue(screenWidth*winScale, screenHeight*winScale);
            finalWidth = (int) scales[0];
            finalHeight = (int) scales[1];
        }else {
            finalWidth = screenWidth;
            finalHeight = screenHeight;
        }
        HLog.d(TAG, "call: imageWidth="+imageWidth+" imageHeight="+imageHeight);
        HLog.d(TAG, "call: screenWidth="+screenWidth+" screenHeight="+screenHeight);
        HLog.d(TAG, "call: finalWidth="+finalWidth+" finalHeight="+finalHeight);
        return new int[]{finalWidth,finalHeight};
    }

    /**
     * The width always stays the screen width, and only the height is chosen. itemScale multiplies
     * the GL limit used to cap it.
     */
    public  static int[] getImageMinFullScreenWidthAndHeight2(float itemScale,int imageWidth, int imageHeight){           //传入的是缩放值
        StringBuilder extraMsg=new StringBuilder(" scaleRatio="+itemScale+" imageWidth="+imageWidth+" imageHeight="+imageHeight);
        int screenWidth = SimpleCommonUtils.getRealWidth();
        int screenHeight = SimpleCommonUtils.getRealHeight();
        int finalWidth = screenWidth;
        int finalHeight = screenHeight;

        float reservedWidth = 3.0f * screenWidth / 4;            //按屏幕宽的四分之三计算高度
        float openGlRenderLimitValue = CalculateBitmapUtils.getOpenGlRenderLimitValue()*itemScale;
        float winWScale = 1.0f * imageWidth / screenWidth;
        float winHScale = 1.0f * imageHeight / screenHeight;
        if(winWScale<=1&&winHScale<=1){
            extraMsg.append("图片宽高都不到一屏");
        }else if(winWScale>1&&winHScale>1){
            // Height at three quarters of the screen width, e.g. screen 1080x1920 and image
            // 2000x8000 → 810·8000/2000 = 3240, which is under 4096 and at least 1920, so
            // finalHeight = 3240. Below screen height, the screen height stays.
            int scaledHeight = (int) (reservedWidth * imageHeight / imageWidth);         //根据宽高比例算出高
            if (scaledHeight > openGlRenderLimitValue) {
                finalHeight = (int) openGlRenderLimitValue;
            } else if (scaledHeight >= screenHeight) {
                finalHeight = scaledHeight;
            }
            extraMsg.append(" 宽高都大于屏幕了");
        }else if(winWScale<1){          // 宽小于一屏，高大于一屏
            // The image's own height, capped at the scaled GL limit.
            finalHeight = (int) (Math.min(imageHeight,openGlRenderLimitValue));
            extraMsg.append(" 宽小于一屏，高大于一屏");
        }else {               // 高小于一屏
            extraMsg.append(" 高小于一屏，宽大于一屏");
        }
        HLog.d(TAG, "getImageMinFullScreenWidthAndHeight2: "+extraMsg.toString()+" finalWidth="+finalWidth+" finalHeight="+finalHeight);
        return new int[]{finalWidth,finalHeight};
    }

    /**
     * Divides both sides by one factor, so the aspect ratio is preserved.
     */
    private static float[] scaleToOpenGlRenderLimitValue(float finalWidth, float finalHeight) {
        float winScale = calculateScaleToOpenGlRenderLimitValue(finalWidth, finalHeight);
        float temp;
        temp = finalWidth / winScale;
        finalWidth = temp;
        temp = finalHeight / winScale;
        finalHeight = temp;
        return new float[]{finalWidth,finalHeight};
    }

    /**
     * Returns a factor of at least 1 that brings the larger overflowing side down to the limit,
     * e.g. 8192x3000 with limit 4096 → 2, which becomes 4096x1500. It queries the limit through
     * EGL on every call.
     */
    public static float calculateScaleToOpenGlRenderLimitValue(float imageWidth,float imageHeight) {
        float winScale;
        int openGlRenderLimitValue = getOpenGlRenderLimitValue();
        if(imageWidth > openGlRenderLimitValue && imageHeight > openGlRenderLimitValue){
            winScale = Math.max((imageWidth) / openGlRenderLimitValue,(imageHeight)/ openGlRenderLimitValue);        //较大的那个取得的缩放值
        }else if (imageWidth > openGlRenderLimitValue){
            winScale = (imageWidth) / openGlRenderLimitValue;
        }else if(imageHeight > openGlRenderLimitValue){
            winScale = (imageHeight)/ openGlRenderLimitValue;
        }else {
            winScale = 1;
        }
        return winScale;
    }

    /**
     * minZoom fits the whole bitmap in the viewport and defaultZoom fits its width, both capped at
     * 1, e.g. viewport 1080x1920 and bitmap 2160x2000 give 0.96 and 0.5, so both are 0.5.
     */
    public static float[] calculateMinAndDefaultZoom(int viewportWidth,int viewportHeight,int bitmapWidth,int bitmapHeight) {
        float heightZoom = viewportHeight*1.0f / bitmapHeight;
        float widthZoom = viewportWidth*1.0f / bitmapWidth;
        float minZoom = Math.min(heightZoom,widthZoom);
        minZoom = minZoom<1?minZoom:1;      //只要原图有一个较大，那么在一屏下就显示一屏  自然宽高必须都是小的
        float defaultZoom = widthZoom;
        defaultZoom = defaultZoom<1?defaultZoom:1;
        HLog.d(TAG, "setSizeByBitmap: heightZoom="+heightZoom+",widthZoom="+widthZoom+",minZoom="+minZoom+" defaultZoom="+defaultZoom);
        return new float[]{minZoom,defaultZoom};
    }

    /**
     * Zoom comes from width ratios only: defaultZoom from the viewport width and minZoom from the
     * displayed width, both capped at 1. Height ratios are only logged.
     */
    public static float[] calculateMinAndDefaultZoom(int viewportWidth,int viewportHeight,int bitmapWidth,int bitmapHeight,int displayBitmapWidth,int displayBitmapHeight) {
        float defaultWidthZoom = viewportWidth*1.0f / bitmapWidth;
        float defaultHeightZoom = viewportHeight*1.0f / bitmapHeight;
        float defaultZoom = Math.min(defaultWidthZoom, 1);
        HLog.d(TAG, "calculateMinAndDefaultZoom: defaultWidthZoom="+defaultWidthZoom+",defaultHeightZoom="+defaultHeightZoom+",defaultZoom="+defaultZoom);
        float minWidthZoom = displayBitmapWidth*1.0f / bitmapWidth;
        float minHeightZoom = displayBitmapHeight*1.0f / bitmapHeight;
        float minZoom = Math.min(minWidthZoom, 1);
        HLog.d(TAG, "calculateMinAndDefaultZoom: minWidthZoom="+minWidthZoom+",minHeightZoom="+minHeightZoom+" minZoom="+minZoom);
        return new float[]{minZoom,defaultZoom};
    }

    /**
     * Returns a factor of at most 1, e.g. image 4000x3000 in viewport 2000x2000 → min(0.5, 0.667)
     * = 0.5. A zero viewport side returns 1.
     */
    public static float calculateInSampleSize(int imageWidth, int imageHeight, int viewportWidth, int viewportHeight) {            //返回值为缩放倍数
        if (viewportWidth!=0 && viewportHeight!=0) {
            if (imageWidth > viewportWidth && imageHeight > viewportHeight) {
                float widthNormScale = viewportWidth * 1.0f / imageWidth;
                float heightNormScale = viewportHeight * 1.0f / imageHeight;
                return Math.min(widthNormScale,heightNormScale);
            } else if (imageWidth > viewportWidth) {
                return viewportWidth * 1.0f / imageWidth;
            } else if (imageHeight > viewportHeight) {
                return viewportHeight * 1.0f / imageHeight;
            }
        }
        return 1;
    }
}
