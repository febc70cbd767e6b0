package com.xh.note.editor.data.mapper

import com.ixteren.xhink.inkeditor.ImageElement
import com.xh.note.editor.data.bean.NoteBean
import com.xh.note.editor.data.bean.NoteImgBean

object NoteImgBeanMapper {
	
	/**
	 * 从数据库实体创建 ImageElement（初始加载）
	 *
	 * @param bean 数据库实体
	 * @return ImageElement 对象，uniqueTag 为 null 时返回 null
	 */
	fun toImageElement(bean: NoteImgBean): ImageElement? {
		// Width and height are kept at least 1, so a zero or negative stored size never yields an
		// empty element.
		val width = bean.width.coerceAtLeast(1)
		val height = bean.height.coerceAtLeast(1)
		val elementId = bean.uniqueTag ?: return null
		
		// 左上角 -> 中心
		val centerX = bean.transX + width / 2f
		val centerY = bean.transY + height / 2f
		
		// elementId joins uniqueTag and position, so images sharing a uniqueTag stay distinct.
		return ImageElement(
			id = "${elementId}_${bean.position}",
			assetId = bean.position.toString(), // 使用 position 作为 assetId
			centerX = centerX,
			centerY = centerY,
			width = width.toFloat(),
			height = height.toFloat()
		)
	}
	
	/**
	 * 将 ImageElement 的位置与尺寸更新到数据库实体
	 *
	 * 如果传入的 [existing] 为 null，表示这是新增的图片，此时会初始化一个全新的 [NoteImgBean] 并填入
	 * [noteBean] 中的元数据；若 [existing] 有值，则只更新可变的位置/尺寸/图片路径字段，避免覆盖
	 * uniqueTag、position 等已有数据。
	 *
	 * @param existing 已存在的数据库实体，为 null 时表示新增
	 * @param image 更新后的编辑对象
	 * @param noteBean 笔记元数据（用于新增时初始化 uniqueTag、userId、classroomId、index）
	 * @param imgPath 最新的图片路径，非空时将覆盖 imgPath；传 null 或空串则保持不变
	 * @return 可直接写入数据库的 [NoteImgBean] 实体
	 */
	fun toNoteImgBean(
		existing: NoteImgBean?,
		image: ImageElement,
		noteBean: NoteBean,
		imgPath: String? = null
	): NoteImgBean {
		val entity = existing ?: NoteImgBean().apply {
			uniqueTag = noteBean.uniqueTag
			userId = noteBean.userId
			classroomId = noteBean.noteCode
			index = noteBean.noteSort
			// Reverses assetId = position; a non-numeric assetId falls back to position 0.
			position = image.assetId.toIntOrNull() ?: 0
			isCanEdit = true
		}
		
		// 中心 -> 左上角
		entity.transX = (image.centerX - image.width / 2f).toInt()
		entity.transY = (image.centerY - image.height / 2f).toInt()
		entity.width = image.width.toInt()
		entity.height = image.height.toInt()
		
		if (!imgPath.isNullOrEmpty()) {
			entity.imgPath = imgPath
		}
		
		return entity
	}
}
