/*
 * Wraps a local image path and makes two entities equal when their paths are equal, null included,
 * so entities can act as set members or map keys by path.
 */
package com.xh.common.entity;

import java.util.Objects;

/**
 * 本地图片：以路径区分
 */
public class IMGImageEntity {
    private String imgPath;

    public IMGImageEntity(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgPath() {
        return imgPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IMGImageEntity && Objects.equals(imgPath, ((IMGImageEntity) o).imgPath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(imgPath);
    }
}
