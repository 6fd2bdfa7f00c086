/*
 * Binds a list of ApplicationDetail records to dashboard rows and turns row taps into launches,
 * downloads or installs. onBindViewHolder tints each row header from the record's colour code. It
 * then shows either the stable panel with a network icon, or the not-stable panel with a download
 * or update label, icon and size, chosen by the installed, stable, download and update flags and
 * the stored APK path. The click listeners set in MyViewHolder read the same list by adapter
 * position and repeat that decision. Downloads and updates go to
 * DashboardActivity.downloadSingledAPK, so the supplied Activity has to be a DashboardActivity; a
 * stored APK path opens the package installer, and a stable app is launched by its package and
 * launcher screen.
 */
package in.lorrario.lnc.launcher.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.activity.DashboardActivity;
import in.lorrario.lnc.launcher.model.ApplicationDetail;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;

import java.io.File;
import java.util.ArrayList;

public class DashboardApplicationListAdapter extends RecyclerView.Adapter<DashboardApplicationListAdapter.MyViewHolder> {

    /**
     * Kept by reference, not copied; binding and both click handlers index into it, so its
     * contents and the adapter's positions have to stay in step.
     */
    private ArrayList<ApplicationDetail> applicationDetailList;
    /**
     * Supplies resources and starts intents; the not-stable handler also casts it to
     * DashboardActivity.
     */
    private final Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llHeader,llApplicationStable,llApplicationNotStable;
        public ImageView ivApplicationStable,ivApplicationStatusIcon;
        public TextView tvApplicationStatus,tvApplicationSize,tvApplicationName;

