/*
 * Names the image files that make up a saved drawing and its scale factors. It also checks whether
 * a drawing's folder under the application data directory holds the required images.
 */
package net.welvenex.typedrawing.drawing;

import java.io.File;

import net.welvenex.typedrawing.TypeDrawingApplication;

public class DrawingWorkUtil {	

	public static final String THUMBNAIL_IMAGE_NAME = "Thumbnail.png";
	public static final String PHOTO_IMAGE_NAME = "Photo.png";    
	public static final String ORIGINAL_TOUCH_IMAGE_NAME = "TypeDrawing(Alpha).png";
	public static final String MERGED_IMAGE_NAME = "TypeDrawing.png";
	public static final String GALLERY_IMAGE_NAME = "Gallery.png";
	
	public static final float THUMB_IMAGE_SCALE_FACTOR = 0.2f;
	public static final float GALLERY_IMAGE_SCALE_FACTOR = 0.7f;
	
    /**
     * Returns true only when the touch, merged, gallery and thumbnail images all exist in the
     * drawingWorkId folder. The photo image is not checked, and a missing folder gives false.
     */
    public static boolean isDrawingWorkValid(String drawingWorkId) {
        if (new File(TypeDrawingApplication.getApplicationDataDir() + "/" + drawingWorkId + "/" + 
        		ORIGINAL_TOUCH_IMAGE_NAME).exists() &&
                new File(TypeDrawingApplication.getApplicationDataDir() + "/" + drawingWorkId + "/" + 
                        MERGED_IMAGE_NAME).exists() &&
                        new File(TypeDrawingApplication.getApplicationDataDir() + "/" + drawingWorkId + "/" + 
                                GALLERY_IMAGE_NAME).exists() &&
                                new File(TypeDrawingApplication.getApplicationDataDir() + "/" + drawingWorkId + "/" + 
                                        THUMBNAIL_IMAGE_NAME).exists())
            return true;
        
        return false;
    }

}
