package com.branoro.model;

import java.io.Serializable;

/**
 * 相册图片, carried by MdEvent.GalleryEvent; nothing reads a member of it.
 */
public class GalleryInfo implements Serializable {
}
