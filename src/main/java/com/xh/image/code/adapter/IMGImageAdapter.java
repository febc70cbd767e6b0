/*
 * RecyclerView adapter for a local image picker grid. Each row shows a thumbnail with a check box,
 * and a camera tile can optionally take position 0. With selectMode 1 the adapter keeps one choice
 * in singleChoseImage and singleChoseIndex. With selectMode 2 it keeps a list in selectImageList,
 * capped by maxMultiChooseCount. Check box clicks go through changeCheckStatus to the single or
 * multi handler, which updates the selection, redraws rows and reports the count to the
 * IMGImageSelectListener. While the camera tile is shown, adapter positions are one higher than
 * imageList indexes.
 */
package com.xh.image.code.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.xh.common.entity.IMGImageEntity;
import com.xh.common.util.RotateTransformation;
import com.xh.image.R;
import com.xh.image.code.callback.IMGImageSelectListener;
import com.xh.image.code.callback.IMGOnCameraClickListener;
import com.xh.image.code.callback.IMGOnItemClickListener;
import com.xh.image.code.camera.ui.impl.ImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IMGImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    /**
     * Row view types: getItemViewType returns TYPE_CAMERA only for the first row when showCamera
     * is set, and onCreateViewHolder inflates one layout per type.
     */
    private final static int TYPE_CAMERA = 1;//显示照相图标
    private final static int TYPE_PICTURE = 2;//显示多选图片或单选框
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts as an empty list so getItemCount and binding work before setLocalImageList runs. That
     * setter replaces the reference rather than copying the list.
     */
    private List<IMGImageEntity> imageList = new ArrayList<>();
    private boolean showCamera;//是否显示拍照按钮
    private IMGOnCameraClickListener cameraClickListener;
    private IMGOnItemClickListener itemClickListener;
    /**
     * Fixed at construction; the constructor creates selectImageList and the default cap only when
     * this is 2.
     */
    private int selectMode;//选择模式:1单选,2多选

    private int maxMultiChooseCount;//最多可选几张
    private IMGImageEntity singleChoseImage;//已选中的图片
    /**
     * Adapter position of the single choice, counted with the camera tile included, or -1 when
     * nothing is chosen.
     */
    private int singleChoseIndex = -1;
    private List<IMGImageEntity> selectImageList;//已选中的图片
    private IMGImageSelectListener selectListener;//选择图片的监听回调

    public IMGImageAdapter(Context context, int selectMode) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.selectMode = selectMode;
        // In single mode selectImageList stays null until buildSelect supplies one, and
        // maxMultiChooseCount stays 0.
        if (selectMode == 2) {
            maxMultiChooseCount = 9;
            selectImageList = new ArrayList<>();
        } else {
            singleChoseImage = null;
        }
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * Read again on every multi-mode check, so a new cap applies from the next tap. The default is
     * 9.
     */
    public void setMaxMultiChooseCount(int maxMultiChooseCount) {
        this.maxMultiChooseCount = maxMultiChooseCount;
    }

    public void setSelectListener(IMGImageSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public IMGImageAdapter setCameraClickListener(IMGOnCameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
        return this;
    }

    public IMGImageAdapter setItemClickListener(IMGOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * Adopts the caller's list by reference, so later selections also land in it. It then reports
     * the list's size to selectListener and redraws every row; a null list changes nothing.
     */
    public void buildSelect(List<IMGImageEntity> selectImages) {
        if (selectImages == null) {
            return;
        }
        this.selectImageList = selectImages;
        if (selectImageList.isEmpty()) {
            if (selectListener != null) {
                selectListener.onImageSelect(false, 0);
            }
        } else if (selectListener != null) {
            selectListener.onImageSelect(true, selectImages.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without checking maxMultiChooseCount or duplicates and without telling
     * selectListener, then redraws all rows.
     */
    public void addSelect(IMGImageEntity image) {
        if (image == null) {
            return;
        }
        selectImageList.add(image);
        notifyDataSetChanged();
    }

    /**
     * A null list is logged and ignored, so the rows already shown stay.
     */
    public void setLocalImageList(List<IMGImageEntity> imageList) {
        if (imageList == null) {
            Log.e(TAG, "imageList is null");
            return;
        }
        this.imageList = imageList;
        notifyDataSetChanged();
    }

    public IMGImageEntity getSingleChoseImage() {
        return singleChoseImage;
    }

    public List<IMGImageEntity> getSelectImageList() {
        return selectImageList;
    }

    public List<IMGImageEntity> getImageList() {
        return imageList;
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return TYPE_CAMERA;
        }
        return TYPE_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_CAMERA:
                view = layoutInflater.inflate(R.layout.img_item_local_image_camera, null);
                holder = new CameraHolder(view);
                break;
            case TYPE_PICTURE:
                view = layoutInflater.inflate(R.layout.img_item_local_image_picture, null);
                holder = new PictureHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CameraHolder) {
            cameraHolder((CameraHolder) holder);
        } else if (holder instanceof PictureHolder) {
            pictureHolder((PictureHolder) holder, position);
        }
    }

    /**
     * 点击相机
     *
     * @param holder 相机holder
     */
    private void cameraHolder(CameraHolder holder) {
        // The click listener is set again on every bind; with no cameraClickListener the tile does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraClickListener != null) {
                    cameraClickListener.onCameraClick();
                }
            }
        });
    }

    /**
     * 点击图片的Holder
     */
    private void pictureHolder(final PictureHolder holder, final int position) {
        // The camera tile shifts rows by one: with showCamera, adapter position 3 reads imageList
        // index 2.
        final IMGImageEntity imageEntity = showCamera ? imageList.get(position - 1) : imageList.get(position);
        File imageFile = new File(imageEntity.getImgPath());
        // File.lastModified returns 0 when the file is missing, so the key then ends in 0.
        long time = imageFile.lastModified();//拿到文件最后被修改的时间
        final ObjectKey signature = new ObjectKey(imageEntity.getImgPath() + time);//以路径和修改时间作为签名,保持图片是最新状态
        Glide.with(context)
                .asBitmap()
                .load(imageEntity.getImgPath())
                .signature(signature)
                .transform(new RotateTransformation(context, imageEntity.getImgPath()))
                .into(holder.picture);
        // Check state is set on every bind because holders are reused. Single mode compares with
        // singleChoseImage and multi mode uses contains, both through equals.
        if (selectMode == 1) {
            holder.checkBox.setButtonDrawable(R.drawable.img_bg_radio);//设置单选背景
            if (imageEntity.equals(singleChoseImage)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.img_bg_check);//设置多选背景
            if (selectImageList.contains(imageEntity)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        // A CheckBox toggles itself before onClick runs, so the handlers read isChecked as the
        // state the user just chose. Position and entity are the ones from this bind.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCheckStatus(position, holder, imageEntity);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Passes the imageList index, not the adapter position, together with the
                    // whole list.
                    itemClickListener.onItemClick(showCamera ? position - 1 : position, imageList);
                }
            }
        });
    }

    /**
     * 改变图片的选择状态
     */
    private void changeCheckStatus(int position, PictureHolder holder, IMGImageEntity imageEntity) {
        switch (selectMode) {
            case 1:
                changeSingleCheckStatus(position, holder, imageEntity);
                break;
            case 2:
                changeMultiCheckStatus(position, holder, imageEntity);
                break;
            default:
                Log.e(TAG, "a accident value for selectMode");
        }
    }

    /**
     * Checking a row makes it the only choice and redraws all rows so the old choice clears. After
     * picking row 4 and then row 7, singleChoseIndex is 7 and row 4 rebinds unchecked.
     */
    private void changeSingleCheckStatus(int position, PictureHolder holder, IMGImageEntity imageEntity) {
        if (holder.checkBox.isChecked()) {
            singleChoseImage = imageEntity;
            singleChoseIndex = position;
            notifyDataSetChanged();//单选背景和单选图片都需要及时刷新
            if (selectListener != null) {
                selectListener.onImageSelect(true, 1);
            }
        } else {
            // Unchecking clears the choice only on the recorded row; an uncheck elsewhere is just
            // logged and the chosen image stays.
            if (singleChoseIndex == position) {
                singleChoseImage = null;
                singleChoseIndex = -1;
                notifyItemChanged(position);//取消选中只需单独刷新单个item
                if (selectListener != null) {
                    selectListener.onImageSelect(false, 0);
                }
            } else {
                Log.e(TAG, "取消选中时,点击的pos不等于已经选中的pos");
            }
        }
    }

    /**
     * Adds or removes the tapped entity, redraws that row and reports the new count to
     * selectListener. selectListener is called here without a null check.
     */
    private void changeMultiCheckStatus(int position, PictureHolder holder, IMGImageEntity imageEntity) {
        if (holder.checkBox.isChecked()) {
            // When the list is full, the box has already turned on; notifyItemChanged rebinds the
            // row, and contains turns it back off. With the cap at 9 and 9 chosen, a tenth tap
            // only shows the toast. The toast goes through ImageActivity, so the context must be
            // that activity.
            if (selectImageList.size() >= maxMultiChooseCount) {
                ((ImageActivity) context).showToast(String.format(Locale.CHINA, "最多可选%d张图片!", maxMultiChooseCount));
                notifyItemChanged(position);
                return;
            }
            selectImageList.add(imageEntity);
            notifyItemChanged(position);
            selectListener.onImageSelect(true, selectImageList.size());
        } else {
            // Removal relies on equals. Afterwards the listener gets false and 0 once the list is
            // empty, otherwise true and the remaining count.
            selectImageList.remove(imageEntity);
            notifyItemChanged(position);
            if (selectImageList.isEmpty()) {
                selectListener.onImageSelect(false, 0);
            } else {
                selectListener.onImageSelect(true, selectImageList.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the camera tile: 20 images with showCamera give 21 rows.
        return showCamera ? imageList.size() + 1 : imageList.size();
    }

    private static class CameraHolder extends RecyclerView.ViewHolder {
        CameraHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the thumbnail and check box views, looked up once when the holder is created.
     */
    private static class PictureHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        CheckBox checkBox;

        PictureHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_local_image_picture);
            checkBox = itemView.findViewById(R.id.cb_local_image_check);
        }
    }
}
