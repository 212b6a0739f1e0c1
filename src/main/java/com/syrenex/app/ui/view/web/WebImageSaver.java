/*
 * Saves an image from a web page into the device camera album. The image is either downloaded from
 * an http or protocol-relative URL, or decoded from a base64 data URI. A save starts from a long
 * press on an image, which shows a confirm dialog first, or from beginSave. Both paths store the
 * URL in imageUrl and then request storage permission. A grant calls saveImage; a denial shows a
 * dialog that either asks again or sends the user to app settings. consumeResume uses the
 * awaitingPermission and pendingSave flags to decide how to treat the next resume, including
 * retrying the save when permission was granted in settings.
 */
package com.syrenex.app.ui.view.web;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fc.tjlib.base.ContextHolder;
import com.fc.tjlib.permission.PermissionCallback;
import com.fc.tjlib.permission.PermissionUtils;
import com.tencent.smtt.sdk.WebView;
import com.syrenex.app.ui.base.BaseActivity;
import com.syrenex.app.ui.view.dialog.ConfirmDialog;
import com.syrenex.app.ui.view.dialog.DialogListener;
import lib.base.core.image.ImageLoader;
import app.base.core.image.listener.ImageLoadListener;
import app.base.core.toast.ToastUtils;
import app.device.DeviceInfo;
import app.base.core.util.ImageUtils;

import java.io.File;
import java.util.List;

public class WebImageSaver implements ImageSaveListener {
    private BaseActivity activity;
    private WebViewHost host;
    /**
     * Set each time a permission request starts. The next consumeResume clears it and reports that
     * resume as consumed, without saving.
     */
    private boolean awaitingPermission;
    private String imageUrl;
    /**
     * Set only when the user is sent to system settings. On the next resume it triggers a save if
     * write permission is now held, and it is cleared either way.
     */
    private boolean pendingSave;

