package com.belneza.hyber.utilities.camera;

/**
 * One gallery entry; isSeleted starts false so new entries appear unchecked.
 */
public class CustomGallery {
	/**
	 * Image source path
	 */
	public String sdcardPath;
	
	/**
	 * Flag to show that an image is checked or not
	 */
	public boolean isSeleted=false;
	
	public int videoId;

}
