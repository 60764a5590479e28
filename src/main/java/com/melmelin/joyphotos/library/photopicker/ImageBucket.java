/*
 * Groups images into one bucket with a count, name and selection flag.
 */
package com.melmelin.joyphotos.library.photopicker;

import java.util.List;

/**
 * 相册实体
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public boolean isSelected = false;
}
