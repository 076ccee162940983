/*
 * Static helpers for the client side of the app. They build the JSON register and login payloads,
 * turn incoming action results into Android notifications, save received images under one shared
 * external-storage folder, and route the user to the activity for their role or plugin. Image data
 * moves from a Base64 action result through saveImageToDisk to a file under fileBasePath, which
 * then feeds the notification's bitmap and the ImageViewer PendingIntent. Most methods are
 * synchronized static, so they share the class lock and run one at a time across threads.
 */
package com.evvavik.ekamenoclient.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.CipherWrapper;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.ekamenoclient.model.SendLoginData;
import com.evvavik.ekamenoclient.model.SendRegisterData;
import com.evvavik.ekamenoclient.ui.SplashActivity;
import com.evvavik.ekamenoclient.ui.client.DetailPluginBaseDialog;
import com.evvavik.ekamenoclient.ui.client.MainClientActivity;
import com.evvavik.ekamenoclient.ui.client.gallery.ImageViewer;
import com.evvavik.ekamenoclient.ui.client.plugins.MusicDetailPluginDialog;
import com.evvavik.ekamenoclient.ui.client.plugins.PicturesDetailPluginDialog;
import com.evvavik.ekamenoclient.ui.client.plugins.SecurityDetailPluginDialog;
import com.evvavik.ekamenoclient.ui.node.MainNodeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class eKTools
{
    
    /**
     * Static Fields
     */
    private static String classTAG = "eKTools";


    /**
     * Each premium SKU string begins with SKU_PREFIX, so a check against the prefix matches every
     * SKU variant.
     */
    public static String SKU_PREMIUM = "ek_premium_4";

    public static String SKU_PREMIUM_EXPENSIVE = "ek_premium_5";

    public static String SKU_PREMIUMEARLY = "ek_premium_2";

    public static String SKU_PREFIX = "ek_premium";

    /**
     * Computed once at class load from the external storage root. Every saved image and every
     * relative readFile path resolves against this folder, which ends with a slash so names can be
     * appended directly.
     */
    public static String fileBasePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/eKameno/";


    public synchronized static String getSkuPremium()
    {
        return SKU_PREMIUM;
    }

    public synchronized static String getIabToken()
    {
        return "YOUR_IAB_PUBLIC_KEY";
    }

    /**
     * Serialises the object built by getRegisterData with the shared Gson instance, so any fields
     * left unset after a failure appear with their default values.
     */
    public synchronized static String getRegisterDataAsString(Context ctx, String mail, String pass, String deviceName, String userType)
    {
        return SystemTools.getGson().toJson(getRegisterData(ctx, mail, pass, deviceName, userType));
    }

    /**
     * Fills the fields in order inside one try block. An exception in any step, such as hashing or
     * RSA key generation, leaves that field and all later ones unset. It is only printed, and the
     * partly filled object is still returned. The password is sent only as the output of
     * Security.hashString.
     */
    public synchronized static SendRegisterData getRegisterData(Context ctx, String mail, String pass, String deviceName, String userType)
    {
        SendRegisterData msgData = new SendRegisterData();
        try
        {
            msgData.uid = SystemTools.id(ctx);
            msgData.name = deviceName;
            msgData.email = mail;
            msgData.type = userType;
            msgData.rol = SystemTools.getRol(ctx);
            msgData.so = SystemConfig.getSo();
            msgData.pwd = Security.hashString(pass);
            msgData.key = CipherWrapper.generateRSAKeys(ctx);
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return msgData;
    }

    public synchronized static String getLoginDataAsString(Context ctx)
    {
        return SystemTools.getGson().toJson(getLoginData(ctx));
    }

    /**
     * Reports the device model, the premium flag as 1 or 0, the role and a fixed "A" OS code.
     * Version code and name come from this app's own PackageInfo. If that lookup fails, only v and
     * n keep their defaults.
     */
    public synchronized static SendLoginData getLoginData(Context ctx)
    {
        SendLoginData msgData = new SendLoginData();
        try
        {
            msgData.model = Build.MODEL;
            msgData.p = SystemTools.isPremium() ? 1 : 0;
            msgData.rol = SystemTools.getRol(ctx);
            msgData.so = "A"; //Android
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            msgData.v = pInfo.versionCode;
            msgData.n = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return msgData;
    }



    /**
     * Applies only when TYPE is "IMAGEFILE". In that case DATA holds a file name relative to
     * fileBasePath. The file's bytes replace it as Base64 text, and TYPE becomes "IMAGE". If
     * reading fails, the exception is printed and the bundle comes back unchanged. The same Bundle
     * instance is changed and returned.
     */
    public synchronized static Bundle prepareBundle(Bundle bundle)
    {
        if (bundle.containsKey("TYPE") && bundle.getString("TYPE").equalsIgnoreCase("IMAGEFILE"))
        {
            try
            {
                bundle.putString("DATA", Security.toBase64(readFile(bundle.getString("DATA"))));
                bundle.putString("TYPE", "IMAGE");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return bundle;
    }


    /**
     * Returns null for ULTRALOW and LOW, so callers must check for it before building. A null
     * criticity is treated as MEDIUM, which gets only the default notification sound. CRITICAL
     * vibrates unless the "prefsilentcritic" preference is true. HIGH vibrates only when
     * sentFromGCM is true. Both CRITICAL and HIGH set red lights and their own subtext.
     */
    public synchronized static NotificationCompat.Builder prepareNotification(Context context, SystemTools.criticity criticity, String title, String text, PendingIntent contentIntent, boolean sentFromGCM)
    {
        NotificationCompat.Builder mBuilder = null;
        if (criticity != null && (criticity.compareTo(SystemTools.criticity.ULTRALOW) == 0 || criticity.compareTo(SystemTools.criticity.LOW) == 0))
        {
            //NO NOTIFICATIONS created in this case
        }
        else
        {
            if (criticity == null)
            {
                criticity = SystemTools.criticity.MEDIUM;
            }

            String contentTitle = title == null ? context.getString(R.string.gcmdefaulttitle) : title;
            String contentText = text == null ? context.getString(R.string.gcmdefaultmessage) : text;
            // Android reads this as a pattern: a 0 ms delay, 100 ms on, 200 ms off, then 300 ms
            // on.
            final long[] vibrate = new long[]{0, 100, 200, 300};

            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_logowhite)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);

            //REALIZAR LA DIFERENCIA DEL MANEJO DE NOTIFS
            if (criticity.equals(SystemTools.criticity.CRITICAL))
            {
                if (!sharedPrefs.getBoolean("prefsilentcritic", false))
                {
                    mBuilder.setVibrate(vibrate);
                }
                mBuilder.setLights(Color.RED, 1, 1);
                mBuilder.setSubText(context.getString(R.string.gcmcriticalsubtitle));
            }
            else if (criticity.equals(SystemTools.criticity.HIGH))
            {
                if (sentFromGCM)
                {
                    mBuilder.setVibrate(vibrate);
                }
                mBuilder.setLights(Color.RED, 1, 1);
                mBuilder.setSubText(context.getString(R.string.gcmhighsubtitle));
            }
            else if (criticity.equals(SystemTools.criticity.MEDIUM))
            {
                //El sonido es suficiente
            }
        }
        return mBuilder;
    }




    /**
     * Changes the builder only when the action's return type is IMAGE, ignoring case. The Base64
     * result is decoded and written to disk, and the saved file then supplies both the big-picture
     * bitmap and the tap target that opens ImageViewer. The phone shows two actions, view and open
     * plugin. The wearable extender adds those two plus stop and siren, which reach the security
     * alarm plugin through DATA3 values "3" and "4".
     */
    public synchronized static NotificationCompat.Builder updateNotificationBuilderWithAction(Context context, int notifcode, eKamenoAction action, NotificationCompat.Builder builder)
    {

        if (action.actiondata.returntype.equalsIgnoreCase("IMAGE"))
        {
            byte[] imageData = Base64.decode(action.actiondata.returndata, Base64.DEFAULT);


            File imgFile = new File(saveImageToDisk(context, action.actionid, imageData));
            // Nothing is attached unless the saved file really exists, so a failed save leaves the
            // builder as it came in.
            if (imgFile.exists())
            {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                PendingIntent pendingPicture = pendingPictureFromFile(imgFile, notifcode, action.actionid, context);
                PendingIntent pendingPlugin = getPendingIntentForNotification(context, notifcode, "PLUGIN", "SECURITYALARMPLUGIN", action.devicefrom, "");
                PendingIntent pendingStop = getPendingIntentForNotification(context, notifcode, "PLUGIN", "SECURITYALARMPLUGIN", action.devicefrom, "3");
                PendingIntent pendingSiren = getPendingIntentForNotification(context, notifcode, "PLUGIN", "SECURITYALARMPLUGIN", action.devicefrom, "4");

                builder.setLargeIcon(bitmap)
                        .setContentIntent(pendingPicture)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                        .addAction(R.drawable.ic_action_iconpicture, context.getString(R.string.notif_view), pendingPicture)
                        .addAction(R.drawable.ic_action_iconalarm, context.getString(R.string.notif_open), pendingPlugin);

                builder.extend(new NotificationCompat.WearableExtender()
                        .addAction(new NotificationCompat.Action(R.drawable.iconpicture, context.getString(R.string.notif_view), pendingPicture))
                        .addAction(new NotificationCompat.Action(R.drawable.iconalarm, context.getString(R.string.notif_open), pendingPlugin))
                        .addAction(new NotificationCompat.Action(R.drawable.iconactions, context.getString(R.string.notif_stop), pendingStop))
                        .addAction(new NotificationCompat.Action(R.drawable.iconaudio, context.getString(R.string.notif_siren), pendingSiren))

                );

            }
        }
        return builder;
    }




    /**
     * Every notification command goes through SplashActivity with COMMAND, DATA1 to DATA3 and
     * NOTIFID as extras.
     */
    public synchronized static PendingIntent getPendingIntentForNotification(Context ctx, int notifcode, String command, String data1, String data2, String data3)
    {
        Intent mStartActivity = new Intent(ctx, SplashActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("COMMAND", command);
        bundle.putString("DATA1", data1);
        bundle.putString("DATA2", data2);
        bundle.putString("DATA3", data3);
        bundle.putInt("NOTIFID", notifcode);
        mStartActivity.putExtras(bundle);
        // Extras are not part of PendingIntent identity. A request code drawn from 0 to 9999 keeps
        // these intents from usually matching one another, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an intent already given to another action.
        int mPendingIntentId = new Random().nextInt(10000);
        return PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Matches the plugin code ignoring case, and any unknown code falls back to the base detail
     * dialog. FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
     */
    public synchronized static Intent getIntentFromPlugin(Context ctx, String code, String nodeID)
    {
        Intent i;
        if (code.equalsIgnoreCase("REALTIMEPICTUREPLUGIN"))
        {
            i = new Intent(ctx, PicturesDetailPluginDialog.class);
        }
        else if (code.equalsIgnoreCase("SECURITYALARMPLUGIN"))
        {
            i = new Intent(ctx, SecurityDetailPluginDialog.class);
        }
        else if (code.equalsIgnoreCase("MUSICPLAYERPLUGIN"))
        {
            i = new Intent(ctx, MusicDetailPluginDialog.class);
        }
        else
        {
            i = new Intent(ctx, DetailPluginBaseDialog.class);
        }
        i.putExtra("nodeID", nodeID);
        i.putExtra("pluginCode", code);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public static void startApp(Context ctx, Bundle bundle)
    {
        SystemTools.log("START APP", "Begin " + SystemTools.getRol(ctx) + " process", SystemTools.LOG_DEBUG);
        // Any role other than NODE, compared ignoring case, opens the client activity.
        Intent i = !SystemTools.getRol(ctx).equalsIgnoreCase(SystemTools.roles.NODE.name()) ? new Intent(ctx, MainClientActivity.class) : new Intent(ctx, MainNodeActivity.class);
        if (bundle != null)
        {
            i.putExtras(bundle);
        }
        ctx.startActivity(i);
    }

    public static int getPluginResourceImage(String plugincode)
    {

        // The same case-insensitive matching as getIntentFromPlugin, plus SYSTEMPLUGIN. For
        // example, "securityalarmplugin" gives iconalarm and an unknown code gives the generic
        // icon.
        return plugincode.equalsIgnoreCase("REALTIMEPICTUREPLUGIN") ? R.drawable.iconpicture : plugincode.equalsIgnoreCase("SECURITYALARMPLUGIN") ? R.drawable.iconalarm : plugincode.equalsIgnoreCase("MUSICPLAYERPLUGIN") ? R.drawable.iconmusic : plugincode.equalsIgnoreCase("SYSTEMPLUGIN") ? R.drawable.iconsystem : R.drawable.icon;

    }




    /**
     * The name joins the action ID and the current time in milliseconds, so action "A7" at time
     * 12345 gives fileBasePath + "A712345.jpg". Because fileName is set before the write and
     * returned from finally, callers get the path even when the write failed. Errors are only
     * logged.
     */
    public synchronized static String saveImageToDisk(Context ctx, String actionID, byte[] data)
    {
        String fileName = null;
        try
        {
            // The result is not checked. If the folder is missing, createNewFile throws and the
            // error is logged by the catch below.
            checkFolders(ctx);
            fileName = fileBasePath + actionID + new Date().getTime() + ".jpg";
            File posterFile = new File(fileName);
            posterFile.createNewFile();
            FileOutputStream out = new FileOutputStream(posterFile);
            try
            {
                out.write(data);
                out.flush();
            }
            finally
            {
                out.close();
            }
        }
        catch (Exception ex)
        {
            SystemTools.log(classTAG, ex.getLocalizedMessage(), SystemTools.LOG_CONTROLLED_ERROR);
        }
        finally
        {
            return fileName;
        }
    }



    /**
     * Saves the bytes first and then wraps the new file, so the image is on disk before any intent
     * points to it.
     */
    public synchronized static PendingIntent pendingPictureFromBytes(byte[] data, int notifcode, String actionID, Context ctx)
    {
        File posterFile = new File(saveImageToDisk(ctx, actionID, data));
        return pendingPictureFromFile(posterFile, notifcode, actionID, ctx);
    }


    /**
     * The request code is the notification code. With FLAG_UPDATE_CURRENT, a later picture for the
     * same notification replaces the stored path and extras of the earlier PendingIntent. Returns
     * null if building fails.
     */
    public synchronized static PendingIntent pendingPictureFromFile(File posterFile, int notifcode, String actionID, Context ctx)
    {
        PendingIntent ret = null;
        try
        {
            Intent dialogIntent = new Intent(ctx, ImageViewer.class);
            dialogIntent.putExtra("picture", posterFile.getAbsolutePath());
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            bundle.putInt("NOTIFID", notifcode);

            dialogIntent.putExtras(bundle);
            ret = PendingIntent.getActivity(ctx, notifcode, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        }
        catch (Exception e)
        {
            SystemTools.log(classTAG, e.getLocalizedMessage(), SystemTools.LOG_CONTROLLED_ERROR);
        }

        return ret;
    }



    /**
     * Returns true when the folder already exists or mkdirs creates it. It returns false, with a
     * critical log, only when creation fails.
     */
    public synchronized static boolean checkFolders(Context ctx)
    {
        boolean ret = true;

        File file = new File(fileBasePath);

        if (!file.exists())
        {
            if (file.mkdirs())
            {
                ret = true;
            }
            else
            {
                SystemTools.log(classTAG, "Problem creating Image folder", SystemTools.LOG_CRITICAL_ERROR);
                ret = false;
            }
        }
        return ret;
    }


    /**
     * The name is resolved against fileBasePath, so it must not be an absolute path.
     */
    public static byte[] readFile(String file) throws IOException
    {
        return readFile(new File(fileBasePath + file));
    }

    public static byte[] readFile(File file) throws IOException
    {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try
        {
            // Get and check length
            long longlength = f.length();
            // A file of 3,000,000,000 bytes wraps to a negative int when cast. The comparison then
            // fails, so files too large for one array are rejected before allocation.
            int length = (int) longlength;
            if (length != longlength)
            {
                throw new IOException("File size >= 2 GB");
            }
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        }
        finally
        {
            f.close();
        }
    }




    /**
     * Schedules SplashActivity 2000 ms ahead with an RTC alarm before the process may be killed,
     * so the alarm outlives the process. The fixed request code with FLAG_CANCEL_CURRENT means a
     * repeated call replaces the previous pending restart instead of adding a second one.
     */
    public synchronized static void reboot(Context ctx, boolean closeApp)
    {
        Intent mStartActivity = new Intent(ctx, SplashActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int mPendingIntentId = 12342456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);
        if (closeApp)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }



    /**
     * Returns true when at least one installed service answers the in-app billing bind action.
     */
    public synchronized static boolean isBillingAvailable(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
        return list.size() > 0;
    }


    /**
     * Changes the given action in place and returns it. Codes 206 and 411 get localized text from
     * string resources in returndata, and any other code is left unchanged.
     */
    public synchronized static eKamenoAction trasnformAction(eKamenoAction error, Context ctx)
    {
        switch (error.actiondata.code)
        {
            case 206:
                error.actiondata.returndata = ctx.getString(R.string.nodereset);
                break;
            case 411:
                error.actiondata.returndata = ctx.getString(R.string.sessiontimeout);
                break;
        }

        return error;
    }

    public synchronized static byte[] readBytes(InputStream inputStream) throws IOException
    {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Copies whatever each read returns, which may be fewer than 1024 bytes. For example, a
        // 2500-byte stream is written as 1024, 1024 and 452 bytes. The stream is read to its end
        // but not closed here.
        while ((len = inputStream.read(buffer)) != -1)
        {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return the byte array.
        return byteBuffer.toByteArray();
    }

}
