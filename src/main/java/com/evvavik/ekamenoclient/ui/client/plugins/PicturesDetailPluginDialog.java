/*
 * Shows pictures sent by the node in a plugin detail dialog. Each incoming action whose return
 * type is IMAGE is decoded from Base64 into a bitmap on the thread that delivered it, and only the
 * finished bitmap is handed to the UI thread for the ImageView. Every other return type goes to
 * the base dialog's handling. The layout is chosen in the constructor through the inherited
 * loadLayout field.
 */
package com.evvavik.ekamenoclient.ui.client.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.ui.client.DetailPluginBaseDialog;

/**
 * Detail dialog for the real time picture plugin: its commands as buttons, and each picture the
 * node sends shown as it arrives, in place of the one before.
 */
public class PicturesDetailPluginDialog extends DetailPluginBaseDialog {

    private String classTAG = PicturesDetailPluginDialog.class.getSimpleName();
    private ImageView pictureHolder;

    public PicturesDetailPluginDialog() {
        this.loadLayout = R.layout.dialog_plugin_pictures;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so the pictureholder view from the layout can be found.
        pictureHolder = (ImageView) findViewById(R.id.pictureholder);
    }

    @Override
    public void onActionReceived(final eKamenoAction msg) {
        // The return type is compared with the enum name IMAGE, ignoring case, so "image" also
        // matches. A null returntype makes equalsIgnoreCase throw here.
        if (msg.actiondata.returntype.equalsIgnoreCase(SystemTools.returnTypes.IMAGE.name())) {
            SystemTools.log(classTAG, "IMAGE RECEIVED", SystemTools.LOG_DEMO);
            byte[] imageData = Base64.decode(msg.actiondata.returndata, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not an image, and setImageBitmap(null)
            // then leaves the view empty.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // Only the view update is posted, because views may only be touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pictureHolder.setImageBitmap(bitmap);
                }
            });
        } else {
            super.onActionReceived(msg);
        }
    }
}
