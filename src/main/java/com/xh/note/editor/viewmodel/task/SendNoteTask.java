/*
 * Writes a note's base image, rendered image and stroke text to local files on background threads
 * and uploads each one, gathering the returned URLs into one shared SendDataCheck per send. Each
 * of the three executor tasks saves its file and calls uploadFile with a type code: 0 for the base
 * image, 1 for the render and 2 for the strokes. The upload callback stores the URL in the
 * matching field under the class lock and then passes the record to checkToSaveSendData. Failures,
 * whether from a zero-sized base image or from an upload, go to the single static listener. A
 * later call replaces that listener and clearAll removes it.
 */
package com.xh.note.editor.viewmodel.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.xh.common.http.RequestCallBack;
import com.xh.common.log.HLog;
import com.xh.common.util.FileUtil;
import com.xh.common.util.Utils;
import com.xh.note.editor.viewmodel.NoteSaveViewModel;
import com.xh.note.editor.viewmodel.config.NoteConfig;
import com.xh.note.editor.viewmodel.network.NoteNetWork;

import org.json.JSONObject;

public class SendNoteTask {

    /**
     * Because this field is static, only the listener from the most recent sendQuesNoteToNet call
     * gets results, including results of uploads still running from an earlier call. Every
     * callback null-checks it, so results that arrive after clearAll are dropped.
     */
    private static OnSendNoteListener mNoteSendListener;

    /**
     * 保存图片和笔迹到本地，然后上传到服务端
     *
     * @param botBitmap       底图 Bitmap，保存为图片
     * @param renderBitmap    渲染出来的 Bitmap 保存为图片
     * @param strokes         笔迹数据
     * @param userId          用户id
     * @param classroomId     课堂id
     * @param userName        发送人用户姓名
     * @param isAnonymity     是否匿名发送
     * @param noteSendListener 保存结果
     */
    public static void sendQuesNoteToNet(final Bitmap botBitmap, final Bitmap renderBitmap, String strokes,
                                         final long userId, final String classroomId, final String userName,
                                         final boolean isAnonymity, OnSendNoteListener noteSendListener) {
        // One record per send is shared by the three upload tasks below. Its fields are filled as
        // each upload's callback arrives, in no fixed order.
        final SendDataCheck dataCheck = new SendDataCheck();
        mNoteSendListener = noteSendListener;
        //上传
        final int width = botBitmap.getWidth();
        // Both images are uploaded with the base image's size; the render bitmap's own size is
        // never read.
        final int height = botBitmap.getHeight();
        // A zero width or height reports failure at once and starts no background work.
        if (width != 0 && height != 0) {
            Utils.mostExecutor.execute(() -> {
                //底图
                String botPhotoPath = NoteSaveViewModel.getInstance().saveSendBitmap(botBitmap, NoteConfig.getSendBottomImgName());
                uploadFile(botPhotoPath, 0, dataCheck, userId, classroomId, userName, width, height, isAnonymity);
            });
            Utils.mostExecutor.execute(() -> {
                //画板渲染bitmap
                String renderPhotoPath = NoteSaveViewModel.getInstance().saveSendBitmap(renderBitmap, NoteConfig.getSendRenderImgName());
                uploadFile(renderPhotoPath, 1, dataCheck, userId, classroomId, userName, width, height, isAnonymity);
            });
            Utils.mostExecutor.execute(() -> {
                //画版笔迹
                String paintPath = NoteConfig.getSendPaintPath();
                // Records whether the stroke file was written. The stroke upload starts only when
                // the write succeeded, so a failed write leads to no upload and no callback from
                // this task.
                dataCheck.isSendPaint = FileUtil.writeFile(paintPath, strokes);
                if (dataCheck.isSendPaint) {
                    uploadFile(paintPath, 2, dataCheck, userId, classroomId, userName, width, height, isAnonymity);
                }
            });
        } else {
            if (mNoteSendListener != null) {
                mNoteSendListener.onSendNote(false, null, "获取图片失败");
            }
        }
    }

    /**
     * Drops the static listener so that upload callbacks still pending report to no one.
     */
    public static void clearAll() {
        mNoteSendListener = null;
    }

    /**
     * type chooses which SendDataCheck field gets the returned URL: 0 is the base image, 1 the
     * rendered image and 2 the strokes. Any other value stores nothing but still goes on to
     * checkToSaveSendData.
     */
    private static void uploadFile(String fileLocalPath, final int type, final SendDataCheck sendDataCheck,
                                   final long userId, final String classroomId, final String userName,
                                   final int width, final int height, final boolean isAnonymity) {
        HLog.d("SendNoteTask", "uploadFile: localPath = " + fileLocalPath);
        NoteNetWork.INSTANCE.uploadFile(fileLocalPath, new RequestCallBack.UploadListener() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String reqFlag, String message, String fileNetUrl, String... fileNetUrls) {
                HLog.d("SendNoteTask", "onSuccess: fileNetUrl = " + fileNetUrl);
                // An empty returned URL is handled the same way as a failed upload.
                if (!TextUtils.isEmpty(fileNetUrl)) {
                    // The three uploads can finish on different threads, so the field write
                    // happens under the class lock. checkToSaveSendData runs after the lock is
                    // released.
                    synchronized (SendNoteTask.class) {
                        switch (type) {
                            case 0://上传的是底图
                                sendDataCheck.botBitmapUrl = fileNetUrl;
                                break;
                            case 1://上传的是渲染图
                                sendDataCheck.renderBitmapUrl = fileNetUrl;
                                break;
                            case 2://上传的是笔迹
                                sendDataCheck.paintUrl = fileNetUrl;
                                break;
                            default:
                                break;
                        }
                    }
                    checkToSaveSendData(sendDataCheck, userId, classroomId, userName, width, height, isAnonymity);
                } else {
                    if (mNoteSendListener != null) {
                        mNoteSendListener.onSendNote(false, null, "文件上传失败");
                    }
                }
            }

            @Override
            public void onFailed(String reqFlag, int errorCode, String errorStr) {
                HLog.e("SendNoteTask", "onFailed: reqFlag = " + reqFlag + " errorCode = " + errorCode + " errorStr = " + errorStr);
                if (mNoteSendListener != null) {
                    mNoteSendListener.onSendNote(false, null, "文件上传失败");
                }
            }
        });
    }

    public static void checkToSaveSendData(SendDataCheck sendDataCheck, long userId, String classroomId,
                                           String userName, int width, int height, boolean isAnonymity) {
    }

    /**
     * Holds the three uploaded URLs of one send; each URL field stays null until its upload
     * succeeds. isSendPaint starts true and is overwritten with the result of the stroke-file
     * write.
     */
    public static class SendDataCheck {
        public String botBitmapUrl;
        public String renderBitmapUrl;
        public String paintUrl;
        public boolean isSendPaint = true;
    }

    public interface OnSendNoteListener {
        void onSendNote(boolean isSuccess, JSONObject info, String errorMsg);
    }

}
