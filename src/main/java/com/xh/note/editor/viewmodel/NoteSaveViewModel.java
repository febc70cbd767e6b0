/*
 * Keeps one shared, in-memory state for the open notebook and coordinates its local storage, cloud
 * sync and UI events. That state is the page list, the ids, a sync baseline and the dirty flags.
 * `init` sets the ids and creates the sync tasks, and `checkToStart` must run next: it preloads
 * pages through `NoteDataModel`, then runs the entry sync. The entry sync queries or creates the
 * notebook by `classroomId`, or runs a check against `noteId`, and ends in a single entry
 * callback. Page edits change `NoteDataModel`, raise the dirty flags and notify the helper
 * listener lists. `syncNoteInternal` compares pages with `compareNoteList` to choose uploads, and
 * network results are posted through `Utils.sHandler` before they touch state.
 */
package com.xh.note.editor.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.convert.ConvertWebpTools;
import com.xh.common.dialog.CommonDialogHelper;
import com.xh.common.fileconfig.CommonConfig;
import com.xh.common.http.BaseRequestCallBack;
import com.xh.common.log.HLog;
import com.xh.common.util.BitmapUtil;
import com.xh.common.util.FileSizeUtil;
import com.xh.common.util.FileUtil;
import com.xh.common.util.JSONUtil;
import com.xh.common.util.TextUtil;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.Utils;
import com.xh.note.editor.data.NoteDataModel;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteDetailInfoResBean;
import com.xh.note.editor.data.bean.NoteImgBean;
import com.xh.note.editor.data.utils.ParseNoteUtil;
import com.xh.note.editor.utils.ListUtil;
import com.xh.note.editor.viewmodel.config.NoteConfig;
import com.xh.note.editor.viewmodel.listener.OnCheckSyncHelper;
import com.xh.note.editor.viewmodel.listener.OnDoDeleteNoteActionHelper;
import com.xh.note.editor.viewmodel.listener.OnImgPaintHelper;
import com.xh.note.editor.viewmodel.listener.OnNodeDeleteHelper;
import com.xh.note.editor.viewmodel.listener.OnNoteDataHelper;
import com.xh.note.editor.viewmodel.listener.OnNoteSendHelper;
import com.xh.note.editor.viewmodel.listener.OnNoteSyncHelper;
import com.xh.note.editor.viewmodel.network.NoteNetWork;
import com.xh.note.editor.viewmodel.task.CheckSyncTask;
import com.xh.note.editor.viewmodel.task.DeleteNoteTask;
import com.xh.note.editor.viewmodel.task.LocalNoteTask;
import com.xh.note.editor.viewmodel.task.SendNoteTask;
import com.xh.note.editor.viewmodel.task.SyncNoteTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 数据存储器
 *
 */
public class NoteSaveViewModel {
    private static final String TAG = "NoteSaveViewModel";
    /**
     * Marked `volatile` so the double-checked locking in `getInstance` never hands another thread
     * a reference to a half-built object.
     */
    private static volatile NoteSaveViewModel instance;
    private CheckSyncTask mCheckSyncTask;
    private SyncNoteTask mSyncNoteTask;
    /**
     * `waitNoteImgBean`, `waitStrokes` and `waitThumbPath` hold the arguments of an `addNewNote`
     * call that arrived while the notebook had no pages. `doNoteSyncListener` replays them after
     * the next sync reports.
     */
    private NoteImgBean waitNoteImgBean;
    private String waitStrokes;
    private String waitThumbPath;
    private String noteTitle;           // 笔记标题
    private boolean isNoteTitleChanged; // 标记标题是否有未同步的修改
    /**
     * Both flags are OR'ed into the change flag passed to `startSync`. They are cleared only on a
     * successful sync result, so after a failure the next sync still reports the change.
     */
    private boolean isNoteMetaChanged;  // 标记笔记数据目前有未同步的变化
    /**
     * Current page index. `init` restores it from `NoteConfig`, `switchPageIndex` saves it, and
     * `notifyNoteDataChanged` clamps it to the list bounds.
     */
    private int nowIndex;

    /**
     * Pending entry callback. It is attached only after the preload finishes, and
     * `completeCheckToStart` fires it at most once and then sets it to null.
     */
    private OnCheckToStartListener mCheckToStartListener;
    /**
     * Page list taken from `NoteDataModel` after the preload. A successful sync result replaces
     * it, and it is null after `init` and `clearAll`.
     */
    private List<NoteBean> mNoteBeanList; // 列表容器
    /**
     * Server-side baseline built by `genCompareNoteList` after a successful check or sync. While
     * it is null or empty, the next sync has to run `checkSync` first.
     */
    private List<NoteBean> compareNoteList;
    /**
     * Only stored and returned here; the default is 0.
     */
    private int bizType = 0;
    // 当次插入“背景图片”时选择的第三方快照本地路径
    private String insertImageLocalPath;

    private long noteId; // 笔记本ID
    private long folderId; // 文件夹ID
    private String classroomId; // 笔记本课堂编码（笔记本编号）
    private String userName;
    private long userId;
    // ========== 分页预览 ==========
    private List<NoteBean> mPreviewNoteBeanList;
    private OnCheckSyncHelper mOnCheckSync = new OnCheckSyncHelper();
    private OnImgPaintHelper mOnImgPaint = new OnImgPaintHelper();
    private OnNoteDataHelper mOnNoteData = new OnNoteDataHelper();
    private OnNoteSendHelper mOnNoteSend = new OnNoteSendHelper();
    private OnNoteSyncHelper mOnNoteSync = new OnNoteSyncHelper();
    private OnDoDeleteNoteActionHelper onDoDeleteNoteActionHelper = new OnDoDeleteNoteActionHelper();
    /**
     * Fallback page count that `getNoteNumber` uses when the local list is null or empty.
     */
    private int noteNetSize;
    /**
     * Single-thread executor handed to `LocalNoteTask`, so the tasks submitted to it run one at a
     * time in submission order.
     */
    private Executor singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays -1 until `updateInfo` records a page's update time.
     */
    private long lastUpdateTime = -1;
    private OnNodeDeleteHelper mNodeDeleteHelper = new OnNodeDeleteHelper();

