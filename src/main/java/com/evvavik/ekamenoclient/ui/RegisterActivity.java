/*
 * Registers this device with the engine after the user signs in through Google+ or Facebook, then
 * moves on to the node screen or the splash screen. Both sign-in buttons first call checkFields,
 * which requires a non-empty device name. A successful provider sign-in leads to sendUserToServer,
 * which starts a UserRegisterTask: the task resets the stored registration and calls the engine's
 * register in the background. The engine's answer comes back through onActionReceived, which
 * either runs the success animation and the next activity, or shows error feedback on the form.
 * The Google connection flow is steered by the mSignInClicked and mIntentInProgress flags across
 * onConnectionFailed, onActivityResult and onConnected.
 */
package com.evvavik.ekamenoclient.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.BrownDispatcher;
import com.evvavik.ekamenoclient.logic.MyeKamenoEngine;
import com.evvavik.ekamenoclient.logic.client.BrownDispatcherClient;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.logic.node.NodeMain;
import com.evvavik.ekamenoclient.model.InternalCommand;
import com.evvavik.ekamenoclient.ui.node.MainNodeActivity;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 */
public class RegisterActivity extends AnalyticsActionBarActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        eKamenoActionsListener {

    /**
     * Tag passed to SystemTools.log when an engine message is logged in onActionReceived.
     */
    private String classTAG = RegisterActivity.class.getSimpleName();
    /**
     * Request code for Google resolution intents; onActivityResult runs the Google reconnect steps
     * only for this code, and every result is still handed to the Facebook session.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Device name typed by the user; checkFields requires it and UserRegisterTask reads it when
     * the task object is constructed.
     */
    private EditText mDeviceName;

    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.*/
    private boolean mIntentInProgress;

    /**
     * Set when the Google button starts a connect, so a failed connect launches the resolution at
     * once; onConnected and a non-OK resolution result clear it.
     */
    private boolean mSignInClicked;

    /**
     * Last failed connection result, read by resolveSignInError; it is only assigned in
     * onConnectionFailed while no resolution intent is pending.
     */
    private ConnectionResult mConnectionResult;
    private ProgressBar mProgressView;
    /**
     * Form container that is shaken on validation errors and faded out after a successful
     * registration.
     */
    private View mEmailLoginFormView;

    /**
     * Logo view that is the target of the pulse, rubber band, tada and flip-out feedback
     * animations.
     */
    private ImageView logo;

    // Animation
    private RotateAnimation anim;

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;
    /**
     * Sign-out button; its handler is attached in onResume.
     */
    private Button signoutButtonView;

    /**
     * Records the action ID of the register call and turns engine messages into InternalCommands
     * in onActionReceived; a new instance is created on every resume.
     */
    private BrownDispatcher bd; // Action dispatcher
    /**
     * Engine from the MainApp singleton; its register call returns the action ID that bd follows.
     */
    private MyeKamenoEngine eks;


