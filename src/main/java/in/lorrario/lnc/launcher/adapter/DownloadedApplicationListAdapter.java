/*
 * Lists downloaded applications with name and version and lets the user install those whose
 * download succeeded. onBindViewHolder shows the install button or the failure label according to
 * isApplicationDownloadedSuccessfully. The install button's listener, set once per holder, looks
 * up the record by adapter position and opens the stored APK in the package installer.
 */
package in.lorrario.lnc.launcher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.lorrario.lnc.launcher.R;
import in.lorrario.lnc.launcher.model.ApplicationDetail;

import java.io.File;
import java.util.List;

public class DownloadedApplicationListAdapter extends RecyclerView.Adapter<DownloadedApplicationListAdapter.MyViewHolder> {

    /**
     * Kept by reference; binding and the install listener both index into it.
     */
    private List<ApplicationDetail> applicationDetailList;
    private final Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvApplicationName, tvApplicationVersionName,tvInstall, tvFail;


        public MyViewHolder(View view) {
            super(view);
            tvApplicationName = view.findViewById(R.id.tvApplicationName);
            tvApplicationVersionName = view.findViewById(R.id.tvApplicationVersionName);
            tvInstall = view.findViewById(R.id.tvInstall);
            tvFail = view.findViewById(R.id.tvFail);
            tvInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The APK goes through the FileProvider as a content URI with a read grant on
                    // every Android version, so the stored location must lie in a path the
                    // provider shares, or getUriForFile throws IllegalArgumentException.
                    String applicationStorageLocation = applicationDetailList.get(getAdapterPosition()).getApplicationStorageLocation();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(activity.getApplicationContext(), "in.lorrario.lnc.launcher.fileProvider", new File(applicationStorageLocation)), "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                }
            });
        }
    }


    public DownloadedApplicationListAdapter(Activity activity, List<ApplicationDetail> applicationDetailList) {
        this.activity = activity;
        this.applicationDetailList = applicationDetailList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_downloaded_application, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ApplicationDetail applicationDetail = applicationDetailList.get(position);

        holder.tvApplicationName.setText(applicationDetail.getAppName());
        // The version string resource is joined straight onto the version name, so any spacing has
        // to come from the resource text.
        holder.tvApplicationVersionName.setText(activity.getString(R.string.version)+applicationDetail.getAppVersionName());
        // Only successful downloads show the install button; a failed one shows the failure label
        // instead, so the install listener is reached only from rows with a downloaded APK.
        if(applicationDetail.isApplicationDownloadedSuccessfully()){
            holder.tvInstall.setVisibility(View.VISIBLE);
            holder.tvFail.setVisibility(View.GONE);
        }else{
            holder.tvInstall.setVisibility(View.GONE);
            holder.tvFail.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return applicationDetailList.size();
    }
}
