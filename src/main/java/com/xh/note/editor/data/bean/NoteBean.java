/*
 * Holds one note page: its identity keys (local row id, unique tag, item id, user and code), where
 * its thumbnail and stroke content live remotely and locally, its sort position and update time,
 * the NoteImgBean images placed on it, and three UI flags for editing, having handwriting and
 * being sendable. Every field is a plain get/set pair with no checks, so nulls and any numbers
 * pass through unchanged. toString renders all fields, formats updateTime as a date and joins each
 * image's own text with commas.
 */
package com.xh.note.editor.data.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 笔记实体,每页笔记有以下几个元素:
 * 1.笔记图片内容,即 "mNoteImgBeanList"
 * 2.笔记缩略图(本地的或者网络地址)
 * <p>
 * 同时用于记录编辑状态、是否有书写内容以及是否可以发送
 */
public class NoteBean {
    /**
     * 增删改查的id
     */
    private int id;
    /**
     * 笔记的唯一标识
     */
    private String uniqueTag;
    /**
     * 笔记的id
     */
    private long noteItemId;
    /**
     * 用户Id
     */
    private long userId;
    /**
     * 课程码
     */
    private String noteCode;
    /**
     * 笔记缩略图的网络地址
     */
    private String thumbUrl;
    /**
     * 笔记缩略图的本地地址
     */
    private String thumbPath;
    /**
     * 笔记实体内容的网络地址
     */
    private String content;
    /**
     * 笔记内容的本地地址
     */
    private String paintPath;
    /**
     * 笔记的排序
     */
    private int noteSort;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 笔记中的图片内容
     */
    private List<NoteImgBean> mNoteImgBeanList;

    /**
     * 当前笔记详情是否处于编辑状态
     */
    private boolean isInEdit;
    /**
     * 当前是否有笔迹书写内容
     */
    private boolean haveContent;
    /**
     * 记录下当前页是否可以发送
     */
    private boolean isCanSend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Together with userId and noteCode, this tag is what ParseNoteUtil.getSameNoteBean matches
     * notes on.
     */
    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * toString reads this value as epoch milliseconds through new Date(updateTime).
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getNoteItemId() {
        return noteItemId;
    }

    public void setNoteItemId(long noteItemId) {
        this.noteItemId = noteItemId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNoteCode() {
        return noteCode;
    }

    public void setNoteCode(String noteCode) {
        this.noteCode = noteCode;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPaintPath() {
        return paintPath;
    }

    public void setPaintPath(String paintPath) {
        this.paintPath = paintPath;
    }

    public int getNoteSort() {
        return noteSort;
    }

    /**
     * ParseImgUtil.parseNoteImgArray copies this value into the index of each image it builds for
     * this note.
     */
    public void setNoteSort(int noteSort) {
        this.noteSort = noteSort;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this note's images;
     * parseNoteImgArray replaces it as a whole through the setter below.
     */
    public List<NoteImgBean> getNoteImgBeanList() {
        return mNoteImgBeanList;
    }

    public void setNoteImgBeanList(List<NoteImgBean> noteImgBeanList) {
        mNoteImgBeanList = noteImgBeanList;
    }

    /**
     * The three flags below, the paths and the image list are not carried into the snapshots made
     * by ParseNoteUtil.genCompareNoteList.
     */
    public boolean isInEdit() {
        return isInEdit;
    }

    public void setInEdit(boolean inEdit) {
        isInEdit = inEdit;
    }

    public boolean isHaveContent() {
        return haveContent;
    }

    public void setHaveContent(boolean haveContent) {
        this.haveContent = haveContent;
    }

    public boolean isCanSend() {
        return isCanSend;
    }

    public void setCanSend(boolean canSend) {
        isCanSend = canSend;
    }

    /**
     * One formatter is shared by all instances; the SS part prints the millisecond fraction, and
     * an updateTime of 0 formats as the epoch start in the default time zone.
     */
    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss:SS");

    @Override
    public String toString() {
        StringBuilder mNoteImgStr = new StringBuilder();
        // A null list prints as the word null, while an empty list prints nothing between the
        // separators.
        if (mNoteImgBeanList != null) {
            int mNoteImgSize = mNoteImgBeanList.size();
            for (int i = 0; i < mNoteImgSize; i++) {
                if (i != 0) {
                    mNoteImgStr.append(",");
                }
                // append(Object) goes through String.valueOf, so a null element prints as null
                // instead of throwing.
                mNoteImgStr.append(mNoteImgBeanList.get(i));
            }
        } else {
            mNoteImgStr.append("null");
        }
        // Labels differ from field names: noteItemId prints as noteNetId, noteCode as classroomId,
        // content as paintUrl and noteSort as index, and updateTime appears twice, first raw and
        // then formatted.
        return "NoteBean{" +
                "id=" + id +
                ", uniqueTag='" + uniqueTag + '\'' +
                ", noteNetId='" + noteItemId + '\'' +
                ", userId=" + userId +
                ", classroomId='" + noteCode + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", paintUrl='" + content + '\'' +
                ", paintPath='" + paintPath + '\'' +
                ", index=" + noteSort +
                ", updateTime=" + updateTime +
                ", updateTime=" + mSimpleDateFormat.format(new Date(updateTime)) +
                ", \n mNoteImgBeanList=" + mNoteImgStr +
                ", \n isInEdit=" + isInEdit +
                ", haveContent=" + haveContent +
                ", isCanSend=" + isCanSend +
                '}';
    }
}
