/*
 * Shows a security plugin's detail dialog: an image switcher that fades between received images,
 * an alarm toggle button, a siren button and a premium prompt. Whenever status flag 4 is set on
 * resume or on an alarm tap, command 5 is launched with "LOW" to ask for an image. Images arrive
 * through onActionReceived, are decoded from Base64 (and written to disk first when their
 * criticity is CRITICAL), shown, and then passed to refreshImage. refreshImage uses
 * maxPicturesRemaining, which shares its budget with onResume and the alarm button, to decide
 * whether to request again or to reveal the premium text. Status updates relabel both buttons from
 * flags 4 and 64.
 */
package com.evvavik.ekamenoclient.ui.client.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.eKamenoTools;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.ui.client.DetailPluginBaseDialog;

import java.io.File;

public class SecurityDetailPluginDialog extends DetailPluginBaseDialog {

    private String classTAG = SecurityDetailPluginDialog.class.getSimpleName();
    /**
     * Holds the value returned by the latest command-5 launch; it is overwritten on every new
     * request.
     */
    private String followActionID;
    ImageSwitcher imageHolder;
    TextView buttonAlarm;
    TextView buttonSiren;
    TextView textPremium;
    File imgFile;
    /**
     * Countdown that refreshImage decrements; onResume, the alarm button and refreshImage reset it
     * to maxPictures, for example 10.
     */
    int maxPicturesRemaining = 0;
    int maxPictures = 10;
    private boolean refreshOnResume =false;

    public SecurityDetailPluginDialog() {
        // Set in the constructor so the layout id and recycler setting are in place before any
        // lifecycle callback runs.
        this.loadLayout = R.layout.dialog_plugin_security;
        this.setFillRecyclerView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get image holder
        imageHolder = (ImageSwitcher) findViewById(R.id.imageholder);
        buttonAlarm = (TextView) findViewById(R.id.buttonalarm);
        buttonSiren = (TextView) findViewById(R.id.buttonsiren);
        textPremium = (TextView)findViewById(R.id.textPremium);

        // Create a new ImageView set it's properties
        imageHolder.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(SecurityDetailPluginDialog.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });

        // Declare in and out animations and load them using AnimationUtils class
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        // set the animation type to imageSwitcher
        imageHolder.setInAnimation(fadeIn);
        imageHolder.setOutAnimation(fadeOut);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillUserInterface();
        setButtonsTexts();
        // Each resume starts a fresh picture budget and hides the premium prompt, so a non-premium
        // user gets another full run of pictures.
        maxPicturesRemaining=maxPictures;
        textPremium.setVisibility(View.GONE);

        if (eKamenoTools.isFlag(this.plugin.getStatus().status, 4))
            followActionID=launchCommandPlugin(5, new String[]{"LOW", null, null});
    }

    private void fillUserInterface(){

        imageHolder.setImageResource(R.drawable.preview_icon);

        buttonAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // When flag 4 is clear, the budget is reset, command 0 is sent and an image is
                // requested at once; when it is set, command 3 is sent instead, and the status is
                // refreshed in both cases.
                if (!eKamenoTools.isFlag(SecurityDetailPluginDialog.this.plugin.getStatus().status, 4)) {
                    maxPicturesRemaining=maxPictures;
                    textPremium.setVisibility(View.GONE);
                    launchCommandPlugin(0);
                    followActionID = launchCommandPlugin(5, new String[]{"LOW", null, null});
                } else {
                    launchCommandPlugin(3);
                }
                refreshStatus();
            }
        });

        buttonSiren.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                launchCommandPlugin(4);
            }
        });

        textPremium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Records an analytics event before starting the subscription purchase flow from
                // this dialog.
                MainApp.getInstance().sendEvent("PREMIUM", "CLICK", "SECURITYPLUGIN", 0);
                MainApp.getInstance().getBillingDelegate().tryBuySubscription(SecurityDetailPluginDialog.this);
            }
        });

    }


    private void refreshImage(){

        // Only a premium user whose counter is at 1 or below requests the next image here, and
        // only while flag 4 is still set.
        if (checkContinueRefreshing()){

            if (eKamenoTools.isFlag(this.plugin.getStatus().status, 4)) {
                maxPicturesRemaining = maxPictures;
                followActionID = launchCommandPlugin(5, new String[]{"LOW", null, null});
            }
        }else{
            // Example: non-premium with a counter of 10, ten calls bring it to 0, and
            // checkShowText then turns the prompt visible.
            maxPicturesRemaining--;
            if (checkShowText()){
                // The visibility change is posted to the UI thread because this method is also
                // reached from onActionReceived.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textPremium.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

    }

    @Override
    public void refreshStatus()
    {
        super.refreshStatus();
    }


    private boolean checkShowText(){
        // True only for non-premium users once the budget is spent.
        return (maxPicturesRemaining<=0 && !SystemTools.isPremium());
    }

    private boolean checkContinueRefreshing(){
        // True only for premium users whose budget is down to its last picture.
        return (SystemTools.isPremium() && maxPicturesRemaining<=1);
    }

    private void setButtonsTexts(){
        // Flag 4 selects the stop or activate label for the alarm button, and flag 64 does the
        // same for the siren button below.
        if (eKamenoTools.isFlag(this.plugin.getStatus().status, 4))
            buttonAlarm.setText(getResources().getText(R.string.stopalarm));
        else buttonAlarm.setText(getResources().getText(R.string.activatealarm));

        if (eKamenoTools.isFlag(this.plugin.getStatus().status, 64))
            buttonSiren.setText(R.string.StopAlarm);
        else buttonSiren.setText(R.string.LaunchAlarm);


    }


    @Override
    public void updateStatusText(final eKamenoPluginStatus newStatus ) {
        super.updateStatusText(newStatus);
        // A null status skips the button and image refresh; the base class still receives it
        // first.
        if (newStatus !=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setButtonsTexts();
                    // refreshImage is called from this UI-thread runnable only while flag 4 is
                    // set.
                    if (eKamenoTools.isFlag(newStatus.status, 4))
                        refreshImage();
                }
            });
        }
    }




    @Override
    public void onActionReceived(final eKamenoAction msg) {

        SystemTools.log(classTAG, "Message Received from Engine: " + msg.type + ": " + msg.actiondata.returndata, SystemTools.LOG_DEBUG);

        // Return types are compared case-insensitively; every non-image action is handed to the
        // base dialog.
        if (msg.actiondata.returntype.equalsIgnoreCase("IMAGE")) {
            SystemTools.log(classTAG, "IMAGE RECEIVED", SystemTools.LOG_DEMO);
            final byte[] imageData = Base64.decode(msg.actiondata.returndata, Base64.DEFAULT);
            Bitmap bitmap;

            // CRITICAL images are saved under their action id and decoded from that file; the
            // in-memory bytes are used when the file is missing or the image is not critical.
            if (msg.criticity.equalsIgnoreCase(SystemTools.criticity.CRITICAL.name())) {

                imgFile = new File(eKTools.saveImageToDisk(this, msg.actionid, imageData));
                if (imgFile.exists())
                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                else bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } else bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            final Drawable drawable = new BitmapDrawable(bitmap);

            // The drawable is built here but set on the UI thread, since the switcher is a view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageHolder.setImageDrawable(drawable);
                }
            });

            // Runs after the display is posted, so every received image advances the picture
            // budget.
            refreshImage();

        } else{
            super.onActionReceived(msg);
        }
    }

}
