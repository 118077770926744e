/*
 * Serializable holder of an untyped image list; callers cast its items.
 */
package com.fk189.fkplayer.view.user.imagePicker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of material images shown by the image picker grid (ContentModel items).
 */
public class ImageFolder implements Serializable {
    public ArrayList images = new ArrayList();
}
