/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal), which the package registry here does not
 * serve. Written from the app's call sites only: the app reads the path of each returned photo.
 */
package cn.finalteam.galleryfinal.model;

/** One photo handed back by {@link cn.finalteam.galleryfinal.GalleryFinal}: a readable local file. */
public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    /** Absolute path of the image file on local storage. */
    public String getPhotoPath() {
        return photoPath;
    }

    @Override
    public String toString() {
        return "PhotoInfo{" + photoPath + "}";
    }
}
