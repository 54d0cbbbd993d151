/*
 * Serializable record of a photo cached for upload: id, name, full path, plain and square
 * thumbnail paths, status, taken time, batch number, owner and owner type. Only the three paths
 * have getters; every other field has a setter only, so this class's own methods can write those
 * fields but never read them back.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 上传缓存照片
 */
public class AppUploadPhoto extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 照片编号
	 */
	private Long uploadPhotoId;

	/**
	 * 照片名称
	 */
	private String photoName;

	/**
	 * 照片路径
	 */
	private String photoPath;

	/**
	 * 缩略图路径
	 */
	private String thumbnailPath;

	/**
	 * 方形缩略图路径
	 */
	private String thumbnailSquarePath;

	/**
	 * 照片状态
	 */
	private Integer photoMgrStatus;

	/**
	 * 拍摄时间
	 */
	private String buildTime;

	/**
	 * 批次号
	 */
	private String batchNo;

	/**
	 * 照片所属者
	 */
	private Long photoOwner;

	/**
	 * 所属者类型
	 */
	private Integer photoOwnerType;

	public void setUploadPhotoId(Long uploadPhotoId) {
		this.uploadPhotoId = uploadPhotoId;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	/**
	 * The three path getters are the only readers here: a caller can find where the full image and
	 * both thumbnails are stored, but not the status, batch or owner it set.
	 */
	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getThumbnailSquarePath() {
		return thumbnailSquarePath;
	}

	public void setThumbnailSquarePath(String thumbnailSquarePath) {
		this.thumbnailSquarePath = thumbnailSquarePath;
	}

	public void setPhotoMgrStatus(Integer photoMgrStatus) {
		this.photoMgrStatus = photoMgrStatus;
	}

	public void setBuildTime(String buildTime) {
		this.buildTime = buildTime;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setPhotoOwner(Long photoOwner) {
		this.photoOwner = photoOwner;
	}

	public void setPhotoOwnerType(Integer photoOwnerType) {
		this.photoOwnerType = photoOwnerType;
	}

}
