/*
 * Lets the user pick an image, video or any file from the gallery, or capture a photo or video
 * with the camera, and reports the chosen file's local path as an event through the connection
 * manager under the property "filePath". createAndStartActivity stores the upload type and, for
 * camera capture, the output path in static fields. The static onActivityResult reads them back,
 * so it only works after createAndStartActivity has launched the matching request. Camera photos
 * are rewritten upright from their EXIF orientation before dispatch. Gallery picks are resolved to
 * a path through a MediaStore query and then routed by their content URI.
 */
package com.dralevan.hocalwire.file;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.CommonConstants.ALL_EVENTS;
import com.dralevan.hocalwire.common.CommonConstants.UPLOAD_TYPE;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.network.RDConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class is responsible for the following actions. <br/>
 * 1. Launches the picker to select an image or video from phone. (From photo
 * gallery or from camera) <br/>
 * 2. Once an image or video is selected, dispatches event to the listener.
 */
public class RDFileSelector {
    private static final String TAG = "RDFileSelector";
    /**
     * Taken relative to the external storage root; cleanupDir empties this directory before each
     * launch.
     */
    private static final String UPLOAD_DIR = "/hocalwire/uploaded/";
    private static final String EXTRA_FILENAME = "FILE_NAME";
    /**
     * Request code shared by photo and video capture; onActivityResult tells them apart by
     * uploadType, not by this code.
     */
    public static final int PICTURE_RESULT = 100;
    /**
     * Request code for every gallery or any-file pick, including the re-launch made when a pick
     * returns no URI.
     */
    public static final int ACTIVITY_SELECT_IMAGE = 101;
    private static String fileName;
    /**
     * Absolute path of the latest camera output file, set only when createImageFile or
     * createVideoFile succeeds and null before that. It is static so the static onActivityResult
     * can read it.
     */
    private static String imageFilePath = null;
    /**
     * Last type given to createAndStartActivity; it decides whether a PICTURE_RESULT is handled as
     * video or as photo.
     */
    private static UPLOAD_TYPE uploadType;
    private boolean isActivityLaunched;

    /**
     * Creates an empty file for the camera to fill in the app's own external Pictures directory.
     * createTempFile adds random digits after the prefix, giving a name like
     * IMG_<timestamp>_<digits>.jpg. On failure it logs the error, returns null and leaves
     * imageFilePath unchanged.
     */
    private File createImageFile() {
        File image = null;
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "IMG_" + timeStamp + "_";
            File storageDir = RDAppManager.getInstance().getContext()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
            // Remember the path for processing the camera result
            imageFilePath = image.getAbsolutePath();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return image;
    }

