/*
 * Shows the apps allowed for the logged-in user, works out for each one whether it is installed,
 * up to date, or still needs a download or update, and lets the user fetch the missing APKs.
 * findApplicationAvailability is the hub. It builds per-app flags from the installed version, any
 * `<appName>.apk` file in the app directory, and the record kept in LogiCloudDatabase. It then
 * redraws the grid. On the first pass only, it offers a batch download and registers a
 * package-install receiver that reruns the check. The download tasks report back through the two
 * public success callbacks, which refresh the flags again. Logout clears stored login data and
 * returns to AuthenticationActivity.
 */
package in.lorrario.lnc.launcher.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.adapter.DashboardApplicationListAdapter;
import in.lorrario.lnc.launcher.adapter.DownloadedApplicationListAdapter;
import in.lorrario.lnc.launcher.asynctask.DownloadMultipleAPKAsyncTask;
import in.lorrario.lnc.launcher.asynctask.DownloadSingleAPKAsyncTask;
import in.lorrario.lnc.launcher.asynctask.LoadImageFromURL;
import in.lorrario.lnc.launcher.database.LogiCloudDatabase;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.model.LoginOutputModel;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;
import in.lorrario.lnc.launcher.utils.ConstantData;

import java.io.File;
import java.util.ArrayList;

/**
 * Only onCreate runs init. Every other method assumes loginOutputModel and the view fields are
 * set, which holds only when the launching intent carried the login model.
 */
public class DashboardActivity extends AppCompatActivity {

    private RecyclerView rvApplicationList, rvDownloadedApplicationList;
    private LinearLayout llContainerTransparent, llContainerChild;
    private RelativeLayout rlContainer;

    private LoginOutputModel loginOutputModel;
    /**
     * Replaced on every scan with whatever loginOutputModel.getAppAllowed() returns. The grid
     * adapter is built from this same list object, so the flags set during a scan are what the
     * grid shows.
     */
    private ArrayList<ApplicationDetail> applicationDetailArrayList = null;
    /**
     * Package names of every allowed app, installed or not, rebuilt on each scan. The receiver
     * checks incoming package events against this list.
     */
    private ArrayList<String> intentFilterPackages = null;
    private BroadcastReceiver receiver;

    /**
     * The handles to the download tasks are kept so that starting a new download can cancel one
     * still running, and so onDestroy can stop them.
     */
    private AsyncTask<String, Integer, Void> downloadMultipleAPKAsyncTas = null;
    private AsyncTask<String, Integer, Integer> downloadSingleAPKAsyncTask = null;

    /**
     * Public because it is the anchor view for snackbars and for the connection-error alert shown
     * by CommonMethodsClass.
     */
    public CoordinatorLayout coordinatorLayout;
    private ImageView ivProfileimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // A missing extras bundle and a missing login model both end the activity before init.
        // Views are therefore never bound in that case, and nothing else in the class runs against
        // a null model.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginOutputModel = (LoginOutputModel) bundle.getSerializable("EXTRA_LOGIN_OUTPUT_MODEL");

