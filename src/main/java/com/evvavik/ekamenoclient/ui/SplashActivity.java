/*
 * Decides at launch whether the user must go through setup or can log in with the stored
 * registration data. Users who are unregistered or have no role go to IntroActivity on the first
 * run and to ActivityRol afterwards. The NODE role starts the app directly without an engine
 * login; other roles install a BrownDispatcherClient in MainApp and send a login whose action ID
 * is followed. onActionReceived then either stores the node list and animates into the app, or
 * sends the user to RegisterActivity, or shows a critical error dialog. onBillingServiceInitiated
 * reruns the same role-based start.
 */
package com.evvavik.ekamenoclient.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnLoginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.BrownDispatcher;
import com.evvavik.ekamenoclient.logic.MyeKamenoEngine;
import com.evvavik.ekamenoclient.logic.billing.BillingListener;
import com.evvavik.ekamenoclient.logic.client.BrownDispatcherClient;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.model.InternalCommand;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;
import com.evvavik.ekamenoclient.ui.tutorial.IntroActivity;

/**
 * Splash screen that logs in with the stored registration data and then
 * starts the app.
 */
public class SplashActivity extends AnalyticsActionBarActivity implements eKamenoActionsListener, BillingListener {

    private String classTAG = SplashActivity.class.getSimpleName();
    /**
     * Launch intent extras, passed on to eKTools.startApp.
     */
    private Bundle extras;
    private boolean startWithBilling = false;
    private BrownDispatcher bd; // Action dispatcher
    private MyeKamenoEngine eks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SystemTools.setDebugLevel(SystemTools.LOG_WARNING);
        extras = getIntent().getExtras();


        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Either a missing registration or a missing role sends the user through setup. The
        // firstrun key defaults to true, so a fresh install sees the intro; this method does not
        // write the key.
        if ((!SystemTools.isRegistered(this)) || (SystemTools.getRol(this) == null)) {
            SharedPreferences preferences = getSharedPreferences("com.evvavik.ekamenoclient", MODE_PRIVATE);
            if (preferences.getBoolean("firstrun", true)) {
                startActivity(new Intent(this, IntroActivity.class));
            }
            else {
                startActivity(new Intent(this, ActivityRol.class));
            }

            // Finishes in both branches, so Back does not return to the splash screen.
            finish();
        }        else {
            startLogic();
        }

    }

    private void startLogic() {
        // Reached from onCreate only after a stored role was found.
        if (SystemTools.getRol(this).equalsIgnoreCase(SystemTools.roles.NODE.name())) {
            //This is a node, the app starts without the engine login
            eKTools.startApp(SplashActivity.this,extras);
            finish();
        } else {
            // The dispatcher is stored on MainApp, and startEngine reads bd back from there
            // instead of creating its own.
            MainApp.getInstance().setLogicDispatcher(new BrownDispatcherClient());
            startEngine();
        }
    }

    private void startEngine () {
        bd = MainApp.getInstance().getLogicDispatcher(); //Initialize the engine
        eks = MainApp.getInstance().getEngine(this);

        // Login gets RegisterActivity.class and the stored login data; the returned action ID is
        // followed so onActionReceived can pick out this login's answer.
        bd.setFollowActionID(eks.login(RegisterActivity.class, eKTools.getLoginDataAsString(this)));
    }

    @Override
    public void onActionReceived(eKamenoAction msg) {
        SystemTools.log(classTAG, "Message Received from Engine: "
                + msg.type + ": " + msg.actiondata.returndata, SystemTools.LOG_DEBUG);

        InternalCommand cmd = bd.getProcessAction(msg, this);
        // Uses the same success test as registration, such as RETURN with code 200 on the followed
        // ID. A returndata string that fails to parse as ReturnLoginData is only printed, and the
        // app still starts.
        if ((msg.type.equalsIgnoreCase(SystemTools.actionTypes.RETURN.name())) && (msg.actiondata.code<300) && (bd.isFollowedActionID(msg.actionid))) {
            //Prepare data for the node map
            try {
                ReturnLoginData loginData = SystemTools.getGson().fromJson(msg.actiondata.returndata, ReturnLoginData.class);
                bd.setNodesInSystem(loginData.nodes);
            }
            catch (Exception e) {
                //Debug data error
                e.printStackTrace();
            }

            animatedFinishOK();
        }
        else {
            InternalCommand.internalCommandTypes commandType = cmd.getCommandType();
            switch (commandType) {
                case ERROR:
                    //Finish and show login.
                    startActivity(new Intent(SplashActivity.this, RegisterActivity.class));
                    finish();
                    break;
                case CRITICALERROR:
                    // The command data is shown as the dialog message, and its only button closes
                    // the splash.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setMessage((String)cmd.getData())
                                    .setTitle(R.string.critical_error);
                            builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked OK button
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                    break;
                default:
                    bd.launchDefaultProcess(this, cmd);
                    break;
            }
        }
    }


    /**
     * Plays the logo appear animation while cross-fading the loading text, loaded text and
     * progress bar. Starting the app and finishing hang off the logo animator's listener.
     */
    public void animatedFinishOK () {
        overridePendingTransition(android.R.animator.fade_out,android.R.animator.fade_out);
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // init animations
                final Animator mLogoAnim = AnimatorInflater.loadAnimator(SplashActivity.this, R.animator.custom_appear);
                mLogoAnim.setTarget(findViewById(R.id.logo));
                mLogoAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Starting the app on end, cancel or repeat means the splash never stays
                        // open after the logo animation stops.
                        eKTools.startApp(SplashActivity.this, extras);
                        finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        eKTools.startApp(SplashActivity.this,extras);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        eKTools.startApp(SplashActivity.this,extras);
                        finish();
                    }
                });

                // Initialize animators
                final Animator mText1Anim = AnimatorInflater.loadAnimator(SplashActivity.this, android.R.animator.fade_out);
                final Animator mText2AnimFin = AnimatorInflater.loadAnimator(SplashActivity.this, android.R.animator.fade_in);
                final Animator mText2AnimFout =AnimatorInflater.loadAnimator(SplashActivity.this, android.R.animator.fade_out);
                final Animator mLoading =AnimatorInflater.loadAnimator(SplashActivity.this, android.R.animator.fade_out);

                mText1Anim.setTarget(findViewById(R.id.loadingText));
                mText2AnimFin.setTarget(findViewById(R.id.loadedText));
                mText2AnimFout.setTarget(findViewById(R.id.loadedText));
                mLoading.setTarget(findViewById(R.id.progressBar));

                // Timings come from splash_rotation_time. A value of 1000 gives the loading text a
                // 500 ms fade-out and the loaded text a 500 ms fade-in, then a 500 ms fade-out
                // delayed by 500 ms, while the progress bar fades over 1000 ms.
                mText1Anim.setDuration(getResources().getInteger(R.integer.splash_rotation_time)/2);
                mText2AnimFin.setDuration(getResources().getInteger(R.integer.splash_rotation_time) / 2);
                mText2AnimFout.setStartDelay(getResources().getInteger(R.integer.splash_rotation_time)/2);
                mText2AnimFout.setDuration(getResources().getInteger(R.integer.splash_rotation_time) / 2);
                mLoading.setDuration(getResources().getInteger(R.integer.splash_rotation_time));

                // Start animations
                mText1Anim.start();
                mText2AnimFin.start();
                mText2AnimFout.start();
                mLoading.start();
                mLogoAnim.start();
            }
        });
    }

    /**
     * Once billing is ready, resets startWithBilling and runs the same role-based start as
     * onCreate.
     */
    @Override
    public void onBillingServiceInitiated() {
        startWithBilling = false;
        startLogic();
    }
}
