/*
 * Intent extra keys for event images. The position key and the addable-count key use the same
 * strings as CirlceIntentConstants.
 */
package com.valvadex.wedoli.util;

public class EventIntentConstants {

    public final static String EXTRA_EVENT_IMAGE_LIST = "event_image_list";
    public final static String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
    public final static String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";
    public final static String EXTRA_EVENT_BUCKET_NAME = "event_buck_name";
}
