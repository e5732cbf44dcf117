/*
 * Declares how a host asks an image viewer to handle back presses and hears about image selection,
 * unselection and deletion. ShowImgCallBack extends DoBackCallBack, so its implementors also
 * receive onDone.
 */
package com.obravex.imageviewer.view;

public interface ImageViewer {
    void onViewBackPressed(final DoBackCallBack callBack);

    interface DoBackCallBack {
        void onDone();
    }

    void setShowImgCallBack(ShowImgCallBack showImgCallBack);

    interface ShowImgCallBack extends DoBackCallBack {
        void onImageUnselected(String path, int position);

        void onImageSelected(String path, int position);

        void onImageDelete(String path, int currentItem);
    }
}
