/*
 * One callback giving the tapped position and the image list that it indexes.
 */
package com.xh.image.code.callback;

import com.xh.common.entity.IMGImageEntity;

import java.util.List;

/**
 * 点击图片
 */
public interface IMGOnItemClickListener {
    void onItemClick(int position, List<IMGImageEntity> imageList);
}