    public WebImageSaver(BaseActivity activity, WebViewHost host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Registers this saver as the host's image save listener, then asks for both storage
     * permissions. A grant saves the stored imageUrl. A denial opens showPermissionDialog with the
     * never-ask-again flag.
     */
    private void requestStoragePermission() {
        awaitingPermission = true;
        host.setImageSaveListener(this);
        PermissionUtils.request(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        saveImage(imageUrl);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions, boolean neverAskAgain) {
                        showPermissionDialog(neverAskAgain);
                    }
                });
    }

    /**
     * Returns a file name not yet used in saveDir. It keeps originName when that is free;
     * otherwise it adds or increases a bracketed counter before the extension. Example: if a.jpg
     * exists it tries a(1).jpg, a(2).jpg and so on. If a(3).jpg exists, the counter starts at 3,
     * the base becomes "a", and the next try is a(4).jpg. A name such as .png has a dot at index
     * 0, so it is treated as having no extension.
     */
    private String uniqueFileName(String saveDir, String originName) {
        String baseName;
        String extension;
        int dotIndex = originName.lastIndexOf('.');
        if (dotIndex < 1) {
            baseName = originName;
            extension = "";
        } else {
            baseName = originName.substring(0, dotIndex);
            extension = originName.substring(dotIndex);
        }

        int counter = 0;
        if (baseName.endsWith(")")) {
            int leftBracket = baseName.lastIndexOf("(");
            // Needs at least one character inside the brackets, so "a()" keeps its name unchanged,
            // as does a number of ten or more digits, which may not fit an int.
            if (leftBracket > 0 && baseName.length() - leftBracket > 2) {
                String numberPart = baseName.substring(leftBracket + 1, baseName.length() - 1);
                if (isAllDigits(numberPart) && numberPart.length() < 10) {
                    counter = Integer.valueOf(numberPart);
                    baseName = baseName.substring(0, leftBracket);
                }
            }
        }

        // The first check uses the unchanged originName. A counted name is built only when that
        // file already exists.
        File target = new File(saveDir + "/" + originName);
        while (target.exists()) {
            counter++;
            String newName = baseName + "(" + counter + ")" + extension;
            target = new File(saveDir + "/" + newName);
        }

        return target.getName();
    }

    /**
     * Builds DCIM/Camera/ under the external storage root and creates it when missing. The
     * returned path ends in a slash, so callers append a file name to it directly.
     */
    private String getCameraDirectory() {
        File sdRoot = Environment.getExternalStorageDirectory();
        File cameraDir = new File(sdRoot.toString() + "/DCIM/Camera/");
        String cameraPath = sdRoot.toString() + "/DCIM/Camera/";
        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
        return cameraPath;
    }

    /**
     * Returns true for an empty string. The caller only passes strings of at least one character,
     * because it requires length minus the bracket index to be greater than 2.
     */
    private boolean isAllDigits(String value) {
        for (int i = 0; i < value.length(); ++i) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void showSaveFailed() {
        ToastUtils.getInstance().show("保存图片失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    private void showSaveSucceeded() {
        ToastUtils.getInstance().show("保存图片成功", Toast.LENGTH_SHORT);
    }

    /**
     * Requires mounted external storage, then branches on the form of the URL. Network URLs are
     * loaded through ImageLoader and written in its callback. Anything else is parsed as a data
     * URI and written immediately. Each successful write is followed by a media scanner broadcast
     * for the new file.
     */
    private void saveImage(String url) {
        if (!DeviceInfo.isExternalStorageMounted()) {
            ToastUtils.getInstance().show("请插入Sdcard，再进行保存", Toast.LENGTH_LONG);
            return;
        }

        if (url.startsWith("http") || url.startsWith("//")) {
            // The text after the last slash, prefixed with pic_, becomes the file name. Example: a
            // URL ending in /img/cat.png gives pic_cat.png. The image is saved as PNG only when
            // that name ends in .png, and as JPEG otherwise.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            String externalDirectory = getCameraDirectory();
            // The unique name is chosen before the download starts, so it reflects the folder
            // contents at that moment.
            String finalName = externalDirectory + uniqueFileName(externalDirectory, "pic_" + fileName);
            ImageLoader.loadImage(url, null, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    String savedPath;
                    if (fileName.toLowerCase().endsWith(".png")) {
                        savedPath = ImageUtils.saveBitmap(finalName, loadedImage, Bitmap.CompressFormat.PNG);
                    } else {
                        savedPath = ImageUtils.saveBitmap(finalName, loadedImage, Bitmap.CompressFormat.JPEG);
                    }
                    if (TextUtils.isEmpty(savedPath)) {
                        showSaveFailed();
                        return;
                    }
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + finalName)));
                    showSaveSucceeded();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String message) {
                    showSaveFailed();
                }
            });
            return;
        }

        // Data URI: "<mime header>,<base64 payload>"
        String[] dataParts = url.split(",");
        // With fewer than two parts there is no comma and no payload. Only the first two parts are
        // used: the header and the encoded data.
        if (dataParts.length < 2) {
            showSaveFailed();
            return;
        }

        String mimeType = dataParts[0];
        Bitmap imageBitmap = ImageUtils.decodeBase64(dataParts[1]);
        if (imageBitmap == null) {
            showSaveFailed();
            return;
        }

        Bitmap.CompressFormat compressFormat;
        // A data URI carries no name, so the file is named from the current milliseconds. It
        // becomes .png with PNG format when the header mentions png, and .jpg with JPEG otherwise.
        // This path does not use uniqueFileName.
        String fileName = "snapkeep_" + System.currentTimeMillis();
        if (mimeType.contains("png")) {
            compressFormat = Bitmap.CompressFormat.PNG;
            fileName = fileName + ".png";
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
            fileName = fileName + ".jpg";
        }

        String fullDirectory = getCameraDirectory();
        if (!TextUtils.isEmpty(ImageUtils.saveBitmap(fullDirectory + fileName, imageBitmap, compressFormat))) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fullDirectory + fileName)));
            showSaveSucceeded();
        } else {
            showSaveFailed();
        }
    }

    /**
     * Asks for confirmation in a two-button dialog. Only the positive button goes on to the
     * permission request; cancel and negative just dismiss the dialog.
     */
    private void showSaveDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setButtonMode(2, new DialogListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onNegative() {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositive() {
                confirmDialog.dismiss();
                requestStoragePermission();
            }
        });
        confirmDialog.setMessage("是否保存该图片到您的手机相册？");
        confirmDialog.setTitle("");
        confirmDialog.setNegativeText("否");
        confirmDialog.setPositiveText("是");
        confirmDialog.show();
    }

    /**
     * Shown after a denial. When the system will no longer prompt, the positive button sets
     * pendingSave, registers this saver with the host and opens app settings, so consumeResume can
     * finish the save on return. Otherwise the positive button simply requests the permission
     * again.
     */
    private void showPermissionDialog(boolean neverAskAgain) {
        ConfirmDialog permissionDialog = new ConfirmDialog(activity);
        permissionDialog.setButtonMode(2, new DialogListener() {
            @Override
            public void onCancel() {
                permissionDialog.dismiss();
            }

            @Override
            public void onNegative() {
                permissionDialog.dismiss();
            }

            @Override
            public void onPositive() {
                permissionDialog.dismiss();
                if (neverAskAgain) {
                    pendingSave = true;
                    host.setImageSaveListener(WebImageSaver.this);
                    PermissionUtils.openAppSettings(ContextHolder.getContext());
                } else {
                    requestStoragePermission();
                }
            }
        });

        if (neverAskAgain) {
            permissionDialog.setMessage("保存图片到您的手机相册,需要您授予手机存储权限，请前往设置开启");
            permissionDialog.setTitle("");
            permissionDialog.setNegativeText("取消");
            permissionDialog.setPositiveText("前往设置");
        } else {
            permissionDialog.setMessage("保存图片到您的手机相册,需要您授予手机存储权限");
            permissionDialog.setTitle("");
            permissionDialog.setNegativeText("取消");
            permissionDialog.setPositiveText("授权");
        }
        permissionDialog.show();
    }

    @Override
    public boolean consumeResume() {
        if (awaitingPermission) {
            awaitingPermission = false;
            return true;
        }

        if (pendingSave && PermissionUtils.hasPermission(ContextHolder.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImage(imageUrl);
        }

        if (pendingSave) {
            pendingSave = false;
            return true;
        }

        return false;
    }

    public void beginSave(String url) {
        imageUrl = url;
        requestStoragePermission();
    }

    /**
     * Handles only IMAGE_TYPE hits: it takes the image URL from getExtra and shows the confirm
     * dialog. Returning false for other hit types leaves the long press to the caller.
     */
    public boolean onLongClick(WebView.HitTestResult hitTestResult) {
        int type = hitTestResult.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            imageUrl = hitTestResult.getExtra();
            showSaveDialog();
            return true;
        }
        return false;
    }

}