    /**
     * Works like createImageFile but with the prefix "hocal_v_" plus the current milliseconds and
     * the suffix .mp4. The video also goes into the Pictures directory.
     */
    private File createVideoFile() {
        File video = null;
        try {
            // Create a video file name
            String videoFileName = "hocal_v_" + System.currentTimeMillis();
            File storageDir = RDAppManager.getInstance().getContext()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            video = File.createTempFile(videoFileName, /* prefix */
                    ".mp4", /* suffix */
                    storageDir /* directory */
            );
            // Remember the path for processing the camera result
            imageFilePath = video.getAbsolutePath();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return video;
    }

    /**
     * Does nothing for a null type. For a non-null type it empties the upload directory first and
     * then starts exactly one picker or camera activity, whose result comes back to
     * onActivityResult.
     */
    public void createAndStartActivity(Activity activity, UPLOAD_TYPE type) {
        if (type != null) {
            uploadType = type;
            cleanupDir();
            if (uploadType == UPLOAD_TYPE.IMAGE) {
                Logger.debug(TAG, "Entering Upload from phone");
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // setType clears the data URI given to the constructor, so the picker is chosen by
                // the MIME type alone; FILE below differs only by accepting any type.
                intent.setType("image/*");
                activity.startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
            } else if (uploadType == UPLOAD_TYPE.FILE) {
                Logger.debug(TAG, "Entering Upload from phone");
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("*/*");
                activity.startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
            } else if (uploadType == UPLOAD_TYPE.CAMERA_IMAGE) {
                try {
                    Logger.debug(TAG, "Entering Camera Case");
                    fileName = "hocal_i_" + System.currentTimeMillis() + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

                    // If creation fails, imageFile is null and getUriForFile throws. The catch
                    // blocks below absorb that, so no camera is launched and no result arrives.
                    File imageFile = createImageFile();
                    // The authority is the package name plus a fixed suffix, and it must match a
                    // FileProvider declared by the app. Otherwise getUriForFile throws and the
                    // camera is not started.
                    Uri imageUri =
                            FileProvider.getUriForFile(RDAppManager.getInstance().getContext(),
                                    RDAppManager.getInstance().getContext().getApplicationContext().getPackageName()
                                            + ".my.package.name.provider", imageFile);
                    Logger.debug(TAG, "Image URI: " + imageUri);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the full-size image to this URI instead
                    // of returning a thumbnail, so the result is later read from imageFilePath and
                    // not from the returned Intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(intent, PICTURE_RESULT);
                } catch (SecurityException se) {
                } catch (Exception fe) {
                }
            } else if (uploadType == UPLOAD_TYPE.CAMERA_VIDEO) {
                try {
                    Logger.debug(TAG, "Entering Camera video");
                    fileName = "hocal_v_" + System.currentTimeMillis() + ".mp4";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put(MediaStore.Images.Media.DESCRIPTION, "Video capture by camera");
                    File videoFile = createVideoFile();
                    Uri videoUri =
                            FileProvider.getUriForFile(RDAppManager.getInstance().getContext(),
                                    RDAppManager.getInstance().getContext().getApplicationContext().getPackageName()
                                            + ".my.package.name.provider", videoFile);
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    // A quality of 0 asks the camera for low-quality video.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    activity.startActivityForResult(intent, PICTURE_RESULT);
                } catch (SecurityException se) {
                } catch (Exception fe) {
                }
            }
        }
    }

    /**
     * Returns true only for a known request code with RESULT_OK. For example, code 100 with
     * RESULT_OK and uploadType CAMERA_VIDEO hands imageFilePath to processVideoFromCamera. Any
     * other uploadType under that code is treated as a photo. A cancelled pick returns false
     * without a message.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.showCallStack();
        Logger.debug(TAG, " onActivityResult = " + resultCode + " : " + requestCode);
        boolean result = true;
        switch (requestCode) {
            case PICTURE_RESULT:
                Logger.debug(TAG, "onActivityResult : Inside picture Result: " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    if (uploadType == UPLOAD_TYPE.CAMERA_VIDEO) {
                        processVideoFromCamera(imageFilePath);
                    } else {
                        processImageFromCamera(imageFilePath);
                    }
                } else {
                    result = false;
                }
                break;
            case ACTIVITY_SELECT_IMAGE:
                Logger.debug(TAG, "onActivityResult : Inside select Image : " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    processSelectedMedia(activity, data);
                } else {
                    result = false;
                }
                break;
            // Any request code other than the two above shows a toast and returns false.
            default:
                Toast.makeText(activity, "Failed to get image from Camera", Toast.LENGTH_LONG).show();
                result = false;
        }
        return result;
    }

    /**
     * Camera video is passed on as recorded, with no re-encoding, under VIDEO_RECORD_FINISHED.
     */
    private static void processVideoFromCamera(String cameraVideoPath) {
        Logger.debug(TAG, "SELECTION DONE:Video is ready to upload server" + cameraVideoPath);
        dispatchEvent(ALL_EVENTS.VIDEO_RECORD_FINISHED, cameraVideoPath);
    }

    /**
     * Decodes the whole file at full resolution with default options, then draws a filtered copy
     * rotated by angle degrees. An unreadable file makes decodeFile return null, so getWidth
     * throws; the caller catches it.
     */
    public static Bitmap rotateImage(String camerafilePath, float angle) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(camerafilePath, bmOptions);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Only EXIF orientations of 90, 180 or 270 degrees cause the file to be decoded, rotated and
     * overwritten as JPEG. Normal, undefined and mirrored values leave the file untouched. Any
     * exception or OutOfMemoryError in this step is absorbed, so IMAGE_CAPTURED_FINISHED is still
     * dispatched with the same path in every case.
     */
    private static void processImageFromCamera(String camerafilePath) {
        long beforeTime = System.currentTimeMillis();
        try {
            ExifInterface ei;
            ei = new ExifInterface(camerafilePath);
            int orientation =
                    ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            long timeBeforeGettingExif = System.currentTimeMillis();

            Bitmap rotatedbitmap = null;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedbitmap = rotateImage(camerafilePath, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedbitmap = rotateImage(camerafilePath, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedbitmap = rotateImage(camerafilePath, 270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }


            long timeBeforeRemovingImage = System.currentTimeMillis();
            if (rotatedbitmap != null) {
                // The re-encoded JPEG carries no EXIF orientation tag, so viewers will not rotate
                // it a second time.
                saveBitmapAsImage(rotatedbitmap, camerafilePath);
            }
            long timeAfterRemovingImage = System.currentTimeMillis();
        } catch (Exception | OutOfMemoryError exception) {
        }
        try {
            Logger.debug(TAG, "SELECTION DONE: Image is ready for upload : " + camerafilePath);
            dispatchEvent(ALL_EVENTS.IMAGE_CAPTURED_FINISHED, camerafilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Bitmap checkImageRotation(Bitmap pic, String filePath) {
        Logger.info(TAG, "inside activity result**********************************");
        float rotation = 0;
        try {
            rotation = exifOrientationToDegrees(new ExifInterface(filePath)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "Rotation of video: " + rotation);
        Matrix matrix = new Matrix();
        if (rotation != 0f) {
            matrix.preRotate(rotation);
        }

        Bitmap rotated_pic = null;
        try {
            rotated_pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotated_pic;
    }

    private static void processSelectedMedia(Activity activity, Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Logger.debug(TAG, "selectedImage: " + selectedImage);
        if (selectedImage == null) {
            Toast.makeText(activity, "Please select from gallery", Toast.LENGTH_LONG).show();
            Intent galleryintent = new Intent(Intent.ACTION_PICK);
            galleryintent.setType("*/*");
            activity.startActivityForResult(galleryintent, ACTIVITY_SELECT_IMAGE);
        } else {
            Cursor cursor =
                    activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // A null cursor, for example from a provider that cannot answer the query, ends the
            // flow with a toast and no event.
            if (cursor == null) {
                Toast.makeText(activity, "Please select an image from gallery", Toast.LENGTH_LONG).show();

            } else {
                cursor.moveToFirst();
                String galleryfilePath = null;

                if (filePathColumn == null || filePathColumn.length == 0 || filePathColumn[0] == null) {
                    Toast.makeText(activity, "Please select an image from gallery", Toast.LENGTH_LONG)
                            .show();
                } else {
                    // getColumnIndex returns -1 when the provider has no such column, and
                    // getString then throws. That, an empty cursor, or a null path all end in the
                    // catch. When no path was read, the null check below shows a second toast.
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    try {
                        galleryfilePath = cursor.getString(columnIndex);
                        Logger.debug(TAG, "galleryfilePath: " + galleryfilePath );
                        int ind = galleryfilePath.lastIndexOf("/");
                        String fileName = galleryfilePath.substring(ind + 1, galleryfilePath.length());
                    } catch (Exception e) {
                        Toast.makeText(activity, "Please select an image from gallery", Toast.LENGTH_LONG)
                                .show();

                    }

                    if (galleryfilePath == null) {
                        Toast.makeText(activity, "Please select an image from gallery", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        cursor.close();
                        if (selectedImage.toString().contains("/video/")
                                || selectedImage.toString().contains("/audio/")) {
                            processSelectedVideo(activity, galleryfilePath);
                        } else {
                            processSelectedImage(activity, galleryfilePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gallery images are dispatched with their original path under FILE_SELECTION_FINISHED. Unlike
     * camera photos, they are not rotated or re-encoded. If the dispatch throws, a toast is shown
     * instead.
     */
    private static void processSelectedImage(Activity activity, String galleryfilePath) {
        Logger.debug(TAG, "processSelectedImage : " + galleryfilePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        long presampleImgHeight = 0;
        if (presampleImgHeight == 10) {
            Logger.debug(TAG, "Image could not be decoded");
        } else {
            StringTokenizer st = new StringTokenizer(galleryfilePath, "/");
            while (st.hasMoreTokens()) {
                st.nextToken();
            }

            try {
                Logger.debug(TAG, "SELECTION DONE: Selected Image is ready for upload." + galleryfilePath);
                dispatchEvent(ALL_EVENTS.FILE_SELECTION_FINISHED, galleryfilePath);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(activity, "Error uploading image. Please select image from phone gallery only.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Every outcome goes through here. The event type tells the source apart: camera photo, camera
     * video or gallery pick. The path travels as the "filePath" property, tagged with the
     * connection manager's current modelName.
     */
    private static void dispatchEvent(ALL_EVENTS event, String fileName) {
        EventData d = new EventData(event, RDConnectionManager.getInstance().modelName);
        d.setProps("filePath", fileName);
        RDConnectionManager.getInstance().dispatchEvent(d);
    }

    /**
     * Uses the same event as a gallery image, so receivers can only tell the kind of file from its
     * path.
     */
    private static void processSelectedVideo(Activity activity, String galleryfilePath) {
        try {
            Logger.debug(TAG, "SELECTION DONE: Selected video is ready for upload." + galleryfilePath);
            dispatchEvent(ALL_EVENTS.FILE_SELECTION_FINISHED, galleryfilePath);
        } catch (Exception ex) {
            Toast.makeText(activity, "Uploading of video failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps only the three pure rotation values to 90, 180 and 270 degrees. Normal, undefined,
     * flipped and transposed orientations all give 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Empties the upload directory but keeps the directory itself, since deleteFile removes only
     * what lies inside the directory it is given.
     */
    public static void cleanupDir() {

        String filename = Environment.getExternalStorageDirectory().getPath() + UPLOAD_DIR;
        File file = new File(filename);
        if (file != null && file.exists()) {
            deleteFile(file);
        }

    }

    /**
     * Depth-first: each subdirectory is emptied by recursion before it is deleted, because a
     * directory must be empty to be deleted. list() returns null for a non-directory or on an I/O
     * error, and then nothing is done. Failed deletions are ignored.
     */
    public static void deleteFile(File f) {
        String[] flist = f.list();
        if (flist != null) {
            for (int j = 0; j < flist.length; j++) {
                File temp = new File(f.getAbsolutePath() + "/" + flist[j]);
                if (temp.isDirectory()) {
                    deleteFile(temp);
                    temp.delete();
                } else if (temp.delete()) {
                }
            }
        }
    }

    /**
     * Overwrites the given path with a JPEG at quality 60, deleting the old file first, so a
     * failed write can leave no file at all. Errors are printed rather than thrown, so callers
     * cannot tell whether the write succeeded.
     */
    public static void saveBitmapAsImage(Bitmap b, String file) {
        File f = new File(file);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Throwable ignore) {
            }
        }
    }
}