        /**
         * Looks up the row's views once and attaches both listeners; each listener resolves its
         * record at tap time through getAdapterPosition, so a recycled holder acts on the row it
         * currently shows.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public MyViewHolder(View view) {
            super(view);
            llHeader = view.findViewById(R.id.llHeader);
            llApplicationStable=view.findViewById(R.id.llApplicationStable);
            ivApplicationStable=view.findViewById(R.id.ivApplicationStable);
            llApplicationNotStable=view.findViewById(R.id.llApplicationNotStable);
            ivApplicationStatusIcon=view.findViewById(R.id.ivApplicationStatusIcon);
            tvApplicationStatus=view.findViewById(R.id.tvApplicationStatus);
            tvApplicationSize=view.findViewById(R.id.tvApplicationSize);
            tvApplicationName=view.findViewById(R.id.tvApplicationName);
            // Download is checked before update, and both call the same downloadSingledAPK. Only a
            // record that is not installed falls through to installing its stored APK; an
            // installed record with neither flag does nothing on tap.
            llApplicationNotStable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationDetail mApplicationDetail=applicationDetailList.get(getAdapterPosition());
                    if(mApplicationDetail.isApplicationInstalled()){
                        if(mApplicationDetail.isApplicationAllowToDownload()){
                            ((DashboardActivity)activity).downloadSingledAPK(mApplicationDetail);
                        }else if(mApplicationDetail.isApplicationAllowToUpdate()){
                            ((DashboardActivity)activity).downloadSingledAPK(mApplicationDetail);
                        }
                    }else{
                        if(mApplicationDetail.isApplicationAllowToDownload()){
                            ((DashboardActivity)activity).downloadSingledAPK(mApplicationDetail);
                        }else if(mApplicationDetail.isApplicationAllowToUpdate()){
                            ((DashboardActivity)activity).downloadSingledAPK(mApplicationDetail);
                        }else if(mApplicationDetail.getApplicationStorageLocation()!=null && mApplicationDetail.getApplicationStorageLocation().length()>0){
                            String applicationStorageLocation = mApplicationDetail.getApplicationStorageLocation();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // From Android N on, the APK is handed over as a FileProvider content
                            // URI with a read grant, since file URIs may not be exposed to other
                            // apps there; older versions take a plain file URI.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The authority has to be one a FileProvider is registered under
                                // and the file has to lie in a shared path, or getUriForFile
                                // throws IllegalArgumentException.
                                intent.setDataAndType(FileProvider.getUriForFile(activity.getApplicationContext(), "in.lorrario.lnc.launcher.fileProvider", new File(applicationStorageLocation)), "application/vnd.android.package-archive");
                            }else{
                                intent.setDataAndType(Uri.fromFile(new File(applicationStorageLocation)), "application/vnd.android.package-archive");
                            }
                            activity.startActivity(intent);
                        }
                    }
                }
            });

            // A stable record is launched directly; otherwise a non-empty stored APK path is
            // opened in the installer, which serves the not-stable rows that onBindViewHolder
            // still shows in the stable panel.
            llApplicationStable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApplicationDetail mApplicationDetail=applicationDetailList.get(getAdapterPosition());
                    if(mApplicationDetail.isApplicationStable()){
                        String appPackage=mApplicationDetail.getAppPackage();
                        // Starts the explicit component named by package and launcher screen;
                        // NEW_TASK runs it in its own task and CLEAR_TOP drops activities above an
                        // existing instance of that screen.
                        ComponentName componentName = new ComponentName(appPackage, mApplicationDetail.getAppLauncherScreen());
                        Intent i = new Intent();
                        i.setComponent(componentName);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse(mApplicationDetail.getAppLauncherScreen()));
                        activity.startActivity(i);
                    }else if(mApplicationDetail.getApplicationStorageLocation() != null && mApplicationDetail.getApplicationStorageLocation().length()>0){
                        String applicationStorageLocation = mApplicationDetail.getApplicationStorageLocation();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            // Marks the install request as not coming from an unknown source.
                            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Here the authority is built from the running package name plus
                            // ".fileProvider".
                            intent.setDataAndType(FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".fileProvider", new File(applicationStorageLocation)), "application/vnd.android.package-archive");
                        }else{
                            intent.setDataAndType(Uri.fromFile(new File(applicationStorageLocation)), "application/vnd.android.package-archive");
                        }
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }


    public DashboardApplicationListAdapter(Activity activity, ArrayList<ApplicationDetail> applicationDetailList) {
        this.activity = activity;
        this.applicationDetailList = applicationDetailList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching so RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_application, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ApplicationDetail applicationDetail = applicationDetailList.get(position);

        // mutate() gives this row its own copy of the background state, so recolouring one header
        // leaves other rows sharing the drawable alone. The background must be a layer list whose
        // outerRectangle layer is a GradientDrawable, or the casts fail.
        GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) holder.llHeader.getBackground().mutate()).findDrawableByLayerId(R.id.outerRectangle);
        String bgColor = applicationDetail.getAppColorCode();
        String name = applicationDetail.getAppName();
        // Example: "#3F51B5" parses and tints the header, while a blank value or an unparsable one
        // such as "abc" falls back to the accent colour, the latter through the
        // IllegalArgumentException from Color.parseColor. A missing resource is only logged,
        // leaving the earlier colour.
        try {
            if (bgColor != null && bgColor.trim().length() != 0) {
                gradientDrawable.setColor(Color.parseColor(bgColor));
            }else{
                gradientDrawable.setColor(activity.getResources().getColor(R.color.accent));
            }
        } catch (IllegalArgumentException ex) {
            gradientDrawable.setColor(activity.getResources().getColor(R.color.accent));
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        holder.tvApplicationName.setText(name);

        // Installed and stable rows show the icon panel. Installed but not stable rows check
        // download, then update, then a stored APK. The stored-APK case shows the icon panel
        // although the record is not stable, so a tap there goes to the installer.
        if(applicationDetail.isApplicationInstalled()){
            if(applicationDetail.isApplicationStable()){
                CommonMethodsClass.displayNetworkImage(applicationDetail.getAppIconURL(), activity,  holder.ivApplicationStable);
                holder.llApplicationStable.setVisibility(View.VISIBLE);
                holder.llApplicationNotStable.setVisibility(View.GONE);
            }else{
                holder.llApplicationStable.setVisibility(View.GONE);
                holder.llApplicationNotStable.setVisibility(View.VISIBLE);
                if(applicationDetail.isApplicationAllowToDownload()){
                    holder.tvApplicationStatus.setText(activity.getResources().getString(R.string.download));
                    holder.ivApplicationStatusIcon.setImageResource(R.mipmap.download);
                    holder.tvApplicationSize.setText(applicationDetail.getAppSize());
                }else if(applicationDetail.isApplicationAllowToUpdate()){
                    holder.tvApplicationStatus.setText(activity.getResources().getString(R.string.update));
                    holder.ivApplicationStatusIcon.setImageResource(R.mipmap.update);
                    holder.tvApplicationSize.setText(applicationDetail.getAppSize());
                }else if(applicationDetail.getApplicationStorageLocation()!=null && applicationDetail.getApplicationStorageLocation().length()>0){
                    CommonMethodsClass.displayNetworkImage(applicationDetail.getAppIconURL(), activity,  holder.ivApplicationStable);
                    holder.llApplicationStable.setVisibility(View.VISIBLE);
                    holder.llApplicationNotStable.setVisibility(View.GONE);
                }
            }
        }else{
            // Not-installed rows follow the same download, update, stored-APK order as the
            // not-stable click handler.
            if(applicationDetail.isApplicationAllowToDownload()){
                holder.llApplicationStable.setVisibility(View.GONE);
                holder.llApplicationNotStable.setVisibility(View.VISIBLE);
                holder.tvApplicationStatus.setText(activity.getResources().getString(R.string.download));
                holder.ivApplicationStatusIcon.setImageResource(R.mipmap.download);
                holder.tvApplicationSize.setText(applicationDetail.getAppSize());
            }else if(applicationDetail.isApplicationAllowToUpdate()){
                holder.llApplicationStable.setVisibility(View.GONE);
                holder.llApplicationNotStable.setVisibility(View.VISIBLE);
                holder.tvApplicationStatus.setText(activity.getResources().getString(R.string.update));
                holder.ivApplicationStatusIcon.setImageResource(R.mipmap.update);
                holder.tvApplicationSize.setText(applicationDetail.getAppSize());
            }else if(applicationDetail.getApplicationStorageLocation()!=null && applicationDetail.getApplicationStorageLocation().length()>0){
                CommonMethodsClass.displayNetworkImage(applicationDetail.getAppIconURL(), activity,  holder.ivApplicationStable);
                holder.llApplicationStable.setVisibility(View.VISIBLE);
                holder.llApplicationNotStable.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per record, read from the live list.
        return applicationDetailList.size();
    }
}