    // 双重检查锁单例模式
    public static NoteSaveViewModel getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (NoteSaveViewModel.class) {
                if (null == instance) {
                    instance = new NoteSaveViewModel();
                }
            }
        }
        return instance;
    }

    private NoteSaveViewModel() {
    }

    /**
     * Must run before `checkToStart` and the sync methods, because it creates both tasks and
     * points `NoteDataModel` at this user and notebook. `NoteConfig` is set up with the
     * `classroomId` before the page index and base path are read from it.
     */
    public void init(Context context, String classroomId, long noteId, long folderId) {
        userId = CommonConfig.INSTANCE.getUserId(); //指定userId
        userName = "";
        this.classroomId = classroomId;
        this.noteId = noteId;
        this.folderId = folderId;
        mSyncNoteTask = new SyncNoteTask();
        mCheckSyncTask = new CheckSyncTask();
        NoteConfig.init(this.classroomId);
        nowIndex = NoteConfig.getRecoveryPageIndex(userId, this.classroomId);
        NoteDataModel.getInstance().init(context, userId, this.classroomId, NoteConfig.getLocalFileBasePath());
        // Drops the previous notebook's pages. Until the preload in `checkToStart` assigns a new
        // list, `getNoteNumber` falls back to `noteNetSize`.
        mNoteBeanList = null;
        mPreviewNoteBeanList = null;
        HLog.d(TAG, "笔记本init");
        // 重置为非预览模式
        setPreviewHistoryMode(false);
        HLog.d(TAG, "init: classroomId: " + this.classroomId);
    }

    /**
     * 进入笔记本时加载数据
     *
     * @param checkToStartListener 加载成功后回调
     */
    public void checkToStart(OnCheckToStartListener checkToStartListener) {
        // Cleared first, so an entry completion that arrives while the preload runs finds no
        // listener. The new listener is attached only once the page list is loaded.
        mCheckToStartListener = null;
        NoteDataModel.getInstance().preloadNoteBeanList(() -> {
            mNoteBeanList = NoteDataModel.getInstance().getNoteBeanList();
            CommonDialogHelper.getInstance().showProgress(false);
            // 同步笔记数据
            mCheckToStartListener = checkToStartListener;
            //  同步笔记onEnter
            syncNoteOnEnter();
        });
    }

    /***
     * 保存一页笔记UP更新笔记数据本地文件
     * @param strokes
     * @param noteBean
     */
    public void saveNoteActionUp(String strokes, NoteBean noteBean) {
        // Writes the stroke string to the page's paint file on the single executor. Unlike
        // `saveInkNoteActionUp`, it does not update the page's content flags or raise the
        // need-save signal.
        LocalNoteTask.savePaintToFile(noteBean, strokes, NoteConfig.getPaintPath(noteBean.getUniqueTag()), singleExecutor);
    }

    /**
     * 保存笔迹
     *
     * @param strokes
     * @param noteBean
     */
    public void saveInkNoteActionUp(byte[] strokes, NoteBean noteBean, LocalNoteTask.OnLocalSaveListener listener) {
        // Without a bean or a `uniqueTag` no paint path can be built, so the listener gets failure
        // with a null message right away and nothing is queued.
        if (noteBean == null || TextUtils.isEmpty(noteBean.getUniqueTag())) {
            if (listener != null) {
                listener.onComplete(false, null);
            }
            return;
        }
        LocalNoteTask.saveInkPaintToFile(noteBean, strokes, NoteConfig.getPaintPath(noteBean.getUniqueTag()), singleExecutor,
                (isSuccess, msg) -> {
                    if (isSuccess) {
                        // A page has content when it has non-empty strokes or at least one image.
                        // For example, a zero-length array with one image gives true; no strokes
                        // and no images gives false, and `canSend` then becomes false too.
                        boolean hasPaint = strokes != null && strokes.length > 0;
                        boolean hasImage = noteBean.getNoteImgBeanList() != null && !noteBean.getNoteImgBeanList().isEmpty();
                        noteBean.setHaveContent(hasPaint || hasImage);
                        noteBean.setCanSend(noteBean.isHaveContent());
                        
                        // 标记笔记需要保存
                        mOnNoteSync.doNoteNeedSaveListener(true);
                    }
                    if (listener != null) {
                        listener.onComplete(isSuccess, msg);
                    }
                });
    }
    
    /**
     * 新增笔记（支持初始图片）
     *
     * @param strokes
     * @param notoImgBean
     * @param thumbnailPath
     * @return
     */
    public boolean addNewNote(String strokes, NoteImgBean notoImgBean, String thumbnailPath, boolean isForce) {
        // Returns false only at the page limit. With an empty notebook and `isForce` false, it
        // creates nothing: it stashes the arguments, starts a sync and returns true.
        if (canAddNewNote()) {
            int noteSize = 0;
            if (mNoteBeanList != null) {
                noteSize = mNoteBeanList.size();
            }
            // Example: on first entry the list is empty, so the sync runs first.
            // `doNoteSyncListener` then calls back with `isForce` true, and `noteSize` is taken
            // from the list as it stands after that sync.
            if (!isForce && noteSize == 0) {
                waitStrokes = strokes;
                waitNoteImgBean = notoImgBean;
                waitThumbPath = thumbnailPath;
                syncNote();
                return true;
            }
            // The index equals the current size, so the page goes last: with 3 pages it lands at
            // index 3.
            NoteBean newNoteBean = NoteDataModel.getInstance().addNewNote(noteSize);// 放到列表最后一页
            newNoteBean.setUpdateTime(System.currentTimeMillis());
            // Saves the notebook-level update time that `getUpdateTime` later reads for notebook
            // creation.
            NoteConfig.setNoteUpdateTime(userId, this.classroomId,
                    System.currentTimeMillis());
            if (!TextUtils.isEmpty(strokes)) {
                LocalNoteTask.savePaintToFile(newNoteBean, strokes, NoteConfig.getPaintPath(newNoteBean.getUniqueTag()), singleExecutor);
            }
            if (notoImgBean != null) {
                // The image bean is rebound to the new page's user, code, sort index and
                // `uniqueTag`, and it is made non-editable.
                notoImgBean.setUserId(newNoteBean.getUserId());
                notoImgBean.setClassroomId(newNoteBean.getNoteCode());
                notoImgBean.setIndex(newNoteBean.getNoteSort());
                notoImgBean.setUniqueTag(newNoteBean.getUniqueTag());
                notoImgBean.setCanEdit(false);
                notoImgBean.setUniqueTag(newNoteBean.getUniqueTag());
                List<NoteImgBean> list = new ArrayList<>();
                newNoteBean.setNoteImgBeanList(list);
                // The position is read before the add, so the first image in the fresh list gets
                // position 0.
                notoImgBean.setPosition(list.size()); // 设置插图位置
                list.add(notoImgBean);
                // 更新/增加插图信息
                NoteSaveViewModel.getInstance().updateImgInfo(newNoteBean, notoImgBean);
            }
            // 设置缩略图
            newNoteBean.setThumbPath(thumbnailPath);
            // 插入或更新条笔记本数据
            NoteDataModel.getInstance().insertOrUpdate(newNoteBean);
            // 回调更新UI
            mOnNoteData.doNoteDataListener(mNoteBeanList, noteSize);
            checkNumberChanged();
            // 标记已改变
            markNoteDirty();
            // Starts a normal sync so the new page is uploaded.
            syncNote();
        } else {
            ToastUtils.showShort("笔记页数达到上限");
            return false;
        }
        return true;
    }

    /**
     * 新增笔记（无初始图片的空白笔记）
     */
    public void addNewNote(int addPosition) {
        // Inserts a blank page at `addPosition`. Unlike the other overload, it sets no update time
        // and starts no sync; it only notifies listeners and marks the notebook dirty.
        if (canAddNewNote()) {
            NoteBean newNoteBean;
            newNoteBean = NoteDataModel.getInstance().addNewNote(addPosition);
            NoteDataModel.getInstance().insertOrUpdate(newNoteBean);
            mOnNoteData.doNoteDataListener(mNoteBeanList, addPosition);
            checkNumberChanged();
            // 标记已改变
            markNoteDirty();
        } else {
            ToastUtils.showShort("笔记页数达到上限");
        }
    }

    /**
     * 获取最终同步到云端的用户笔记列表
     *
     * @return
     */
    public List<NoteBean> getNoteBeanList() {
        // Returns the live field, which is null before the preload completes and after `clearAll`.
        return mNoteBeanList;
    }

    public List<NoteBean> getPreviewNoteBeanList() {
        // The preview list is set only to null in this class, so after `init` or `clearAll` this
        // returns the main list.
        return mPreviewNoteBeanList == null ? mNoteBeanList : mPreviewNoteBeanList;
    }

    /**
     * 切换页码
     *
     * @param nowIndex
     */
    public void switchPageIndex(int nowIndex) {
        // Saved so that the next `init` for this user and notebook restores the same page.
        this.nowIndex = nowIndex;
        NoteConfig.setRecoveryPageIndex(userId, classroomId, this.nowIndex);
    }

    // Editor 侧：页面有新内容时，触发数据回调
    public void notifyNoteDataChanged(int currentIndex) {
        // With no pages, listeners are not called and `nowIndex` keeps its value.
        if (mNoteBeanList == null || mNoteBeanList.isEmpty()) return;
        // Clamps into the range 0 to size-1: with 5 pages, 7 becomes 4 and -2 becomes 0.
        nowIndex = Math.max(0, Math.min(currentIndex, mNoteBeanList.size() - 1));
        mOnNoteData.doNoteDataListener(mNoteBeanList, nowIndex);
        markNoteDirty();
    }

    public void enterNote() {
    }

    public int getIndex() {
        return nowIndex;
    }

    /**
     * 进入笔记后同步
     */
    public void syncNoteOnEnter() {
        HLog.d(TAG, "syncNoteOnEnter: ");
        // 没有noteId表达没有数据
        if (noteId == 0) {
            // Without a `noteId`, the notebook is looked up by `classroomId`, which may find it,
            // create it or let entry continue. With no `classroomId`, entry is reported as a
            // success right away.
            if (!TextUtils.isEmpty(classroomId)) {
                // 通过classroomId查询笔记本是否存在，走创建兜底流程
                queryNoteByCodeOnEnter();
            } else {
                // 没有classroomId，直接回调成功
                Utils.sHandler.post(() -> {
                    // Checked again inside the posted runnable, because the listener may have been
                    // consumed or cleared by `clearAll` before the runnable runs.
                    if (mCheckToStartListener != null) {
                        CommonDialogHelper.getInstance().hideProgress();
                        mCheckToStartListener.onResult(true, "成功");
                        mCheckToStartListener = null;
                    }
                });
            }
            return; // 此分支不需要check流程
        }
        // 增量同步远端数据
        checkSyncOnEnter();
    }

    // Enter路径：查询结果存在noteId时，走增量同步流程
    private void checkSyncOnEnter() {
        // Runs only when the task exists and a positive `noteId` is known, for example after
        // `queryNoteByCodeOnEnter` has filled it in.
        if (mCheckSyncTask != null && noteId > 0) {
            mCheckSyncTask.checkSync(userId, noteId, mNoteBeanList, (isSuccess, msg, noteBeanList, needUploadList, needDownloadLists) -> {
                HLog.d(TAG, "syncNoteOnEnter: isSuccess = " + isSuccess + " msg = " + msg);
                if (isSuccess) {
                    // With nothing to download, `syncNoteInternal` will not run on this path. The
                    // returned list is therefore taken as the baseline here.
                    if (needDownloadLists == null || needDownloadLists.size() == 0) {
                        Log.d(PARENT_TAG, "syncNoteOnEnter: 首次获取数据成功，不需要再比较远端数据");
                        compareNoteList = ParseNoteUtil.genCompareNoteList(noteBeanList);
                        HLog.d(TAG, "syncNoteOnEnter: compareNoteList: " + compareNoteList.size());
                    }
                }
                if (isSuccess && (needDownloadLists != null && needDownloadLists.size() > 0)) {
                    HLog.d(TAG, "syncNoteOnEnter: 直接同步needDownloadLists  " + needDownloadLists.size());
                    // `needRefreshNow` is true, so the sync result refreshes the data listeners
                    // and completes the entry callback.
                    syncNoteInternal(NoteSyncType.ENTER, noteBeanList, needUploadList, needDownloadLists, true);
                }
                if (isSuccess && (needUploadList != null) && (!needUploadList.isEmpty())) {
                    for (NoteBean noteBean : needUploadList) {
                        // Paint counts as local when the content is not an http URL and the paint
                        // path is set and is not the literal text "null". For example, content
                        // "http…" means already uploaded, while empty content with a real path
                        // means local.
                        boolean isNetPaint = !TextUtils.isEmpty(noteBean.getContent()) && noteBean.getContent().startsWith("http");
                        boolean isLocalPaint = !TextUtils.isEmpty(noteBean.getPaintPath()) && !TextUtils.equals(noteBean.getPaintPath(), "null");
                        boolean hasLocalPaint = !isNetPaint && isLocalPaint;
                        boolean hasLocalImg = false;
                        if (noteBean.getNoteImgBeanList() != null && !noteBean.getNoteImgBeanList().isEmpty()) {
                            for (NoteImgBean noteImgBean : noteBean.getNoteImgBeanList()) {
                                // An image counts as local when its URL is empty or does not start
                                // with "http".
                                if (!(!TextUtils.isEmpty(noteImgBean.getImgUrl()) && noteImgBean.getImgUrl().startsWith("http"))) {
                                    hasLocalImg = true;
                                    break;
                                }
                            }
                        }
                        if (hasLocalPaint || hasLocalImg) {
                            // 存在未上传的本地笔迹或插图，标记需要保存
                            mOnNoteSync.doNoteNeedSaveListener(true);
                            // One local page is enough to raise the need-save signal once, so the
                            // scan stops there.
                            break;
                        }
                    }
                }
                // Exactly one of two routes completes entry. When downloads run, the sync result
                // completes it; otherwise it completes here, with false on a failed check.
                if (!isSuccess || (needDownloadLists == null || needDownloadLists.size() <= 0)) {
                    // 未走下载同步流程时，直接完成首次进入预处理
                    Utils.sHandler.post(() -> completeCheckToStart(isSuccess, msg));
                }
            });
        }
    }

    // Enter路径：按classroomId查询笔记本，决定后续是否创建
    private void queryNoteByCodeOnEnter() {
        HLog.d(TAG, "queryNoteByCodeOnEnter: classroomId = " + classroomId);
        NoteNetWork.INSTANCE.selectNotesListByCode(
                userId,
                classroomId,
                new BaseRequestCallBack<NoteDetailInfoResBean>() {
                    @Override
                    public void successCallBack(NoteDetailInfoResBean response) {
                        Utils.sHandler.post(() -> {
                            // Example: code 200 with `noteId` 12 stores 12 and continues with the
                            // check sync. A code of 200 with a missing or non-positive `noteId`
                            // falls through to the generic branch below.
                            if (response.getCode() == 200 && response.getData() != null && response.getData().getNoteId() != null && response.getData().getNoteId() > 0) {
                                // 笔记本已存在，拿到noteId后继续增量同步
                                noteId = response.getData().getNoteId();
                                HLog.d(TAG, "queryNoteByCodeOnEnter: 服务端已存在笔记 noteId = " + noteId);
                                checkSyncOnEnter();
                                return;
                            }
                            if (response.getCode() == 100400) {
                                // 100400表示笔记本不存在，走创建兜底
                                HLog.d(TAG, "queryNoteByCodeOnEnter: 笔记不存在，走创建兜底吧");
                                createNoteOnEnter();
                                return;
                            }
                            // 其他业务失败统一按成功回调短路放行
                            HLog.d(TAG, "queryNoteByCodeOnEnter: 111查询失败 code = " + response.getCode() + " msg = " + response.getMsg());
                            // Any other code completes entry as a success without syncing, so
                            // entry can continue.
                            completeCheckToStart(true, "成功");
                        });
                    }

                    @Override
                    public void failedCallBack(int code, String msg) {
                        // 网络失败按成功回调短路放行，保证后续流程可继续
                        HLog.e(TAG, "queryNoteByCodeOnEnter: failedCallBack code = " + code + " msg = " + msg);
                        // A network failure is also posted as an entry success.
                        Utils.sHandler.post(() -> completeCheckToStart(true, "成功"));
                    }
                }
        );
    }

    // Enter路径：笔记不存在时创建一条笔记本，并在onSuccess提取noteId
    private void createNoteOnEnter() {
        HLog.d(TAG, "createNoteOnEnter: classroomId = " + classroomId);
        // Sends the loaded pages, or an empty list when the preload produced none, as the content
        // of the new notebook.
        List<NoteBean> createNoteList = mNoteBeanList;
        if (createNoteList == null) {
            createNoteList = new ArrayList<>();
        }
        NoteNetWork.INSTANCE.syncNote(folderId,
                null,
                classroomId,
                createNoteList,
                getUpdateTime(),
                new BaseRequestCallBack<String>() {
                    @Override
                    public void successCallBack(String response) {
                        Utils.sHandler.post(() -> {
                            try {
                                JSONObject root = new JSONObject(response);
                                int code = JSONUtil.getInt(root, "code");
                                if (code == 200) {
                                    // 从data节点提取noteId
                                    JSONObject dataObj = JSONUtil.getJSONObject(root, "data");
                                    // A missing data node or `noteId` gives 0, which leaves
                                    // `noteId` at 0, so later syncs skip the check path.
                                    long createdNoteId = dataObj != null ? JSONUtil.getLong(dataObj, "noteId", 0L) : 0L;
                                    if (createdNoteId > 0) {
                                        noteId = createdNoteId;
                                        HLog.d(TAG, "createNoteOnEnter: 创建笔记成功 noteId = " + noteId);
                                    } else {
                                        // 创建成功但未返回noteId，记录告警
                                        HLog.w(TAG, "createNoteOnEnter: 创建成功但返回体未携带 noteId");
                                    }
                                } else {
                                    // 创建失败不阻断流程
                                    String errMsg = JSONUtil.getString(root, "msg");
                                    HLog.w(TAG, "createNoteOnEnter: 创建失败 code = " + code + " msg = " + errMsg);
                                }
                            } catch (JSONException e) {
                                // 解析失败不阻断流程
                                HLog.e(TAG, "createNoteOnEnter: 解析失败 " + e.getMessage());
                            }
                            // Reached after success, an error code or a parse error alike, so
                            // entry always completes on this path.
                            completeCheckToStart(true, "成功");
                        });
                    }

                    @Override
                    public void failedCallBack(int code, String msg) {
                        // 创建失败不阻断流程
                        HLog.e(TAG, "createNoteOnEnter: failedCallBack code = " + code + " msg = " + msg);
                        Utils.sHandler.post(() -> completeCheckToStart(true, "成功"));
                    }
                });
    }

    // Enter路径：统一收口，安全回调并清空
    private void completeCheckToStart(boolean isSuccess, String msg) {
        // Makes completion one-shot: after the first call clears the listener, later calls from
        // other routes return here.
        if (mCheckToStartListener == null) {
            return;
        }
        CommonDialogHelper.getInstance().hideProgress();
        mCheckToStartListener.onResult(isSuccess, msg);
        mCheckToStartListener = null;
    }

    /**
     * 同步笔记
     */
    public void syncNote() {
        // The type is only passed through to the sync listeners.
        syncNoteInternal(NoteSyncType.NORMAL);
    }

    /**
     * 退出时同步笔记
     */
    public void syncNoteOnExit() {
        syncNoteInternal(NoteSyncType.EXIT);
    }

    /**
     * 内部同步（基于 compareNoteList 比较决定是否上传）
     */
    private void syncNoteInternal(NoteSyncType type) {
        HLog.d(TAG, "syncNoteInternal: type = " + type);
        // Three cases. With a baseline, uploads are chosen locally. With no baseline but a task, a
        // list and a `noteId`, a check runs first. Otherwise, every page is uploaded.
        if (compareNoteList != null && compareNoteList.size() != 0) {
            // 基于 compareNoteList 判断需要上传的笔记，直接上传，无需再次 checkSync
            if (mNoteBeanList != null) {
                HLog.d(TAG, "syncNoteInternal: compareNoteList: " + compareNoteList.size());
                List<NoteBean> needUploadList = new ArrayList<>();
                // A page is uploaded if it has no baseline match, if it is newer, or if its
                // content or thumbnail URL is empty. For example, local time 1000 against baseline
                // 900 is uploaded, while equal times with both fields set are skipped.
                for (NoteBean noteBean : mNoteBeanList) {
                    NoteBean noteBeanCompare = ParseNoteUtil.getSameNoteBean(noteBean, compareNoteList);
                    if (noteBeanCompare == null) {
                        // 本地新增的笔记，需要上传
                        needUploadList.add(noteBean);
                    } else if (noteBean.getUpdateTime() > noteBeanCompare.getUpdateTime()) {
                        // 本地有更新，需要上传
                        needUploadList.add(noteBean);
                    } else if (TextUtils.isEmpty(noteBean.getContent()) || TextUtils.isEmpty(noteBean.getThumbUrl())) {
                        // 本地没有上传过笔记，需要上传
                        needUploadList.add(noteBean);
                    }
                }
                // Passes no download list and no refresh, so this path neither pushes data
                // listeners nor completes the entry callback.
                syncNoteInternal(type, mNoteBeanList, needUploadList, null, false);
            }
            return;
        } else if (mCheckSyncTask != null && mNoteBeanList != null && noteId > 0) {
            // 如果compareNoteList为空，先check一次再同步
            mCheckSyncTask.checkSync(userId, noteId, mNoteBeanList, (isSuccess, msg, noteBeanList, needUploadList, needDownloadLists) -> {
                if (isSuccess) {
                    // The baseline is stored before the sync starts, so a later sync can diff
                    // locally even if this one is rejected.
                    this.compareNoteList = ParseNoteUtil.genCompareNoteList(noteBeanList);
                    syncNoteInternal(type, noteBeanList, needUploadList, needDownloadLists, true);
                } else {
                    // Failure goes to the sync listeners, which also replays any stashed
                    // `addNewNote` call.
                    doNoteSyncListener(type, false, msg);
                }
                HLog.d(TAG, "syncNoteInternal: isSuccess = " + isSuccess + " msg = " + msg);
            });
            return;
        }
        // 兜底：使用全量上传
        List<NoteBean> list = mNoteBeanList;
        // Fallback: the whole list is both the local list and the upload list.
        syncNoteInternal(type, list, list, null, false);
    }

    /**
     * 判断指定文件是否为空文件。
     *
     * @param absFilePath 文件绝对路径
     * @return 返回true表示为空文件，返回false表示不为空文件
     */
    private boolean isEmptyFile(String absFilePath) {
        // Any exception leaves the size at 0, so a missing or unreadable file counts as empty.
        long fileSize = 0L;
        try { // 避免获取不到报错
            fileSize = FileSizeUtil.getFileSize(absFilePath);
        } catch (Exception ignored) {
        }
        return fileSize == 0L;
    }

    /**
     * 同步笔记<br/>
     *
     * @param type              同步类型
     * @param noteBeanTempList  本地完整笔记列表
     * @param needUploadList    需要上传的列表
     * @param needDownloadLists 需要下载的列表
     */
    private void syncNoteInternal(NoteSyncType type, List<NoteBean> noteBeanTempList,
                                  List<NoteBean> needUploadList,
                                  List<NoteBean> needDownloadLists,
                                  final boolean needRefreshNow) {
        if (mSyncNoteTask != null) {
            // `startSync` returns false when it refuses the call; the rejection is handled below.
            // The change flag is true if either the title or the meta data changed.
            boolean result = mSyncNoteTask.startSync(noteBeanTempList,
                    needUploadList,
                    needDownloadLists,
                    isNoteTitleChanged || isNoteMetaChanged,
                    new SyncNoteTask.OnSyncNoteListener() {
                        @Override
                        public void onDownLoadSuccess(List<NoteBean> needDownloadList) {
                            // Downloaded pages go straight to the image and paint listeners.
                            mOnImgPaint.doImgPaintListener(needDownloadList);
                        }

                        @Override
                        public void onResult(boolean isSuccess, String msg, List<NoteBean> noteBeanList) {
                            Log.d(TAG, "syncNoteInternal onResult: noteBeanList.size: " + noteBeanList.size());
                            Utils.sHandler.post(() -> {
                                // On success, the returned list is saved, becomes both the page
                                // list and the new baseline, and clears both change flags. On
                                // failure, all of these stay as they were.
                                if (isSuccess) {
                                    // 更新本地数据
                                    NoteDataModel.getInstance().uploadNoteList(noteBeanList);
                                    mNoteBeanList = noteBeanList;
                                    compareNoteList = ParseNoteUtil.genCompareNoteList(noteBeanList);
                                    // 同步完成，清除改动标记
                                    isNoteTitleChanged = false;
                                    isNoteMetaChanged = false;
                                    // Only the entry and check paths ask for a refresh; a
                                    // local-diff sync does not push to the data listeners.
                                    if (needRefreshNow) {
                                        mOnNoteData.doNoteDataListener(mNoteBeanList, nowIndex);
                                        checkNumberChanged();
                                    }
                                }
                                // Runs after the data refresh, so the entry caller sees the synced
                                // list.
                                if (needRefreshNow && mCheckToStartListener != null) {
                                    // 首次预处理完成，回调
                                    completeCheckToStart(isSuccess, msg);
                                }
                                doNoteSyncListener(type, isSuccess, msg);
                                HLog.d(TAG, "syncNoteInternal: isSuccess1 = " + isSuccess + " msg1 = " + msg + " mNoteBeanList.size: " + mNoteBeanList.size());
                            });
                        }
                    });
            // On a rejection, a pending entry callback still completes as a success, while the
            // sync listeners receive a failure.
            if (!result) {
                // 说明上一轮没有结束，拒绝本次
                HLog.w(TAG, "syncNoteInternal: 上一轮同步未完成，拒绝本次同步 type = " + type);
                Utils.sHandler.post(() -> {
                    if (needRefreshNow && mCheckToStartListener != null) {
                        // 首次预处理完成，回调
                        completeCheckToStart(true, "成功");
                    }
                    doNoteSyncListener(type, false, "同步进行中，请稍后再试");
                });
            }
        }
    }


    /**
     * 保存一份临时笔记数据或快照
     *
     * @param bitmap
     * @return
     */
    public String saveTempBitmap(Bitmap bitmap) {
        // The file name is the current time in milliseconds. The path is returned without checking
        // the save result, and `clearAll` deletes the temp directory.
        String dir = NoteConfig.getTempDir();
        String fileName = System.currentTimeMillis() + ".jpg";
        String path = dir + File.separator + fileName;
        BitmapUtil.saveBitmapFile(bitmap, dir, fileName, 100);
        return path;
    }

    /**
     * 保存待发送图片
     */
    public String saveSendBitmap(Bitmap bitmap, String fileName) {
        // A null bitmap returns null and writes nothing.
        if (bitmap == null) return null;
        HLog.d(TAG, "saveSendBitmap: width = " + bitmap.getWidth() + " height = " + bitmap.getHeight());
        // log 保存图片
        String path = NoteConfig.getLocalFileBasePath() + File.separator + fileName;
        long temp = System.currentTimeMillis();
        // Saved at quality 50 under the local base path, in contrast to the quality 100 of
        // `saveTempBitmap`.
        BitmapUtil.saveBitmapFile(bitmap,
                NoteConfig.getLocalFileBasePath(),
                fileName, 50);
        HLog.d("PERFTAG", "转换webp时间:" + (System.currentTimeMillis() - temp) + "    filePath:" + path);
        return path;
    }

    /**
     * 将裁剪图片按位置转存为webp
     */
    public String renameCropName(NoteBean noteBean, String dstPath, int position) {
        // Decodes the cropped file and recompresses it at quality 100 into the page's image
        // directory. The file is named by position, so position 2 becomes "2.webp". The source
        // file is left in place.
        String saveDirectory = NoteConfig.getSaveImgDir(noteBean.getUniqueTag());
        String fileName = position + ".webp";
        String largeWebp = saveDirectory + File.separator + fileName;
        Bitmap bitmap = BitmapFactory.decodeFile(dstPath);
        ConvertWebpTools.getInstance().setConverListener(null).compress(bitmap, 100, largeWebp);
        return largeWebp;
    }

    /**
     * 获取笔记更新时间
     */
    public long getUpdateTime() {
        // 0 means no time has been stored, and the current time is used instead.
        long updateTime = NoteConfig.getNoteUpdateTime(userId, classroomId);
        if (updateTime == 0) {
            updateTime = System.currentTimeMillis();
        }
        return updateTime;
    }

    /**
     * 获取笔记本电子码
     *
     * @return
     */
    public String getNoteCode() {
        return classroomId;
    }

    /***
     * 获取课堂文件夹id
     * */
    public long getFolderId() {
        return folderId;
    }

    public long getNoteId() {
        return noteId;
    }

    public long getUserId() {
        return userId;
    }

    public void setNoteTitle(String title) {
        // `TextUtils.equals` treats two nulls as equal, so setting the same title again does not
        // raise the flag.
        if (!TextUtils.equals(this.noteTitle, title)) {
            this.noteTitle = title;
            isNoteTitleChanged = true;
        }
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getInsertImageLocalPath() {
        return insertImageLocalPath;
    }

    public void setInsertImageLocalPath(String insertImageLocalPath) {
        this.insertImageLocalPath = insertImageLocalPath;
    }

    /**
     * 获取笔记标题
     */
    public String getNoteTitle() {
        return noteTitle;
    }

    public boolean isNoteTitleChanged() {
        return isNoteTitleChanged;
    }

    /**
     * Clears only the title flag; pending meta changes are still sent with the next sync.
     */
    public void markNoteTitleSynced() {
        isNoteTitleChanged = false;
    }


    /**
     * Raises the meta flag for the next `startSync` and tells the need-save listeners.
     */
    private void markNoteDirty() {
        isNoteMetaChanged = true;
        mOnNoteSync.doNoteNeedSaveListener(true);
    }

    /**
     * Saves the image record and the page's time, then marks the notebook dirty.
     */
    public void updateImgInfo(NoteBean newNoteBean, NoteImgBean notoImgBean) {
        NoteDataModel.getInstance().updateImgInfo(notoImgBean);
        NoteDataModel.getInstance().updateTimeInfo(newNoteBean);
        markNoteDirty();
    }

    /**
     * 删除一页笔记（含笔迹文件和缩略图文件）
     *
     * @param isRealDel 是否真实删除
     * @return 删除结果
     */
    public boolean deleteNoteBean(int position, boolean isRealDel) {
        // If there is no bean at that position, the method returns false with no side effects.
        NoteBean noteBean = ListUtil.INSTANCE.getListObject(mNoteBeanList, position);
        if (noteBean != null) {
            // A page that exists on the server, with both ids non-zero, is deleted remotely first
            // and cleaned up in the callback. In that case the returned true only means the
            // request was started.
            if (noteId != 0 && noteBean.getNoteItemId() != 0) { // 线上笔记走原流程
                DeleteNoteTask.deleteNote(userId, noteId, noteBean, (isSuccess, msg) -> Utils.sHandler.post(() -> {
                    if (isSuccess) {
                        // A real delete removes the files and the local record. Otherwise the page
                        // is kept: its time is bumped, the baseline is rebuilt, the sync listeners
                        // get a success and the progress dialog is hidden.
                        if (isRealDel) {
                            String paintPath = noteBean.getPaintPath();
                            String thumbPath = noteBean.getThumbPath();
                            // 删除笔迹文件和缩略图文件
                            if (!TextUtils.isEmpty(paintPath)) {
                                FileUtil.deleteFile(paintPath);
                            }
                            if (!TextUtils.isEmpty(thumbPath)) {
                                FileUtil.deleteFile(thumbPath);
                            }
                            NoteDataModel.getInstance().deleteNoteBean(noteBean); // 本地数据删除
                            mOnNoteData.doNoteDataListener(mNoteBeanList, nowIndex); // 笔记数据变化时触发数据回调
                            // 标记已改变
                            markNoteDirty();
                        } else {
                            // 更新时间并保存
                            noteBean.setUpdateTime(System.currentTimeMillis());
                            NoteDataModel.getInstance().insertOrUpdate(noteBean);
                            NoteConfig.setNoteUpdateTime(userId, this.classroomId, System.currentTimeMillis());
                            // Rebuilt from the current list, so the next local diff in
                            // `syncNoteInternal` starts from this state.
                            compareNoteList = ParseNoteUtil.genCompareNoteList(mNoteBeanList);
                            doNoteSyncListener(NoteSyncType.NORMAL, true, msg);
                            CommonDialogHelper.getInstance().hideProgress();
                            // 标记已改变
                            markNoteDirty();
                        }
                    }

                    // For real deletes, the delete listeners are told the outcome even on failure.
                    if (isRealDel) {
                        doNodeDelete(isSuccess, msg, noteBean);
                        checkNumberChanged();
                    }
                }));
            } else { // 未上线本地直接删除
                // A page that never reached the server is removed at once, record first and then
                // files, and it is reported as deleted.
                HLog.d(TAG, "本地直接删除笔记 deleteNoteBean: noteBean: " + noteBean);
                NoteDataModel.getInstance().deleteNoteBean(noteBean); // 本地数据删除
                String paintPath = noteBean.getPaintPath();
                String thumbPath = noteBean.getThumbPath();
                // 删除笔迹文件和缩略图文件
                if (!TextUtils.isEmpty(paintPath)) {
                    FileUtil.deleteFile(paintPath);
                }
                if (!TextUtils.isEmpty(thumbPath)) {
                    FileUtil.deleteFile(thumbPath);
                }
                mOnNoteData.doNoteDataListener(mNoteBeanList, nowIndex); // 笔记数据变化时触发数据回调
                doNodeDelete(true, "删除成功", noteBean);
                checkNumberChanged();
                // 标记已改变
                markNoteDirty();
            }
            // True whenever a bean existed at the position, whether the deletion is local or still
            // pending on the server.
            return true;
        }
        return false;
    }

    /**
     * 复制一页笔记到目标位置
     * <p>
     * 规则：
     * - 将 sourceBean 的笔迹、缩略图、插图（含配置）复制到目标位置的新笔记页
     * - 控制：达到页数上限仅提示，不创建
     *
     * @param sourceBean 源笔记
     */
    public void copyNoteBean(NoteBean sourceBean, int targetIndex) {
        // The limit is checked before the null check, so at the limit a null source still shows
        // the toast.
        if (!canAddNewNote()) {
            ToastUtils.showShort("笔记页数达到上限");
            return;
        }
        if (sourceBean == null) return;
        Log.d(TAG, "复制一页笔记: sourceBean: " + sourceBean + " targetPosition: " + targetIndex);
        // 生成目标笔记
        NoteBean newNoteBean = NoteDataModel.getInstance().addNewNote(targetIndex);
        newNoteBean.setUpdateTime(System.currentTimeMillis());
        NoteConfig.setNoteUpdateTime(userId, classroomId, System.currentTimeMillis());

        // 复制笔迹文件
        String sourcePaintPath = sourceBean.getPaintPath();
        if (!TextUtils.isEmpty(sourcePaintPath)) {
            // Copied to a path keyed by the new `uniqueTag`, so the two pages never share a paint
            // file.
            String targetPaintPath = NoteConfig.getPaintPath(newNoteBean.getUniqueTag());
            FileUtil.copyFile(sourcePaintPath, targetPaintPath);
            newNoteBean.setPaintPath(targetPaintPath);
        }

        // 复制缩略图文件
        String sourceThumbPath = sourceBean.getThumbPath();
        if (!TextUtils.isEmpty(sourceThumbPath)) {
            String targetThumbPath = NoteConfig.getLocalFileBasePath()
                    + File.separator + NoteConfig.getUploadThumbImgName(newNoteBean.getUniqueTag());
            FileUtil.copyFile(sourceThumbPath, targetThumbPath);
            newNoteBean.setThumbPath(targetThumbPath);
        }
        // 缩略图URL保持原样
        newNoteBean.setThumbUrl(sourceBean.getThumbUrl());
        newNoteBean.setContent(null);

        // 复制插图（含 NoteImgBean 配置与图片文件）
        List<NoteImgBean> sourceImgList = sourceBean.getNoteImgBeanList();
        if (sourceImgList != null && !sourceImgList.isEmpty()) {
            List<NoteImgBean> newImgList = new ArrayList<>();
            for (NoteImgBean srcImg : sourceImgList) {
                NoteImgBean newImg = new NoteImgBean();
                // 基本标识与归属
                newImg.setUniqueTag(newNoteBean.getUniqueTag());
                newImg.setUserId(newNoteBean.getUserId());
                newImg.setClassroomId(newNoteBean.getNoteCode());
                newImg.setIndex(newNoteBean.getNoteSort());
                // The position is copied and names the image file, so position 1 becomes "1.webp"
                // in the new page's directory.
                newImg.setPosition(srcImg.getPosition());
                // 变换/尺寸
                newImg.setTransX(srcImg.getTransX());
                newImg.setTransY(srcImg.getTransY());
                newImg.setWidth(srcImg.getWidth());
                newImg.setHeight(srcImg.getHeight());
                newImg.setCanEdit(srcImg.isCanEdit());
                // URL
                newImg.setImgUrl(null);

                // 复制图片文件到新笔记目录
                String srcImgPath = srcImg.getImgPath();
                // If the source file is missing, the image record is still copied, but without an
                // `imgPath`.
                if (!TextUtils.isEmpty(srcImgPath) && new File(srcImgPath).exists()) {
                    String saveDir = NoteConfig.getSaveImgDir(newNoteBean.getUniqueTag());
                    FileUtil.initHideDirectory(saveDir);
                    // 以 position 命名 .webp
                    String fileName = srcImg.getPosition() + ".webp";
                    String dstPath = saveDir + File.separator + fileName;
                    FileUtil.copyFile(srcImgPath, dstPath);
                    newImg.setImgPath(dstPath);
                }

                newImgList.add(newImg);
                // 写入数据库配置
                NoteDataModel.getInstance().updateImgInfo(newImg);
            }
            newNoteBean.setNoteImgBeanList(newImgList);
        }

        // 写入目标页
        NoteDataModel.getInstance().insertOrUpdate(newNoteBean);
        mOnNoteData.doNoteDataListener(mNoteBeanList, targetIndex);
        checkNumberChanged();
        // 标记已改变
        markNoteDirty();
    }

    public void deleteImgInfo(NoteImgBean noteImgBean) {
        // Deletes the image file first, then the record, then marks the notebook dirty.
        String imgPath = noteImgBean.getImgPath();
        if (!TextUtil.isEmpty(imgPath)) {
            FileUtil.deleteFile(imgPath);
        }
        NoteDataModel.getInstance().deleteImgInfo(noteImgBean);
        markNoteDirty();
    }

    /**
     * 更新笔记数据信息
     *
     * @param noteBean 笔记类
     */
    public void updateInfo(NoteBean noteBean) {
        // Saves the page data and its time and remembers that time for `getLastUpdateTime`; it
        // does not mark the notebook dirty.
        NoteDataModel.getInstance().updateInfo(noteBean);
        NoteDataModel.getInstance().updateTimeInfo(noteBean);
        lastUpdateTime = noteBean.getUpdateTime();
    }

    /**
     * 获取笔记最后的更新时间
     *
     * @return
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 清理状态、任务、临时文件与监听
     */
    public void clearAll() {
        // Resets this singleton without destroying it, so `init` must run again before the next
        // notebook is used. All listener lists are emptied, so screens must register again.
        HLog.d(TAG, "笔记本clear");
        // 清理预览/分页相关状态
        setPreviewHistoryMode(false);
        mCheckToStartListener = null;
        mNoteBeanList = null;
        mPreviewNoteBeanList = null;
        compareNoteList = null;
        noteTitle = null;
        isNoteTitleChanged = false;
        isNoteMetaChanged = false;
        if (!TextUtils.isEmpty(insertImageLocalPath)) {
            File f = new File(insertImageLocalPath);
            // A failed delete is only logged, and the path is still cleared.
            if (f.exists() && !f.delete()) {
                HLog.e(TAG, "clearAll: 删除第三方快照失败 " + insertImageLocalPath);
            }
        }
        insertImageLocalPath = null;

        if (mCheckSyncTask != null) {
            mCheckSyncTask.clearAll();
        }
        if (mSyncNoteTask != null) {
            mSyncNoteTask.clearAll();
        }

        SendNoteTask.clearAll();
        NoteDataModel.getInstance().clearAll();
        FileUtil.deleteDirectoryFile(NoteConfig.getTempDir());

        mOnCheckSync.clearListenerList();
        mOnNoteSync.clearListenerList();
        mOnNoteData.clearListenerList();
        mOnNoteSend.clearListenerList();
        mOnImgPaint.clearListenerList();
        onDoDeleteNoteActionHelper.clearListenerList();
        mNodeDeleteHelper.clearListenerList();
    }

    /**
     * Public and mutable, but `canAddNewNote` never allows more than 20 pages.
     */
    public static int MAX_PAGE_NUMBER = 20;
    private static String PARENT_TAG = "PARENT_TAG";

    private void checkNumberChanged() {
    }

    public boolean canAddNewNote() {
        // Uses `getNoteNumber`, which falls back to `noteNetSize` when the list is empty.
        int size = getNoteNumber();
        // The effective cap is the smaller of `MAX_PAGE_NUMBER` and 20: with 30 the cap is 20
        // pages; with 10 it is 10.
        if (MAX_PAGE_NUMBER > 20) {
            if (size >= 20) return false;
        } else {
            if (size >= MAX_PAGE_NUMBER) return false;
        }
        return true;
    }

    // ========== 模块监听接口 ==========
    public void addOnCheckSyncListener(OnCheckSyncHelper.OnCheckSyncListener noteSyncListener) {
        mOnCheckSync.addOnCheckSyncListener(noteSyncListener);
    }

    public void removeOnCheckSyncListener(OnCheckSyncHelper.OnCheckSyncListener noteSyncListener) {
        mOnCheckSync.removeOnCheckSyncListener(noteSyncListener);
    }

    /**
     * Called for every sync outcome, including failures and rejections, so a stashed add is
     * replayed either way.
     */
    public void doNoteSyncListener(NoteSyncType type, boolean isSuccess, String msg) {
        mOnNoteSync.doNoteSyncListener(type, isSuccess, msg);
        // A stash that holds an image bean, strokes or a thumbnail path is replayed. The forced add
        // runs before the fields are cleared, and its own sync reports back later, by which time
        // they are null.
        if (waitNoteImgBean != null || waitStrokes != null || waitThumbPath != null) {
            addNewNote(waitStrokes, waitNoteImgBean, waitThumbPath, true);
            waitStrokes = null;
            waitNoteImgBean = null;
            waitThumbPath = null;
        }
    }

    public void addOnDoDeleteNoteActionListener(OnDoDeleteNoteActionHelper.OnDoDeleteNoteListener deleteNoteListener) {
        onDoDeleteNoteActionHelper.addOnDoDeleteNoteListener(deleteNoteListener);
    }

    public void removeOnDoDeleteNoteActionListener(OnDoDeleteNoteActionHelper.OnDoDeleteNoteListener deleteNoteListener) {
        onDoDeleteNoteActionHelper.removeOnDoDeleteNoteListener(deleteNoteListener);
    }

    /**
     * Only forwards the position to the delete-action listeners; nothing is deleted here.
     */
    public void doDeleteNoteAction(int position) {
        onDoDeleteNoteActionHelper.doNodeDelete(position);
    }

    public boolean isPreviewHistoryMode() {
        // 始终为false
        return false;
    }

    public void setPreviewHistoryMode(boolean previewHistoryMode) {
        // 仅打印日志，不改变任何状态
        HLog.d(TAG, "设置是否是预览模式previewHistoryMode： " + previewHistoryMode);
    }

    public void addOnNoteSyncListener(OnNoteSyncHelper.OnNoteSyncListener noteSyncListener) {
        mOnNoteSync.addNoteSyncListener(noteSyncListener);
    }

    public void removeOnNoteSyncListener(OnNoteSyncHelper.OnNoteSyncListener noteSyncListener) {
        mOnNoteSync.removeNoteSyncListener(noteSyncListener);
    }

    public void addOnNoteDataListener(OnNoteDataHelper.OnNoteDataListener noteDataListener) {
        mOnNoteData.addNoteDataListener(noteDataListener);
    }

    public void removeOnNoteDataListener(OnNoteDataHelper.OnNoteDataListener noteDataListener) {
        mOnNoteData.removeNoteDataListener(noteDataListener);
    }

    public void addOnNoteSendListener(OnNoteSendHelper.OnNoteSendListener noteSendListener) {
        mOnNoteSend.addNoteSendListener(noteSendListener);
    }

    public void removeOnNoteSendListener(OnNoteSendHelper.OnNoteSendListener noteSendListener) {
        mOnNoteSend.removeNoteSendListener(noteSendListener);
    }

    public void addOnImgPaintListener(OnImgPaintHelper.OnImgPaintListener imgPaintListener) {
        mOnImgPaint.addImgPaintListener(imgPaintListener);
    }

    public void removeOnImgPaintListener(OnImgPaintHelper.OnImgPaintListener imgPaintListener) {
        mOnImgPaint.removeImgPaintListener(imgPaintListener);
    }

    // ========== Getter ==========
    public int getNoteNumber() {
        // Example: 3 pages gives 3; a null or empty list with `noteSize` -1 gives 0.
        int result = 0;
        if (mNoteBeanList != null) {
            result = mNoteBeanList.size();
        }
        if (result == 0) {
            result = Math.max(0, noteNetSize);
        }
        return result;
    }

    /**
     * Forwards the delete outcome and the bean to the delete listeners.
     */
    public void doNodeDelete(boolean isSuccess, String msg, NoteBean noteBean) {
        mNodeDeleteHelper.doNodeDelete(isSuccess, msg, noteBean);
    }

    public void addNodeDeleteListener(OnNodeDeleteHelper.OnNodeDeleteListener nodeDeleteListener) {
        mNodeDeleteHelper.addNodeDeleteListener(nodeDeleteListener);
    }

    public void removeNodeDeleteListener(OnNodeDeleteHelper.OnNodeDeleteListener nodeDeleteListener) {
        mNodeDeleteHelper.removeNodeDeleteListener(nodeDeleteListener);
    }

    /**
     * Fired at most once per `checkToStart`. The query and create paths report true even after
     * network or parse failures.
     */
    public interface OnCheckToStartListener {
        /**
         * @param isSuccess 是否成功
         * @param msg       具体信息
         */
        void onResult(boolean isSuccess, String msg);
    }
}
