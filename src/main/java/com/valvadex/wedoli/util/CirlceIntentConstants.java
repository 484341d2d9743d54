/*
 * Intent extra keys for an image list, current image position, addable image count and bucket
 * name.
 */
package com.valvadex.wedoli.util;

public class CirlceIntentConstants {

    public final static String EXTRA_IMAGE_LIST = "image_list";
    public final static String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
    public final static String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
    public final static String EXTRA_BUCKET_NAME = "buck_name";

}