            if (loginOutputModel != null) {
                init();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void init() {

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        ivProfileimage = findViewById(R.id.ivProfileimage);
        rvApplicationList = findViewById(R.id.rvApplicationList);
        rlContainer = findViewById(R.id.rlContainer);
        llContainerTransparent = findViewById(R.id.llContainerTransparent);
        llContainerChild = findViewById(R.id.llContainerChild);
        rvDownloadedApplicationList = findViewById(R.id.rvDownloadedApplicationList);

        llContainerTransparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Not to perform onClick of RelativeLayout on clicking over any Item
            }
        });

        // The initial scan passes false, which is the only mode that persists queued apps, shows
        // the batch download prompt and registers the package receiver.
        findApplicationAvailability(false);
        downloadUserProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            showAlertForLogout();
        } else if (id == R.id.action_refresh) {
            // Refresh rescans with true, so it redraws the list without prompting again or
            // registering a second receiver.
            findApplicationAvailability(true);
        }

        // Returns true for every item, so the menu event is treated as consumed even for ids not
        // matched above.
        return true;
    }

    /**
     * Starts LoadImageFromURL with the user id and profile URL from the login model.
     */
    private void downloadUserProfile() {
        new LoadImageFromURL(DashboardActivity.this, loginOutputModel.getUserId(), loginOutputModel.getUserProfileURL()).execute();
    }

    /**
     * Classifies each allowed app. Installed with a matching version name (case-insensitive) is
     * marked stable. Installed with a different version, or not installed, leads to a check of the
     * local APK file and its database record. If file and record match the expected version name
     * and code and the download finished, the file path is stored and nothing is flagged.
     * Otherwise the update flag (installed) or download flag (not installed) is set. A file
     * without a record is deleted first. Flagged apps go into downloadAvailArrayList.
     */
    public void findApplicationAvailability(boolean isRefresh){
        applicationDetailArrayList = new ArrayList<>();
        intentFilterPackages = new ArrayList<>();
        // The allowed list can be null or empty. The classification is then skipped, but
        // displayApplicationList still runs with that value.
        applicationDetailArrayList = loginOutputModel.getAppAllowed();

        if (applicationDetailArrayList != null && applicationDetailArrayList.size() > 0){

            final ArrayList<ApplicationDetail> downloadAvailArrayList = new ArrayList<>();

            for (ApplicationDetail downloadAvailDetail : applicationDetailArrayList){

                String appName = downloadAvailDetail.getAppName(),
                        appPackage = downloadAvailDetail.getAppPackage(),
                        appVersionName = downloadAvailDetail.getAppVersionName(),
                        appVersionCode = downloadAvailDetail.getAppVersionCode();

                        // Every allowed package is added before its state is known, so an install
                        // event for any of them triggers a refresh.
                        intentFilterPackages.add(appPackage);

                // The items are the same on every scan, so the last scan's flags are cleared first.
                downloadAvailDetail.setApplicationAllowToDownload(false);
                downloadAvailDetail.setApplicationAllowToUpdate(false);
                downloadAvailDetail.setApplicationStable(false);

                if (CommonMethodsClass.isApplicationInstalled(DashboardActivity.this, appPackage)) {

                    downloadAvailDetail.setApplicationInstalled(true);
                    // Starts empty, so a lookup failure or a missing versionName falls into the
                    // toast branch below instead of a comparison.
                    String installedApplicationVersionName = "";
                    PackageInfo packageInfo = null;

                    try {
                        packageInfo = getPackageManager().getPackageInfo(appPackage, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (packageInfo != null && packageInfo.versionName != null)
                        installedApplicationVersionName = packageInfo.versionName;

                    if (installedApplicationVersionName.length() > 0) {
                        // Only the version name is compared for an installed app. The version code
                        // is consulted only against the database record, further down.
                        if (!installedApplicationVersionName.equalsIgnoreCase(appVersionName)) {

                            boolean isFileExist = false;
                            File appFile = null;
                            try {
                                // The expected file is the app name plus ".apk" in the app
                                // directory. Any exception while resolving it leaves isFileExist
                                // false, so the app is treated as having no local file.
                                appFile = new File(CommonMethodsClass.getApplicationDirectory(CommonMethodsClass.SubDirectory.APP_APPLICTTION_DIRECTORY, DashboardActivity.this, true), appName + ".apk");
                                isFileExist = appFile.exists();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isFileExist) {
                                ApplicationDetail appDetailInDB = null;

                                // The database is opened and closed per app. The finally block
                                // closes it even when the lookup throws, and a failed lookup
                                // leaves appDetailInDB null.
                                LogiCloudDatabase db = new LogiCloudDatabase(DashboardActivity.this);

                                try {
                                    db.open();

                                    appDetailInDB = db.getApplicationDetail(downloadAvailDetail);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    db.close();
                                }

                                if (appDetailInDB != null) {

                                    // The record must match both version name and version code,
                                    // ignoring case. A record from an older release therefore
                                    // falls to the else branch and forces an update.
                                    if (appDetailInDB.getAppVersionName().equalsIgnoreCase(appVersionName) && appDetailInDB.getAppVersionCode().equalsIgnoreCase(appVersionCode)) {
                                        if (!appDetailInDB.isApplicationDownloadedSuccessfully()) {
                                            downloadAvailDetail.setApplicationAllowToUpdate(true);
                                        } else {
                                            downloadAvailDetail.setApplicationAllowToUpdate(false);
                                            // The update flag is cleared and the finished file's
                                            // path is kept on the item, because a complete APK of
                                            // the expected version is already on disk. Example:
                                            // installed "1.0", expected "2.0", file present,
                                            // record "2.0" with the same code and downloaded
                                            // successfully, so the app is not queued.
                                            downloadAvailDetail.setApplicationStorageLocation(appFile.getAbsolutePath());
                                        }
                                    } else {
                                        downloadAvailDetail.setApplicationAllowToUpdate(true);
                                    }

                                } else {
                                    //Need to delete application
                                    try {
                                        // A file with no record cannot be checked against the
                                        // expected version, so it is removed and the app is
                                        // flagged to be fetched again.
                                        appFile.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    downloadAvailDetail.setApplicationAllowToUpdate(true);
                                }

                            } else {
                                downloadAvailDetail.setApplicationAllowToUpdate(true);
                            }

                            // Only apps that ended up with a download or update flag are offered
                            // in the batch prompt.
                            if (downloadAvailDetail.isApplicationAllowToDownload() || downloadAvailDetail.isApplicationAllowToUpdate())
                                downloadAvailArrayList.add(downloadAvailDetail);

                        } else {
                            // A matching installed version marks the app stable, and it is not
                            // queued.
                            downloadAvailDetail.setApplicationStable(true);
                        }
                    } else {
                        // When the installed version name cannot be read, the app gets neither the
                        // stable flag nor a queue entry. It appears in the grid with only its
                        // installed flag set.
                        Toast.makeText(DashboardActivity.this, "Didn't resolve Version Name of Installed Application", Toast.LENGTH_LONG).show();
                    }

                } else {
                    downloadAvailDetail.setApplicationInstalled(false);

                    File appFile = null;
                    boolean isFileExist = false;
                    try {
                        appFile = new File(CommonMethodsClass.getApplicationDirectory(CommonMethodsClass.SubDirectory.APP_APPLICTTION_DIRECTORY, DashboardActivity.this, true), appName + ".apk");
                        isFileExist = appFile.exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isFileExist) {
                        ApplicationDetail appDetailInDB = null;

                        LogiCloudDatabase db = new LogiCloudDatabase(DashboardActivity.this);

                        try {
                            db.open();

                            appDetailInDB = db.getApplicationDetail(downloadAvailDetail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.close();
                        }

                        if (appDetailInDB != null) {

                            if (appDetailInDB.getAppVersionName().equalsIgnoreCase(appVersionName) && appDetailInDB.getAppVersionCode().equalsIgnoreCase(appVersionCode)) {
                                if (!appDetailInDB.isApplicationDownloadedSuccessfully()) {
                                    // For an app that is not installed but has an unfinished
                                    // download of the right version, the record's own update flag
                                    // decides whether it is presented as an update or as a fresh
                                    // download.
                                    if (appDetailInDB.isApplicationAllowToUpdate()){
                                        downloadAvailDetail.setApplicationAllowToUpdate(true);
                                    }else {
                                        downloadAvailDetail.setApplicationAllowToDownload(true);
                                    }
                                } else {
                                    downloadAvailDetail.setApplicationAllowToDownload(false);
                                    // The download flag is cleared and the path of the completed
                                    // APK on disk is recorded.
                                    downloadAvailDetail.setApplicationStorageLocation(appFile.getAbsolutePath());
                                }
                            } else {
                                downloadAvailDetail.setApplicationAllowToUpdate(true);
                            }

                        } else {
                            //Need to delete application
                            try {
                                appFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            downloadAvailDetail.setApplicationAllowToDownload(true);
                        }

                    } else {
                        downloadAvailDetail.setApplicationAllowToDownload(true);
                    }

                    if (downloadAvailDetail.isApplicationAllowToDownload() || downloadAvailDetail.isApplicationAllowToUpdate())
                        downloadAvailArrayList.add(downloadAvailDetail);
                }
            }

            // Runs only on the first scan with something queued. Each queued app is saved with
            // downloaded-successfully set to false, so a later scan treats its file as incomplete
            // until a success callback saves it as true.
            if (!isRefresh && downloadAvailArrayList.size() > 0) {

                LogiCloudDatabase db = new LogiCloudDatabase(DashboardActivity.this);

                try {
                    db.open();

                    for (ApplicationDetail downloadAvaRecord : downloadAvailArrayList) {
                        downloadAvaRecord.setApplicationDownloadedSuccessfully(false);
                        db.updateOrAddApplicationDetail(downloadAvaRecord);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }


                AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                builder.setTitle(getResources().getString(R.string.alert));
                // The message is the count followed by the download_alert text, so three queued
                // apps give "3 " plus that string.
                builder.setMessage(String.valueOf(downloadAvailArrayList.size())+ " " + getResources().getString(R.string.download_alert))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();

                                if (CommonMethodsClass.isNetworkConnected(DashboardActivity.this)) {
                                    // A batch task that is still running is cancelled before a new
                                    // one starts over the same list, so two batch tasks do not run
                                    // together.
                                    if (downloadMultipleAPKAsyncTas != null && downloadMultipleAPKAsyncTas.getStatus() == AsyncTask.Status.RUNNING){
                                        downloadMultipleAPKAsyncTas.cancel(true);
                                    }
                                    // The final local downloadAvailArrayList is captured by this
                                    // listener, so the task downloads exactly the apps queued by
                                    // this scan.
                                    downloadMultipleAPKAsyncTas = new DownloadMultipleAPKAsyncTask(DashboardActivity.this, downloadAvailArrayList).execute();
                                } else {
                                    CommonMethodsClass.showConnectionErrorAlert(coordinatorLayout, DashboardActivity.this);
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                // The builder was cancelable, but the shown dialog is switched to non-cancelable.
                // It then closes only through its buttons.
                alert.setCancelable(false);
                // Button colours are set after show() because the dialog's buttons exist only once
                // it has been shown.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAlertPositive));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAlertNegative));
            }
        }

        // Rebuilds the grid adapter from the freshly flagged list on every scan, initial or
        // refresh.
        displayApplicationList();

        if (!isRefresh) {
            // The receiver is created only on the first scan. It reads intentFilterPackages at
            // delivery time, so it always sees the list from the latest scan.
            receiver=new BroadcastReceiver() {
                @Override
                public void onReceive (Context context, Intent intent) {
                    try {
                        if (intent.getData() != null) {

                            // Package broadcasts carry a "package:<name>" URI. The scheme-specific
                            // part is therefore the package name.
                            String packageName = intent.getData().getEncodedSchemeSpecificPart();
                            if (packageName != null){
                                if (intentFilterPackages != null && intentFilterPackages.size() > 0){
                                    if (intentFilterPackages.contains(packageName)){
                                        // A matching install reruns the scan in refresh mode, so
                                        // the new state shows without a prompt or another
                                        // registration.
                                        findApplicationAvailability(true);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            registerBroadcastReceiver();
        }
    }

    /**
     * With no allowed packages the receiver is created but never registered. The try in
     * unRegisterBroadcastReceiver catches the IllegalArgumentException that unregistering it then
     * throws.
     */
    private void registerBroadcastReceiver() {
        try {
            if (intentFilterPackages != null && intentFilterPackages.size() > 0)
                registerReceiver(receiver, getIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterBroadcastReceiver (){
        try {
            if (receiver != null){
                unregisterReceiver(receiver);
                // Nulling the field makes any later unregister call a no-op.
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IntentFilter getIntentFilter() {
        IntentFilter intentfilter = new IntentFilter();
        // The priority is set one below SYSTEM_HIGH_PRIORITY.
        intentfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        intentfilter.addAction("android.intent.action.PACKAGE_INSTALL");
        intentfilter.addAction("android.intent.action.PACKAGE_ADDED");
        // The "package" data scheme is required. These broadcasts carry a package URI, and a
        // filter without a data scheme would not match intents that have data.
        intentfilter.addDataScheme("package");
        return intentfilter;
    }

    //For Single Application Download
    public void downloadSingledAPK(final ApplicationDetail downloadAvailDetail){

        String title = "";
        if (downloadAvailDetail.isApplicationAllowToDownload())
            title = getResources().getString(R.string.download_);
        else if (downloadAvailDetail.isApplicationAllowToUpdate())
            title = getResources().getString(R.string.update_);

        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        builder.setTitle(getResources().getString(R.string.alert));
        builder.setMessage("Are you sure wants to " + title + " '" + downloadAvailDetail.getAppName() + "' application ?")
                .setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int id) {

                        if (CommonMethodsClass.isNetworkConnected(DashboardActivity.this)) {
                            if (downloadSingleAPKAsyncTask != null && downloadSingleAPKAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
                                downloadSingleAPKAsyncTask.cancel(true); //First cancel the previous task if it is running and we may execute the new one
                            }
                            downloadSingleAPKAsyncTask = new DownloadSingleAPKAsyncTask(DashboardActivity.this, downloadAvailDetail).execute();
                        } else {
                            CommonMethodsClass.showConnectionErrorAlert(coordinatorLayout, DashboardActivity.this);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAlertPositive));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAlertNegative));
    }

    /**
     * An empty result is ignored. Otherwise the downloaded-apps overlay is opened and the flags
     * are rescanned, so the grid reflects the new files.
     */
    public void applicationListDownloadedSuccessfully(ArrayList<ApplicationDetail> downloadedApplicationArrayList){
        if (downloadedApplicationArrayList.size() > 0){
            switchFragment(downloadedApplicationArrayList);
            findApplicationAvailability(true);
        }
    }

    /**
     * Saves the record with downloaded-successfully set to true. The next scan then finds a
     * complete file and stops flagging the app. The success snackbar also triggers that rescan.
     */
    public void singleApplicationDownloadedSuccessfully(ApplicationDetail downloadAvailDetail){
        LogiCloudDatabase db = new LogiCloudDatabase(DashboardActivity.this);

        try {
            db.open();
            downloadAvailDetail.setApplicationDownloadedSuccessfully(true);
            db.updateOrAddApplicationDetail(downloadAvailDetail);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        showAlertDialogueForSuccess("'" + downloadAvailDetail.getAppName() + "'", getString(R.string.application_downloaded_successfully));
    }

    public void DisplayUserProfile(String profileImagePath){

        ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
        imageLoader.init(ImageLoaderConfiguration.createDefault(DashboardActivity.this));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_transparent) // resource or drawable
                .showImageForEmptyUri(R.drawable.image_not_availabl) // resource or drawable
                .showImageOnFail(R.drawable.error_downloading_icon) // resource or drawable
                .resetViewBeforeLoading(true)
                .cacheOnDisc(getSharedPreferences("PREF_TAG", Context.MODE_PRIVATE).getBoolean("KEY_SETTING_IMAGE_CACHE", false))
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        imageLoader.displayImage("file://" + profileImagePath, ivProfileimage, options, null);
    }

    public void displayApplicationList (){
        try {
            DashboardApplicationListAdapter adapter = new DashboardApplicationListAdapter(DashboardActivity.this, applicationDetailArrayList);
            // Two-column grid. A new adapter and layout manager are set on every call, replacing
            // the previous ones.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            rvApplicationList.setLayoutManager(gridLayoutManager); // set LayoutManager to RecyclerView
            rvApplicationList.setItemAnimator(new DefaultItemAnimator());
            rvApplicationList.setHasFixedSize(true);
            rvApplicationList.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the overlay on top of the grid and fills its list with the downloaded apps. The
     * overlay stays until back is pressed.
     */
    @SuppressLint("NewApi")
    public void switchFragment(ArrayList<ApplicationDetail> downloadedApplicationArrayList) {

        // Making the grid non-clickable here is paired with onBackPressed, which makes it
        // clickable again when the overlay closes.
        rvApplicationList.setClickable(false);
        rlContainer.setVisibility(View.VISIBLE);
        llContainerChild.setVisibility(View.VISIBLE);

        try {
            DownloadedApplicationListAdapter adapter = new DownloadedApplicationListAdapter(DashboardActivity.this, downloadedApplicationArrayList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rvDownloadedApplicationList.setLayoutManager(linearLayoutManager); // set LayoutManager to RecyclerView
            rvDownloadedApplicationList.setItemAnimator(new DefaultItemAnimator());
            rvDownloadedApplicationList.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        // setAnimation attaches the slide-up, which plays when the newly visible child is next
        // drawn.
        llContainerChild.setAnimation(slideUp);
    }

    private void showAlertDialogueForSuccess(String highlightedText, String successMessage) {

        // The rescan runs first, so the grid already shows the new state when the snackbar
        // appears.
        findApplicationAvailability(true);

        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        // The builder is empty, so start is 0 and both spans cover only the highlighted text. For
        // example, "'Maps'" is bold and coloured, and the appended message stays plain.
        int start = snackbarText.length();
        snackbarText.append(highlightedText);
        snackbarText.setSpan(new
                        ForegroundColorSpan(getResources().getColor(R.color.colorSneckBarHighlitedText)),
                start, snackbarText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        snackbarText.setSpan(new
                        StyleSpan(android.graphics.Typeface.BOLD),
                start, snackbarText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        snackbarText.append(successMessage);

        Snackbar snackbar = Snackbar.make(coordinatorLayout, snackbarText, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorSneckBarBackground));
        snackbar.show();
    }

    /**
     * Overload with title, message and button text. Its only button closes the dialog and rescans
     * the apps.
     */
    private void showAlertDialogueForSuccess (String strTitle, String strMessage, String strPositive){
        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage)
                .setPositiveButton(strPositive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        findApplicationAvailability(true);
                    }
                });

        AlertDialog alert = builder.create();
        // Non-cancelable, so the rescan in the button handler is the only way the dialog closes.
        alert.setCancelable(false);
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAlertPositive));
    }

    public void showAlertForLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        builder.setTitle(getString(R.string.menufrag_confirm_logout));
        builder.setMessage(getString(R.string.menufrag_confirm_logout_message)).setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        ResultLogout();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCancelable(false);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAlertPositive));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAlertNegative));
    }

    /**
     * The user id is read before clearValuesInSP runs, so the broadcast still carries it. The id
     * goes out as the "BikerId" extra, and it is "" when no id is stored.
     */
    public void ResultLogout() {

        SharedPreferences sp = getSharedPreferences("Authentication", Context.MODE_PRIVATE);
        String userID = sp.getString("UserID", "");

        Intent it = new Intent();
        it.putExtra("BikerId", userID);
        it.setAction("android.action.CHANGE_LOGIN_FLAG_FROM_LAUNCHER_APP");
        sendBroadcast(it);

        new CommonMethodsClass().clearValuesInSP(DashboardActivity.this);
        // Deletes through the content provider with no selection or arguments.
        getContentResolver().delete(ConstantData.ContentProvider.CONTENT_PROVIDER_URI, null, null);

        // The activity finishes after starting the login screen, so back from there does not
        // return to this dashboard.
        startActivity(new Intent(DashboardActivity.this, AuthenticationActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back first closes the downloaded-apps overlay with a slide-down. Only when the overlay
        // is hidden does it offer logout instead of leaving the screen.
        if (rlContainer != null && rlContainer.getVisibility() == View.VISIBLE){
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);

            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //Not Used
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // Once the slide finishes, the overlay list is emptied with a fresh
                        // adapter, so it does not keep showing the previous batch. The views are
                        // hidden and the grid is clickable again.
                        DownloadedApplicationListAdapter adapter = new DownloadedApplicationListAdapter(DashboardActivity.this, new ArrayList<ApplicationDetail>());
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DashboardActivity.this);
                        rvDownloadedApplicationList.setLayoutManager(linearLayoutManager); // set LayoutManager to RecyclerView
                        rvDownloadedApplicationList.setItemAnimator(new DefaultItemAnimator());
                        rvDownloadedApplicationList.setAdapter(adapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    rvApplicationList.setClickable(true);
                    rlContainer.setVisibility(View.GONE);
                    llContainerChild.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //Not Used
                }
            });
            llContainerChild.startAnimation(slideDown);
        } else {
            showAlertForLogout();
        }
    }

    /**
     * Only tasks in the RUNNING state are cancelled. cancel(true) also interrupts the worker
     * thread.
     */
    public void stopAsyncTask (){
        if (downloadMultipleAPKAsyncTas != null && downloadMultipleAPKAsyncTas.getStatus() == AsyncTask.Status.RUNNING)
            downloadMultipleAPKAsyncTas.cancel(true);

        if (downloadSingleAPKAsyncTask != null && downloadSingleAPKAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            downloadSingleAPKAsyncTask.cancel(true);
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops the downloads and unregisters the receiver before the lists are cleared, so no
            // late package event triggers a scan on a destroyed activity. super.onDestroy runs
            // last, after the try.
            stopAsyncTask ();
            unRegisterBroadcastReceiver();

            if (applicationDetailArrayList != null && applicationDetailArrayList.size() > 0)
                applicationDetailArrayList.clear();

            if (intentFilterPackages != null && intentFilterPackages.size() > 0)
                intentFilterPackages.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
