/*
 * Sends the cached JPEG screenshot through the system share chooser, exposed as a content URI from
 * the FileProvider whose authority is the package name plus ".provider".
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Shares the screenshot that GameHelper.shareHighScore wrote to the cache folder. */
class ShareManager {

    void startShare(Activity activity) {
        File screenshot = new File(activity.getCacheDir(), "LocoRunScrShot2.jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", screenshot);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read that URI without any storage permission of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, "Share your high score"));
    }
}
