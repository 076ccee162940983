/*
 * Builds a host activity's navigation drawer: an account header with the stored email, profile
 * picture and a logout entry, two primary items (gallery, premium) and two sticky items (feedback,
 * open-source libraries). Header and item clicks are routed by the integer identifier constants to
 * helpers that open other activities, start a subscription purchase or log out. When a profile
 * picture URL is stored, a DownloadImagesTask fetches the bitmap off the main thread and sets it
 * on the header's current-account image. createNewDrawer keeps the built Drawer in a field and
 * returns this.
 */
package com.evvavik.ekamenoclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.billing.DelegateBilling;
import com.evvavik.ekamenoclient.ui.client.gallery.ImageViewer;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.view.BezelImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DelegateDrawerFiller {

    private String classTAG = DelegateDrawerFiller.class.getSimpleName();
    /**
     * Identifiers compared in the click listeners. PROFILE_LOGOUT is only checked in the header
     * listener and the MENU values only in the drawer listener, so they never collide.
     */
    private static final int PROFILE_LOGOUT = 0;
    private static final int MENU_GALLERY = 1;
    private static final int MENU_PREMIUM = 2;
    private static final int MENU_OPENSOURCE = 3;
    private static final int MENU_FEEDBACK = 4;

    private Drawer drawer = null;

    public DelegateDrawerFiller createNewDrawer(final Activity activity, Toolbar toolbar) {

        final String profilePicUrl = SystemTools.getProfilePictureUrl(activity);
        ProfileDrawerItem picture;

        // A non-empty URL is used as the icon Uri. A null or empty one falls back to the login
        // drawable, and the same test later decides whether a download starts.
        if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
            picture = new ProfileDrawerItem().withEmail(SystemTools.getEmail(activity)).withIcon(Uri.parse(profilePicUrl));
        } else {
            picture = new ProfileDrawerItem().withEmail(SystemTools.getEmail(activity)).withIcon(activity.getResources().getDrawable(R.drawable.login));
        }
        // Create the AccountHeader
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(activity)
                .withHeaderBackground(R.drawable.drawer_header)
                .addProfiles(
                        picture,
                        new ProfileSettingDrawerItem().withName("Logout").withIdentifier(PROFILE_LOGOUT).withIcon(GoogleMaterial.Icon.gmd_settings_power)
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        // The logout entry logs the user out
                        if (profile instanceof IDrawerItem && ((IDrawerItem) profile).getIdentifier() == PROFILE_LOGOUT) {
                            launchLogout(activity);
                        }

                        //false if you have not consumed the event and it should close the drawer
                        return true;
                    }
                })
                .build();

        // Create the Drawer
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult) //set the AccountHeader we created earlier for the header
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.gallery).withIcon(GoogleMaterial.Icon.gmd_photo_library).withIdentifier(MENU_GALLERY)
                                .withSelectedColor(android.R.color.transparent)
                                .withSelectedTextColor(R.color.material_drawer_primary_text)
                                .withIconColor(R.color.material_drawer_primary_icon)
                                .withSelectedIconColor(R.color.material_drawer_primary_icon)
                                .withCheckable(false),
                        new PrimaryDrawerItem().withName(R.string.premium).withIcon(GoogleMaterial.Icon.gmd_verified_user).withIdentifier(MENU_PREMIUM)
                                .withIconColor(R.color.material_drawer_primary_icon)
                                .withCheckable(false)
                )
                .addStickyDrawerItems(
                        new SecondaryDrawerItem().withName(R.string.drawer_item_send_feedback).withIcon(FontAwesome.Icon.faw_send).withIdentifier(MENU_FEEDBACK).withCheckable(false),
                        new SecondaryDrawerItem().withName(R.string.drawer_item_open_source).withIcon(FontAwesome.Icon.faw_github).withIdentifier(MENU_OPENSOURCE).withCheckable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {

                        //check if the drawerItem is set.
                        if (drawerItem != null) {
                            // Clicks are dispatched by identifier, and a null drawerItem is
                            // ignored.
                            if (drawerItem.getIdentifier() == MENU_GALLERY) {
                                launchGallery(activity);
                            } else if (drawerItem.getIdentifier() == MENU_PREMIUM) {
                                DelegateBilling billing = MainApp.getInstance().getBillingDelegate();
                                // [ANALYTICS]
                                MainApp.getInstance().sendEvent("PREMIUM","CLICK", "DRAWER",0L);
                                billing.tryBuySubscription(activity);
                            } else if (drawerItem.getIdentifier() == MENU_OPENSOURCE) {
                                launchOpenSourceLibs(activity);
                            } else if (drawerItem.getIdentifier() == MENU_FEEDBACK) {
                                // ACTION_SENDTO with mailto data is handled by email apps, and the
                                // subject and body come from string resources.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:info@feedback.example"));
                                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.mailfeedbacktitle));
                                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.mailfeedbackbody));
                                activity.startActivity(intent);
                            }
                        }

                        return true;
                    }
                })
                .withSelectedItem(-1)
                .build();
        if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
            // Runs only after both builders have finished, so the header view looked up by id is
            // in place when the task gets it.
            DownloadImagesTask donwloadTask = new DownloadImagesTask((BezelImageView) activity.findViewById(R.id.account_header_drawer_current), profilePicUrl);
            // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
            // executor, so the thread pool executor lets this download run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                donwloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                donwloadTask.execute();
        }
        return this;
    }

    private void launchGallery(Activity activity) {
        Intent i = new Intent(activity, ImageViewer.class);
        activity.startActivity(i);
    }

    private void launchOpenSourceLibs(Activity activity) {
        //start the activity
        Intent intent = new LibsBuilder()
                .withFields(R.string.class.getFields())
                .withActivityTheme(R.style.AppTheme)
                .intent(activity);

        // The intent is null-checked before it is started.
        if (intent != null) activity.startActivity(intent);
    }

    private void launchLogout(Activity activity) {
        // unsetRegistered Client from SystemTools
        SystemTools.setRegistered(activity, false);
        // Change to ActivityRol
        activity.startActivity(new Intent(activity, ActivityRol.class));
        // Finish
        activity.finish();
    }

    public class DownloadImagesTask extends AsyncTask<Void, Void, Bitmap> {

        BezelImageView image;
        String url;

        DownloadImagesTask(BezelImageView bmImage, String url) {
            this.image = bmImage;
            this.url = url;
        }

        protected Bitmap doInBackground(Void... urls) {

            // Runs on a background thread, and onPostExecute then runs on the UI thread to touch
            // the view.
            return download_Image(url);

        }

        protected void onPostExecute(Bitmap result) {
            // result is null when the download or the decoding failed. The header then keeps the
            // icon it was built with.
            if (result != null)
                image.setImageBitmap(result);
        }


        private Bitmap download_Image(String url) {

            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // decodeStream returns null when the data is not a decodable image. An IOException
                // is logged and also leaves bm null.
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();

            } catch (IOException e) {
                Log.e("Hub", "Error getting the image from server : " + e.getMessage());
            }
            return bm;
        }

    }


}
