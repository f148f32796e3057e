/*
 * Pluggable, Serializable image loader: createImageView builds a view of type T, and displayImage
 * loads the given path, which may be any object, into that view.
 */
package com.calmevel.baob.views.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

//外部使用时需要实现ImageLoaderInterface接口，用以加载网络和本地图片
public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