    /**
     * Binds the views, sets up the rotate animation and wires both sign-in buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_social);

        // Set up the login form.
        mDeviceName = (EditText) findViewById(R.id.devicename);
        mEmailLoginFormView = findViewById(R.id.email_login_form);

        mProgressView = (ProgressBar) findViewById(R.id.login_progress);
        signoutButtonView = (Button) findViewById(R.id.sign_out_button);
        logo = (ImageView) findViewById(R.id.logo);
		anim = new RotateAnimation( 0, 0, 0, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);

        // Builds mGoogleApiClient here, so onDestroy and the button handlers can use it without a
        // null check.
        prepare_gplus_login();
        // Prepare the structure to login with Facebook
		prepare_fb_login();

    }

    //Code to run on Resume
    @Override
    protected void onResume() {
        // bd is replaced by a new BrownDispatcherClient on each resume, while eks is fetched from
        // the application singleton with this activity passed in.
        super.onResume();
        //Initialize the engine
        bd = new BrownDispatcherClient();
        eks = MainApp.getInstance().getEngine(this);

        // Signs out of each provider independently. Google is handled only if its client is
        // connected, and Facebook only if an open active session exists, each with its own
        // snackbar. If neither is signed in, the press shows nothing.
        signoutButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                /***
                 * Google logout
                 ***/
                //Disconnect from API
                if (mGoogleApiClient.isConnected()) {
                    // Clearing the default account needs a connected client, so it comes before
                    // disconnect.
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                    Snackbar.with(RegisterActivity.this)
                            .text(getString(R.string.logoutgplus))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).show(RegisterActivity.this);
                }

                /**
                 * Facebook logout
                 ***/
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.close();
                    Snackbar.with(RegisterActivity.this)
                            .text(getString(R.string.logoutfacebook))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).show(RegisterActivity.this);
                }
            }
        });

    }

    // The Google client is released with the screen.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the client built in onCreate when the screen goes away.
        mGoogleApiClient.disconnect();
    }

    /**
     * Builds the Google client with this activity as both connection and failure listener,
     * requesting the Plus login scope, and wires the Google button.
     */
    public void prepare_gplus_login() {
        // Initializing google plus api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        findViewById(R.id.gplus_sign_in_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Gplus Button
                        if (checkFields()) {
                            // With a valid device name, a connected client sends the profile at
                            // once. An idle client starts a connect with mSignInClicked set, so a
                            // failure goes straight to resolution. A client that is already
                            // connecting is disconnected instead.
                            if (mGoogleApiClient.isConnected()) {
                                sendGplusUserToServer();
                            } else if (!mGoogleApiClient.isConnecting()) {
                                mSignInClicked = true;
                                mGoogleApiClient.connect();
                            }
                            else {
                                mGoogleApiClient.disconnect();
                            }
                        }

                    }
                });

    }

    /**
     * The Facebook button starts the login only after checkFields passes.
     */
    public void prepare_fb_login() {
        findViewById(R.id.facebook_sign_in_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (checkFields()) {
                            logingWithFacebook();
                        }

                    }
                });
    }

    /**
     * Opens the active Facebook session with public_profile and email, allowing the login UI. On
     * each state change with an open session, it sends an asynchronous /me request whose response
     * goes to handleFBLoginResponse.
     */
    private void logingWithFacebook () {
        List<String> permissions = Arrays.asList("public_profile", "email");
        //Create an access session and request the basic info from FB of the users.
        Session.openActiveSession(this, true, permissions, new Session.StatusCallback() {
            // callback whan session changes
            @Override
            public void call(Session session, SessionState state,
                             Exception exception) {
                // An exception is only logged; the state check below still runs, so an open
                // session carries on.
                if (exception != null) {
                    Log.d("Facebook Login Error: ", "Exception "
                            + exception.getMessage());
                }
                Log.d("Facebook", "Session State: " + session.getState());

                if (session.isOpened()) {
                    // make request to the /me API to get Graph user
                    Bundle params = new Bundle();
                    // Limits the Graph response to the three fields read in handleFBLoginResponse.
                    params.putString("fields", "email,name,id");
                    Request request = new Request(session, "/me", params,
                            HttpMethod.GET, new Request.Callback() {
                        public void onCompleted(Response response) {
                            handleFBLoginResponse(response);
                        }
                    });
                    request.executeAsync();
                }

            }
        });

    }

    /**
     * A response error shows a snackbar. Otherwise the Facebook id becomes the password and
     * picture URL, and registration runs with user type "FB". Any exception while reading the
     * properties, for example a missing email, opens a dialog that offers to request the read
     * permissions again.
     */
    public void handleFBLoginResponse (Response response) {

        if (response.getError() != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Snackbar.with(getApplicationContext())
                            .text(getString(R.string.loginrequesterror))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).show(RegisterActivity.this);
                }
            });

        } else {
            GraphObject go = response.getGraphObject();
            try{
                // Worked example: id "1234" gives the password "eK1234!" and the large-picture URL
                // for user 1234.
                String fbUserId = go.getProperty("id").toString();
                String profilePictureUrl = "";
                // The picture URL stays empty when the id string is empty.
                if(!go.getProperty("id").toString().isEmpty()) {
                    profilePictureUrl = "https://graph.facebook.com/" + fbUserId + "/picture?type=large";
                }
                sendUserToServer(go.getProperty(
                        "email").toString(), "eK"+fbUserId+"!", "FB", profilePictureUrl);
            }
            catch (Exception e) {
                // The dialog has only a positive button; it requests basic_info and email read
                // permissions on the active session, if there is one.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permissions_alert_title)
                        .setMessage(R.string.permissions_alert_text)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Session session = Session
                                                .getActiveSession();
                                        if (session != null) {
                                            session.requestNewReadPermissions(new Session.NewPermissionsRequest(
                                                    RegisterActivity.this,
                                                    Arrays.asList(
                                                            "basic_info",
                                                            "email")));
                                        }
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        }

    }


    /**
     * Returns true only when no registration task is running and the device name is non-empty.
     * While mAuthTask is set, it returns false without touching the form, so neither button can
     * start a second registration. An empty name sets the required-field error, focuses the field
     * and shakes the form.
     */
    public boolean checkFields () {
        boolean result = false;
        if (mAuthTask != null) {}
        else {
            // Reset errors.
            mDeviceName.setError(null);

            String devicename = mDeviceName.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check for a valid device name.
            if (TextUtils.isEmpty(devicename)) {
                mDeviceName.setError(getString(R.string.error_field_required));
                focusView = mDeviceName;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
                YoYo.with(Techniques.Shake)
                        .duration(700)
                        .playOn(mEmailLoginFormView);
            }
            // Reached only with a non-empty device name, so only this path enables a sign-in.
            if (!cancel) result = true;

        }
        return result;
    }

    /**
     * Shows or hides the progress UI.
     * @param show whether the progress UI is shown
     */
    public void showProgress(final boolean show) {
        // The rubber band plays only when showing; hiding uses INVISIBLE, so the progress bar
        // keeps its place in the layout.
        if (show) YoYo.with(Techniques.RubberBand)
                .duration(700)
                .playOn(logo);
        mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs the engine registration off the UI thread. Its constructor runs on the caller's thread
     * and resets the stored state first: registered is set false, the device ID null, and the new
     * email and picture URL are saved. doInBackground only hands the register call to the engine
     * and always returns true; the real outcome arrives later through onActionReceived. Both
     * completion paths clear mAuthTask, so checkFields accepts input again, and hide the progress
     * bar.
     */
    public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {

        private String accountName;
        private String password;
        private String usertype;
		private String profilePictureUrl;
        /**
         * Read when the task object is created, so later edits to the field do not change this
         * registration.
         */
        private String deviceName = mDeviceName.getText().toString();

        UserRegisterTask(String accountName, String password, String usertype, String profilePictureUrl) {
            this.accountName = accountName;
            this.password = password;
            this.usertype = usertype;
			this.profilePictureUrl = profilePictureUrl;

            YoYo.with(Techniques.Pulse)
                    .duration(800)
                    .playOn(logo);

            SystemTools.setRegistered(RegisterActivity.this,false);
            SystemTools.setDID(RegisterActivity.this, null);
            SystemTools.setEmail(RegisterActivity.this, accountName);
			SystemTools.setProfilePictureUrl(RegisterActivity.this,profilePictureUrl);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The action ID returned by register is stored so onActionReceived can recognise the
            // engine's answer with isFollowedActionID.
            bd.setFollowActionID(eks.register(deviceName, eKTools.getRegisterDataAsString(RegisterActivity.this, accountName , password, deviceName, usertype)));

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            showProgress(false);
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);

        }

    }


    /**
     * Set in sendUserToServer and cleared by the task's onPostExecute or onCancelled; a non-null
     * value means a registration is in progress.
     */
    private UserRegisterTask mAuthTask = null;




    /**
     * Called when our Activity could not connect to Google Play services.
     * onConnectionFailed indicates that an attempt was made to connect the
     * client to Google Play services but the attempt was unsuccessful. We will
     * try to fix the error in onActivityResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Launches at most one resolution intent at a time. If sending it throws, the flag is
        // reset and a new connect starts. After a successful launch the flag stays true, so the
        // block below is skipped.
        if (!mIntentInProgress && result.hasResolution()) {
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(result.getResolution()
                                .getIntentSender(), RC_SIGN_IN, null, 0, 0,
                        0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Try to
                // connect again.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }

        // With no resolution pending, the result is kept; if the user had pressed the Google
        // button, resolution is attempted right away.
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the
            // user clicks on the Gplus login button.
            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // For Google resolution results, the pending flag is cleared and a connect starts if one
        // is not already running. A result other than OK drops mSignInClicked, so a later failure
        // does not relaunch the resolution on its own.
        if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }

        // Every result, including RC_SIGN_IN, also goes to the active Facebook session so its
        // login flow can complete.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, responseCode, intent);
        }
    }

    /**
     * Method to resolve any failed signin errors
     */
    private void resolveSignInError() {
        // Uses the stored mConnectionResult; when it has no resolution, nothing happens and the
        // client stays disconnected.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(mConnectionResult.getResolution()
                        .getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Every successful connect registers the user, including the reconnect after a resolution or
     * after onConnectionSuspended.
     */
    @Override
    public void onConnected(Bundle bundle) {

        // Reset the boolean flag back to false for next time.
        mSignInClicked = false;

        Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();

        // Get user's information
        sendGplusUserToServer();
    }

    //Send things to server
    private void sendGplusUserToServer () {
        // The account name is used as the email. If the current person is unavailable, the
        // password stays "Unknown" and the picture URL stays empty; person id "42" would give
        // "eK42!".
        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        String password = "Unknown";
		String profilePictureUrl = "";
        // Get other params from the profile
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
            password = "eK"+currentPerson.getId()+"!";
			profilePictureUrl = currentPerson.getImage().getUrl();
        }
        sendUserToServer(email, password, "GP", profilePictureUrl);
    }

    /**
     * Shows the progress bar and starts a new UserRegisterTask. From Honeycomb on it runs on the
     * thread pool executor, so it is not queued behind other AsyncTasks on the serial default
     * executor.
     */
    private void sendUserToServer (String accountName, String password, String usertype, String profilePictureUrl) {

        showProgress(true);
        mAuthTask = new UserRegisterTask(accountName, password, usertype, profilePictureUrl);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            mAuthTask.execute((Void) null);
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnects at once, and the resulting onConnected registers again.
        mGoogleApiClient.connect();
    }
    /**
     * Success requires all three conditions: a RETURN type, a code below 300, and the action ID
     * followed since the last register call. For example, code 200 on the followed ID calls
     * loginOK, while a code of 411, or any message for another ID, falls through to the command
     * type from bd. ERROR and CRITICALERROR both go to loginError, and other types go to
     * launchDefaultProcess.
     */
    @Override
    public void onActionReceived(eKamenoAction msg) {
        SystemTools.log(classTAG, "Message Received from Engine: "
                + msg.type + ": " + msg.actiondata.returndata, SystemTools.LOG_DEBUG);

        // getProcessAction runs for every message, including a success, before the check below.
        InternalCommand cmd = bd.getProcessAction(msg, this);
        if ((msg.type.equalsIgnoreCase(SystemTools.actionTypes.RETURN.name())) && (msg.actiondata.code<300) && (bd.isFollowedActionID(msg.actionid))) {
            loginOK();
        }
        else {
            InternalCommand.internalCommandTypes commandType = cmd.getCommandType();
            switch (commandType) {
                case ERROR:
                    loginError(msg.actiondata.code,msg.actiondata.returndata);
                    break;
                case CRITICALERROR:
                    loginError(msg.actiondata.code,msg.actiondata.returndata);
                    break;
                default:
                    bd.launchDefaultProcess(this, cmd);
                    break;
            }
        }
    }


    /**
     * Sets the push ID flag to false, then flips the logo out and fades the form on the UI thread.
     * The next activity starts only when the flip animation ends: MainNodeActivity for the NODE
     * role, otherwise SplashActivity, which logs in with the stored data. This activity then
     * finishes.
     */
    private void loginOK () {
        SystemTools.setPushID(RegisterActivity.this,false);
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                YoYo.with(Techniques.FlipOutX)
                        .withListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                if (SystemTools.getRol(RegisterActivity.this)
                                        .equalsIgnoreCase(SystemTools.roles.NODE.name())) {
                                    //This a node, we skip the splashActivity
                                    NodeMain nodeMain = NodeMain.getInstance();
                                    // pm is reset only when a NodeMain instance exists.
                                    if (nodeMain != null) nodeMain.pm = null;

                                    startActivity(new Intent(
                                            RegisterActivity.this,
                                            MainNodeActivity.class));
                                } else {
                                    startActivity(new Intent(
                                            RegisterActivity.this,
                                            SplashActivity.class));
                                }
                                finish();

                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {
                            }
                        })
                        .duration(700)
                        .playOn(logo);

                //Animate login form
                YoYo.with(Techniques.FadeOutDown)
                        .duration(800)
                        .playOn(mEmailLoginFormView);

            }
        });


    }

    /**
     * Runs on the UI thread and plays a tada on the logo. Code 411 puts the
     * incorrect-user-or-password error on the device name field, 1401 shows the key problem
     * snackbar, and any other code shows the server access snackbar.
     */
    private void loginError (int code, String error) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {

                YoYo.with(Techniques.Tada)
                        .duration(700)
                        .playOn(logo);
                switch (code) {
                    case 411:
                        mDeviceName.setError(getString(R.string.error_incorrect_user_or_password));
                        mDeviceName.setError(getString(R.string.error_incorrect_user_or_password));

                        break;
                    case 1401:
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Snackbar.with(getApplicationContext())
                                        .text(getString(R.string.key_problem_error))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).show(RegisterActivity.this);
                            }
                        });
                        break;

                    default:
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Snackbar.with(getApplicationContext())
                                        .text(getString(R.string.noaccessservererror))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT).show(RegisterActivity.this);
                            }
                        });

                        break;
                }
            }});

    }



}
