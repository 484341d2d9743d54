/*
 * Shared constants: a nine-image limit, an application name, and the temporary image directory
 * names for topics and events.
 */
package com.valvadex.wedoli.util;

public class CustomConstants {

    public static final int MAX_IMAGE_SIZE = 9;

    public static final String APPLICATION_NAME = "myApp";

    /**
     * 临时篇章图片的目录
     */
    public static final String TOPIC_TEMP_IMAGES = "topic_temp_images";

    /**
     * 临时活动图片的目录
     */
    public static final String EVENT_TEMP_IMAGES = "event_temp_images";

}
