/*
 * A singleton that owns a Room database of notes and note images for one user and classroom, plus
 * an in-memory list of notes in which list position and sort value are kept in step. init opens
 * the database in the given directory and reopens a single-thread executor. clearAll marks the
 * model closed, drains that executor for up to two seconds, closes the database and nulls the
 * DAOs. Each DB method in this class queues its work through executeDbTask, so tasks run one at a
 * time in submission order and are dropped while closed. preloadNoteBeanList reads notes and
 * images on that thread, links images to their notes, caches the list and posts waiting callbacks
 * to Utils.sHandler.
 */
package com.xh.note.editor.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import com.xh.common.log.HLog;
import com.xh.common.util.Utils;
import com.xh.common.util.UuidUtil;
import com.xh.note.editor.data.bean.NoteBean;
import com.xh.note.editor.data.bean.NoteImgBean;
import com.xh.note.editor.database.DatabasePathContext;
import com.xh.note.editor.database.NoteDatabase;
import com.xh.note.editor.database.dao.NoteBeanDao;
import com.xh.note.editor.database.dao.NoteImgBeanDao;
import com.xh.note.editor.database.dao.NoteTimeDao;
import com.xh.note.editor.viewmodel.config.NoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NoteDataModel {

    private static final String TAG = "NoteDataModel";

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference before
     * construction has finished.
     */
    private static volatile NoteDataModel instance;

    /**
     * Set by init and nulled by clearAll; queued tasks copy these into locals and skip work on
     * null, because a task can run after clearAll has cleared them.
     */
    private NoteBeanDao mNoteBeanDao;
    private NoteImgBeanDao mNoteImgBeanDao;
    private NoteTimeDao mNoteTimeDao;
    private NoteDatabase mDatabase;

    /**
     * Cached notes. This is null until init's reset is followed by uploadNoteList,
     * preloadNoteBeanList or getNoteBeanList; addNewNote and deleteNoteBean treat list position i
     * as the note's sort value.
     */
    private List<NoteBean> mNoteBeanList;

    /**
     * userId and classroomId scope every query and bulk delete issued here; both are set by init.
     */
    private long userId;
    private String classroomId;

    /**
     * 单线程执行器，用于 DB 操作的串行化执行，保证 DB 操作的有序性。
     * <p>
     * 关闭时将 executor 置为 null，使用 executorLock 同步访问。
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * 同步保护锁，用于 singleExecutor 的初始化/关闭和 isClosed 的读写，保证 close/init 与 DB 任务的互斥。
     */
    private final Object executorLock = new Object();

    /**
     * 标记数据库是否已关闭，防止在关闭过程中提交新的 DB 任务。
     */
    private volatile boolean isClosed = true;

    /**
     * 预加载状态，多线程访问统一使用 mPreloadLock 进行同步。
     */
    private final Object mPreloadLock = new Object();
    /**
     * Preload state. Running means a load task is queued; complete means its result is cached; the
     * callbacks wait for the running task to finish.
     */
    private boolean mPreloadComplete;
    private boolean mPreloadRunning;
    private final List<Runnable> mPreloadCallbacks = new ArrayList<>();

    /**
     * 单例模式
     *
     * @return NoteDataModel instance
     */
    public static NoteDataModel getInstance() {
        if (instance == null) {
            synchronized (NoteDataModel.class) {
                if (instance == null) {
                    instance = new NoteDataModel();
                }
            }
        }
        return instance;
    }

    /**
     * 私有化构造函数，防止直接实例化
     */
    private NoteDataModel() {
    }

    /**
     * 初始化信息查询
     *
     * @param context  Context
     * @param uid      uid
     * @param userCode userCode
     * @param dir      dir
     */
    public void init(Context context, long uid, String userCode, String dir) {
        // Drops the cached list of any previous user so the first read reloads for the new uid and
        // classroom.
        mNoteBeanList = null;
        userId = uid;
        classroomId = userCode;
        
        // 重置预加载状态
        synchronized (mPreloadLock) {
            mPreloadComplete = false;
            mPreloadRunning = false;
            mPreloadCallbacks.clear();
        }

        // Reopens the executor that clearAll shut down and sets isClosed back to false; without
        // this, executeDbTask would reject every task after a clearAll.
        synchronized (executorLock) {
            isClosed = false;
            if (singleExecutor == null || singleExecutor.isShutdown()) {
                singleExecutor = Executors.newSingleThreadExecutor();
            }
        }

        String dbFile = dir + File.separator + "ai_note.db";
        File file = new File(dbFile);

        // Room is given only the file name, with the database file passed through
        // DatabasePathContext. When a version change has no migration path other than
        // MIGRATION_2_3, Room drops and recreates the tables and the stored notes are lost.
        mDatabase = Room.databaseBuilder(
                        new DatabasePathContext(context.getApplicationContext(), file),
                        NoteDatabase.class, file.getName())
                .allowMainThreadQueries()
                .addMigrations(NoteDatabase.MIGRATION_2_3)
                .fallbackToDestructiveMigration(true)
                .build();
        mNoteBeanDao = mDatabase.noteBeanDao();
        mNoteImgBeanDao = mDatabase.noteImgBeanDao();
        mNoteTimeDao = mDatabase.noteTimeDao();
    }

    public void clearAll() {
        ExecutorService executorToShutdown;
        // The closed flag is set and the executor detached inside the lock, so no executeDbTask
        // call can queue work onto an executor that is being shut down.
        synchronized (executorLock) {
            isClosed = true;
            executorToShutdown = singleExecutor;
            singleExecutor = null;
        }
        if (executorToShutdown != null && !executorToShutdown.isShutdown()) {
            executorToShutdown.shutdown();
            try {
                // Queued tasks get up to 2 seconds to finish before the database is closed below.
                // On timeout, shutdownNow interrupts the running task and discards the queued
                // ones.
                if (!executorToShutdown.awaitTermination(2, TimeUnit.SECONDS)) {
                    HLog.w(TAG, "clearAll: DB executor timeout, force shutdown");
                    executorToShutdown.shutdownNow();
                }
            } catch (InterruptedException e) {
                HLog.w(TAG, "clearAll: awaitTermination interrupted");
                executorToShutdown.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so the caller's
                // thread still sees the interrupt.
                Thread.currentThread().interrupt();
            }
        }
        mNoteBeanList = null;

        // 清除预加载状态
        synchronized (mPreloadLock) {
            mPreloadComplete = false;
            mPreloadRunning = false;
            mPreloadCallbacks.clear();
        }

        // Closed only after the executor has drained or been stopped, so no queued task normally
        // uses a closed database.
        if (mDatabase != null) {
            mDatabase.close();
        }
        mDatabase = null;
        mNoteBeanDao = null;
        mNoteImgBeanDao = null;
        mNoteTimeDao = null;
    }

    /**
     * 获取 NoteTimeDao 实例
     * @return mNoteTimeDao
     */
    public NoteTimeDao getNoteTimeDao() {
        // Returns null before init and after clearAll; calls made on it bypass the single-thread
        // queue.
        return mNoteTimeDao;
    }

    /**
     * 安全地提交 DB 任务到单线程池的通用工具：在提交前使用 executorLock 同步检查 isClosed,
     * 避免与关闭/初始化并发问题并防止关闭后被拒绝的异步调用抛异常。
     */
    private boolean executeDbTask(Runnable r) {
        synchronized (executorLock) {
            if (!isClosed && singleExecutor != null && !singleExecutor.isShutdown()) {
                singleExecutor.execute(r);
                return true;
            } else {
                HLog.w(TAG, "Database already closed, skip DB task");
                return false;
            }
        }
    }

    /**
     * 插入或更新文本笔记信息
     * 提交到 singleExecutor 执行器
     *
     * @param noteBean NoteBean
     */
    public void insertOrUpdate(NoteBean noteBean) {
        executeDbTask(() -> {
            // The DAO is read when the task runs, not when it is queued, so a task that runs after
            // clearAll does nothing.
            NoteBeanDao dao = mNoteBeanDao;
            if (dao != null) {
                dao.insertOrUpdate(noteBean);
            }
        });
    }

    /**
     * 更新文本笔记索引
     * 提交到 singleExecutor 执行器
     *
     * @param noteBeanList noteBeanList
     */
    public void updateNoteIndex(List<NoteBean> noteBeanList) {
        executeDbTask(() -> {
            NoteBeanDao dao = mNoteBeanDao;
            if (dao != null) {
                dao.insertOrUpdateBatch(noteBeanList);
            }
        });
    }

    /**
     * 下载文本笔记列表并存入数据库然后进行缓存
     * 提交到 singleExecutor 执行器
     *
     * @param noteBeanList noteBeanList
     */
    public void uploadNoteList(List<NoteBean> noteBeanList) {
        // The cache is replaced on the caller's thread right away, so readers see the new list
        // before the DB write runs; a null or empty list still replaces the cache but leaves the
        // DB untouched.
        mNoteBeanList = noteBeanList;
        executeDbTask(() -> {
            if (noteBeanList == null || noteBeanList.isEmpty()) {
                HLog.w(TAG, "uploadNoteList: noteBeanList is null or empty, skip DB update");
                return;
            }
            
            // 在任务执行时捕获 DAO 引用，配合 clearAll() 中的置空做空保护
            NoteBeanDao noteBeanDao = mNoteBeanDao;
            NoteImgBeanDao imgBeanDao = mNoteImgBeanDao;
            
            if (noteBeanDao != null) {
                // Replaces, not merges: all rows for this user and classroom are deleted before
                // the batch is inserted.
                noteBeanDao.deleteAll(userId, classroomId);
                noteBeanDao.insertOrUpdateBatch(noteBeanList);
            }
            // Images are gathered from every note in the list; for example, notes holding 3 and 0
            // images give 3 image rows, which replace all stored image rows for this user and
            // classroom.
            List<NoteImgBean> allImgBeanList = new ArrayList<>();
            for (NoteBean noteBean : noteBeanList) {
                List<NoteImgBean> imgBeanList = noteBean.getNoteImgBeanList();
                if (imgBeanList != null) {
                    allImgBeanList.addAll(imgBeanList);
                }
            }
            if (imgBeanDao != null) {
                imgBeanDao.deleteAll(userId, classroomId);
                imgBeanDao.insertOrUpdateBatch(allImgBeanList);
            }
        });
    }

    /**
     * 删除本地所有笔记相关数据
     * 提交到 singleExecutor 执行器
     */
    public void deleteAll() {
        // Clears only the database rows; mNoteBeanList keeps its contents.
        executeDbTask(() -> {
            try {
                NoteBeanDao noteBeanDao = mNoteBeanDao;
                NoteImgBeanDao imgBeanDao = mNoteImgBeanDao;
                if (noteBeanDao != null) {
                    noteBeanDao.deleteAll(userId, classroomId);
                }
                if (imgBeanDao != null) {
                    imgBeanDao.deleteAll(userId, classroomId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 更新图片信息
     * 提交到 singleExecutor 执行器
     *
     * @param noteImgBean NoteImgBean
     */
    public void updateImgInfo(NoteImgBean noteImgBean) {
        HLog.d(TAG, "updateImgInfo: noteImgBean = " + noteImgBean);
        executeDbTask(() -> {
            NoteImgBeanDao dao = mNoteImgBeanDao;
            if (dao != null) {
                // The long returned by the DAO is narrowed to int and stored as the bean's id when
                // the task runs, not when this method returns.
                noteImgBean.setId((int) dao.insertOrUpdate(noteImgBean));
            }
        });
    }

    /**
     * 删除本地笔记所有数据
     *
     * @param noteBean noteBean
     */
    public void deleteNoteBean(final NoteBean noteBean) {
        HLog.d(TAG, "deleteNoteBean: noteBean: " + noteBean);

        // Each image delete is queued ahead of the note-row delete at the end, and the single
        // thread runs them in that order.
        List<NoteImgBean> noteImgBeanList = noteBean.getNoteImgBeanList();
        if (noteImgBeanList != null) {
            for (NoteImgBean itemBean : noteImgBeanList) {
                deleteImgInfo(itemBean);
            }
        }

        // 更新笔记列表及后续笔记的索引
        if (mNoteBeanList != null) {
            List<NoteBean> updateNoteList = new ArrayList<>();
            for (int i = noteBean.getNoteSort() + 1; i < mNoteBeanList.size(); i++) {
                NoteBean itemBean = mNoteBeanList.get(i);
                itemBean.setNoteSort(i - 1);
                itemBean.setUpdateTime(System.currentTimeMillis());
                updateNoteList.add(itemBean);
                updateNoteIndex(updateNoteList);
            }
            mNoteBeanList.remove(noteBean);
        }

        // 持久化笔记修改时间
        long currentTime = System.currentTimeMillis();
        // Records the change time in NoteConfig on the caller's thread, before the row delete has
        // run.
        NoteConfig.setNoteUpdateTime(userId, classroomId, currentTime);

        executeDbTask(() -> {
            NoteBeanDao dao = mNoteBeanDao;
            if (dao != null) {
                dao.delete(userId, classroomId, noteBean.getUniqueTag());
            }
        });
    }

    /**
     * 删除Image信息
     *
     * @param noteImgBean noteImgBean
     */
    public void deleteImgInfo(NoteImgBean noteImgBean) {
        HLog.d(TAG, "deleteImgInfo: noteImgBean = " + noteImgBean);
        executeDbTask(() -> {
            NoteImgBeanDao dao = mNoteImgBeanDao;
            if (dao != null) {
                dao.delete(noteImgBean.getUniqueTag(),
                        noteImgBean.getPosition(),
                        noteImgBean.getUserId(),
                        noteImgBean.getClassroomId());
            }
        });
    }

    /**
     * 更新 content、paintPath、更新时间和缩略图信息
     * 提交到 singleExecutor 执行器
     *
     * @param noteBean noteBean
     */
    public void updateInfo(NoteBean noteBean) {
        // Null text fields are passed to the DAO as empty strings.
        executeDbTask(() -> {
            NoteBeanDao dao = mNoteBeanDao;
            if (dao != null) {
                dao.updateInfo(
                        noteBean.getUserId(),
                        noteBean.getNoteCode(),
                        noteBean.getUniqueTag(),
                        noteBean.getContent() != null ? noteBean.getContent() : "",
                        noteBean.getPaintPath() != null ? noteBean.getPaintPath() : "",
                        noteBean.getUpdateTime(),
                        noteBean.getThumbUrl() != null ? noteBean.getThumbUrl() : "",
                        noteBean.getThumbPath() != null ? noteBean.getThumbPath() : ""
                );
            }
        });
    }

    /**
     * 更新 updateTime
     * 提交到 singleExecutor 执行器
     *
     * @param noteBean noteBean
     */
    public void updateTimeInfo(NoteBean noteBean) {
        // The time is set on the bean before the task is queued; the task reads it from the bean
        // when it runs.
        noteBean.setUpdateTime(System.currentTimeMillis());

        // 持久化笔记修改时间
        long currentTime = System.currentTimeMillis();
        NoteConfig.setNoteUpdateTime(userId, classroomId, currentTime);

        executeDbTask(() -> {
            NoteBeanDao dao = mNoteBeanDao;
            if (dao != null) {
                dao.updateTimeInfo(noteBean.getUserId(),
                        noteBean.getNoteCode(),
                        noteBean.getUniqueTag(),
                        noteBean.getUpdateTime());
            }
        });
    }

    /**
     * 获取笔记列表
     *
     * @return 笔记列表
     */
    public List<NoteBean> getNoteBeanList() {
        // Lazily creates an empty list so callers never get null; the returned list is the live
        // cache, so changes made by callers affect addNewNote and deleteNoteBean.
        if (mNoteBeanList == null) {
            mNoteBeanList = new ArrayList<>();
        }
        return mNoteBeanList;
    }

    /**
     * 异步预加载笔记数据，加载完成后通过回调通知（主线程）。
     * 如果已经加载完成，将立即通过主线程回调通知。
     * 注意：回调必须通过 Handler 切回主线程，不能在数据库线程执行 UI 操作。
     */
    public void preloadNoteBeanList(final Runnable onReady) {
        // 在执行前捕获 DAO 引用，防止 clearAll() 将其置为 null 时 NPE
        NoteBeanDao noteBeanDao = mNoteBeanDao;
        NoteImgBeanDao imgBeanDao = mNoteImgBeanDao;

        boolean daoNotReady = (noteBeanDao == null || imgBeanDao == null);

        if (daoNotReady) {
            if (onReady != null) {
                Utils.sHandler.post(onReady);
            }
            return;
        }
        
        // 确保所有状态检查和修改都在同一个同步块中，保证原子性
        synchronized (mPreloadLock) {
            // 已完成预加载，直接回调
            if (mPreloadComplete) {
                if (onReady != null) {
                    Utils.sHandler.post(onReady);
                }
                return;
            }

            // 先注册回调，保证任何时机的回调都能被正确触发
            if (onReady != null) {
                mPreloadCallbacks.add(onReady);
            }

            // 再检查是否已在运行
            if (mPreloadRunning) {
                return;
            }

            // 标记为正在运行
            mPreloadRunning = true;
        }
        
        boolean submitted = executeDbTask(() -> {
            List<NoteBean> finalList = null;
            try {
                // 加载笔记数据并处理 UUID
                List<NoteBean> loadedList = noteBeanDao.findAll(userId, classroomId);
                List<NoteBean> noteBeanList = new ArrayList<>();
                for (NoteBean noteBean : loadedList) {
                    if (TextUtils.isEmpty(noteBean.getUniqueTag())) {
                        noteBean.setUniqueTag(UuidUtil.genUUID());
                        NoteBeanDao currentNoteBeanDao = mNoteBeanDao;
                        if (currentNoteBeanDao != null) {
                            currentNoteBeanDao.insertOrUpdate(noteBean);
                        }
                    }
                    noteBeanList.add(noteBean);
                }

                // 加载图片数据并关联
                List<NoteImgBean> allImgBeanList = imgBeanDao.findAll(userId, classroomId);
                HLog.d(TAG, "preloadNoteBeanList: userId = " + userId + " classroomId = " + classroomId + " loadedList: " + noteBeanList.size());
                if (allImgBeanList != null) {
                    for (NoteImgBean noteImgBean : allImgBeanList) {
                        String uniqueTag = noteImgBean.getUniqueTag();
                        NoteBean noteBean;
                        if (TextUtils.isEmpty(uniqueTag)) {
                            // 旧数据无唯一标识，按索引关联并回写标识
                            noteBean = getNoteByIndexInList(noteBeanList, noteImgBean.getIndex());
                            setNoteImgList(noteImgBean, noteBean);
                            if (noteBean != null) {
                                noteImgBean.setUniqueTag(noteBean.getUniqueTag());
                                NoteImgBeanDao currentImgBeanDao = mNoteImgBeanDao;
                                if (currentImgBeanDao != null) {
                                    currentImgBeanDao.insertOrUpdate(noteImgBean);
                                }
                            }
                        } else {
                            noteBean = getNoteByUniqueInList(uniqueTag, noteBeanList);
                            setNoteImgList(noteImgBean, noteBean);
                        }
                    }
                }

                finalList = noteBeanList;
            } catch (Exception e) {
                HLog.e(TAG, "preloadNoteBeanList failed: " + e.getMessage());
                // After a failure the partly built list is discarded. The cache becomes an empty
                // list only if it was null; an existing cache is kept.
                if (mNoteBeanList == null) {
                    finalList = new ArrayList<>();
                }
            } finally {
                // 确保状态更新在数据库线程完成
                if (finalList != null) {
                    mNoteBeanList = finalList;
                } else if (mNoteBeanList == null) {
                    mNoteBeanList = new ArrayList<>();
                }
                List<Runnable> callbacks;
                // The load is marked complete even after a failure, so later calls post their
                // callback at once without reloading. Callbacks are copied under the lock and
                // posted outside it.
                synchronized (mPreloadLock) {
                    mPreloadComplete = true;
                    mPreloadRunning = false;
                    callbacks = new ArrayList<>(mPreloadCallbacks);
                    mPreloadCallbacks.clear();
                }
                for (Runnable cb : callbacks) {
                    Utils.sHandler.post(cb);
                }
            }
        });

        // 处理提交失败的情况：重置状态并执行所有回调
        if (!submitted) {
            List<Runnable> failedCallbacks;
            synchronized (mPreloadLock) {
                mPreloadRunning = false;
                mPreloadComplete = false;
                failedCallbacks = new ArrayList<>(mPreloadCallbacks);
                mPreloadCallbacks.clear();
            }
            for (Runnable cb : failedCallbacks) {
                Utils.sHandler.post(cb);
            }
        }
    }



    /**
     * 添加新笔记并插入到指定索引位置
     *
     * @param noteIndex 插入位置索引，若大于当前列表大小则追加到末尾
     * @return 新创建的 NoteBean
     */
    public NoteBean addNewNote(int noteIndex) {
        // The new note is only added to the in-memory list here; it is not written to the database
        // by this method.
        NoteBean noteBean = new NoteBean();
        noteBean.setNoteSort(noteIndex);
        noteBean.setUniqueTag(UuidUtil.genUUID());
        noteBean.setNoteCode(classroomId);
        noteBean.setUserId(userId);

        if (mNoteBeanList != null) {
            List<NoteBean> updateNoteList = new ArrayList<>();
            // Notes at positions from noteIndex onward move up one place. For example, with three
            // notes and noteIndex 1, the notes at positions 1 and 2 get sort values 2 and 3, and
            // the new note is inserted at position 1 with sort value 1.
            for (int i = noteIndex; i < mNoteBeanList.size(); i++) {
                NoteBean itemBean = mNoteBeanList.get(i);
                itemBean.setNoteSort(i + 1);
                itemBean.setUpdateTime(System.currentTimeMillis());
                updateNoteList.add(itemBean);
            }

            updateNoteIndex(updateNoteList);

            // An index past the end is clamped so the note is appended, but its noteSort keeps the
            // requested value; for example, index 5 on a three-note list gives position 3 with
            // sort 5.
            int validIndex = Math.min(noteIndex, mNoteBeanList.size());
            validIndex = Math.max(validIndex, 0);
            mNoteBeanList.add(validIndex, noteBean);
        }

        return noteBean;
    }

    /**
     * 通过索引从笔记列表中查找笔记
     *
     * @param noteBeanList NoteBean 列表
     * @param index        笔记索引
     * @return 找到的 NoteBean，未找到返回 null
     */
    private NoteBean getNoteByIndexInList(List<NoteBean> noteBeanList, int index) {
        if (noteBeanList == null) {
            return null;
        }
        for (NoteBean bean : noteBeanList) {
            // Matches on the stored sort value, not on list position; the first match wins.
            if (bean.getNoteSort() == index) return bean;
        }
        return null;
    }

    /**
     * 通过唯一标识从笔记列表中查找笔记
     *
     * @param uniqueTag    笔记唯一标识
     * @param noteBeanList NoteBean 列表
     * @return 找到的 NoteBean，未找到返回 null
     */
    private NoteBean getNoteByUniqueInList(String uniqueTag, List<NoteBean> noteBeanList) {
        if (noteBeanList == null) {
            return null;
        }
        for (NoteBean bean : noteBeanList) {
            // Matches on the tag with TextUtils.equals, and the first note with that tag wins.
            if (TextUtils.equals(uniqueTag, bean.getUniqueTag())) return bean;
        }
        return null;
    }

    /**
     * 设置图片信息到笔记
     *
     * @param noteImgBean 图片笔记 Bean
     * @param noteBean    笔记 Bean
     */
    private void setNoteImgList(NoteImgBean noteImgBean, NoteBean noteBean) {
        if (noteBean == null || noteImgBean == null) {
            return;
        }
        List<NoteImgBean> noteImgBeanList = noteBean.getNoteImgBeanList();
        // Creates the list when the note has none yet, and skips an image already present by
        // equals, so linking the same image twice adds it once.
        if (noteImgBeanList == null) {
            noteImgBeanList = new ArrayList<>();
        }

        if (!noteImgBeanList.contains(noteImgBean)) {
            noteImgBeanList.add(noteImgBean);
        }
        // Sets the list back on the note so that a newly created list is attached to it.
        noteBean.setNoteImgBeanList(noteImgBeanList);
    }

}
