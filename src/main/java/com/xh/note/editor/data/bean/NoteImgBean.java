/*
 * A mutable bean for one image on a note page: its database id, the page it belongs to by index
 * and unique tag, its owner and class, its network and local sources, and a box in page
 * coordinates. Each field has a plain getter and setter that store and return the value with no
 * checks. canEdit starts true, and every other field starts at zero or null.
 */
package com.xh.note.editor.data.bean;

/**
 * 笔记图片实体（Room 表 NoteImgBean，每页最多三张），位置与尺寸以页面坐标记录
 */
public class NoteImgBean {
    /**
     * 增删改查的id
     */
    private int id;
    /**
     * 所在笔记页的排序（列 curIndex）
     */
    private int index;
    /**
     * 所在笔记页的唯一标识
     */
    private String uniqueTag;
    /**
     * 用户Id
     */
    private long userId;
    /**
     * 课程码
     */
    private String classroomId;
    /**
     * 图片的网络地址
     */
    private String imgUrl;
    /**
     * 图片的本地地址
     */
    private String imgPath;
    /**
     * 左上角坐标与尺寸
     */
    private int transX;
    /**
     * transX, transY, width and height together form the box; for example, the right edge is
     * transX + width, so 100 + 300 = 400.
     */
    private int transY;
    private int width;
    private int height;
    /**
     * 图片在页内的位置序号
     */
    private int position;
    /**
     * 是否可编辑
     */
    private boolean canEdit = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * index picks the page by its sort order; the image's own slot within that page is position.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getTransX() {
        return transX;
    }

    public void setTransX(int transX) {
        this.transX = transX;
    }

    public int getTransY() {
        return transY;
    }

    public void setTransY(int transY) {
        this.transY = transY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    @Override
    public String toString() {
        // toString leaves out userId and classroomId, so logs of this bean don't show the owner or
        // the class.
        return "NoteImgBean{id=" + id + ", index=" + index + ", uniqueTag='" + uniqueTag + '\''
                + ", imgUrl='" + imgUrl + '\'' + ", imgPath='" + imgPath + '\''
                + ", transX=" + transX + ", transY=" + transY + ", width=" + width
                + ", height=" + height + ", position=" + position + ", canEdit=" + canEdit + '}';
    }
}
