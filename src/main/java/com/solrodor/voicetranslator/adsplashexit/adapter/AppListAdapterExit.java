/*
 * Binds each AppList entry to a row inflated from ad_list_appstore_exit, showing its name, a
 * Glide-loaded image and a background drawable picked from the position modulo six. Each row has
 * three click targets: the background layout, the card and the download button. All three open the
 * entry's URL with an ACTION_VIEW intent and show a long toast when no activity can handle it. The
 * list given to the constructor is kept by reference, so item count, binding and clicks all read
 * the caller's list as it is at that moment.
 */
package com.solrodor.voicetranslator.adsplashexit.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AppListAdapterExit extends RecyclerView.Adapter<AppListAdapterExit.AppListViewHolder> {
    /**
     * Replaced by the constructor argument; passing null there makes getItemCount throw a
     * NullPointerException.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View view;
    Context context;
    LayoutInflater layoutInflater;

    public AppListAdapterExit(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
        // Built once from the constructor context and reused for every row inflation.
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    /**
     * setBackground below needs API 16, which the TargetApi annotation declares to lint.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(AppListViewHolder appListviewHolder, int i) {
        appListviewHolder.txtName.setText(this.appLists.get(i).getAppName());
        // Glide decodes the image as a bitmap, centre-crops it to the logo view and shows the
        // launcher icon until the load finishes.
        Glide.with(this.context).asBitmap().load(this.appLists.get(i).getAppImage()).apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).into(appListviewHolder.imageLogo);
        // From index 1 the cycle is bg3, bg6, bg1, bg4, bg5, then bg2 at 6, 12 and so on. Index 0
        // fails the i > 0 test and drops to the final branch, so it gets bg6 like index 2. For
        // example, i = 7 gives 7 % 6 = 1 and so bg3.
        if (i % 6 == 1) {
            appListviewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg3));
        } else if (i % 6 == 2) {
            appListviewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg6));
        } else if (i % 6 == 3) {
            appListviewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg1));
        } else if (i % 6 == 4) {
            appListviewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg4));
        } else if (i % 6 == 5) {
            appListviewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg5));
        } else if (i % 6 == 0 && i > 0) {
            appListviewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg2));
        } else {
            appListviewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg6));
        }
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView while leaving the attaching to it.
        this.view = this.layoutInflater.inflate(R.layout.ad_list_appstore_exit, viewGroup, false);
        return new AppListViewHolder(this.view);
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout appCard;
        LinearLayout llBackground;
        TextView btnDownload;
        ImageView imageLogo;
        TextView txtName;

        public AppListViewHolder(View view) {
            super(view);
            this.txtName = view.findViewById(R.id.txtName);
            // Selecting the name view lets it scroll if the layout gives it marquee ellipsizing.
            this.txtName.setSelected(true);
            this.btnDownload = view.findViewById(R.id.btn_download);
            this.imageLogo = view.findViewById(R.id.imgLogo);
            this.appCard = view.findViewById(R.id.cvApp);
            this.llBackground = view.findViewById(R.id.llbg);
            // Listeners are set once per holder and look up the entry by getAdapterPosition at
            // click time, so a recycled holder opens the URL of the entry it currently shows.
            this.llBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppListAdapterExit.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppListAdapterExit.this.appLists.get(AppListViewHolder.this.getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AppListAdapterExit.this.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The card and the download button below repeat the background's action exactly.
            this.appCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppListAdapterExit.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppListAdapterExit.this.appLists.get(AppListViewHolder.this.getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AppListAdapterExit.this.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
            this.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppListAdapterExit.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppListAdapterExit.this.appLists.get(AppListViewHolder.this.getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AppListAdapterExit.this.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
