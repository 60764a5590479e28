/*
 * Serializable record of one picked image: its id, image and thumbnail paths, and selection flag.
 */
package com.melmelin.joyphotos.library.photopicker;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;

}
