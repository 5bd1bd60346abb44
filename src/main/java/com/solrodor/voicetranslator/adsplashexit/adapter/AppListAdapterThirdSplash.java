/*
 * Binds each AppList entry to a row inflated from ad_list_appstore_third_splash, with the entry's
 * name, a Glide-loaded image and a background drawable chosen by position. Both the background
 * layout and the download button open the entry's URL with an ACTION_VIEW intent. When no activity
 * can handle it, a long toast is shown instead. The constructor's list is held by reference, so
 * count, binding and clicks all read the caller's list as it currently stands.
 */
package com.solrodor.voicetranslator.adsplashexit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AppListAdapterThirdSplash extends RecyclerView.Adapter<AppListAdapterThirdSplash.AppListViewHolder> {
    View view;
    /**
     * Overwritten by the constructor argument; a null argument makes getItemCount throw.
     */
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;

    public AppListAdapterThirdSplash(Context context, ArrayList<AppList> arrayList) {
        this.context = context;
        this.appLists = arrayList;
        // One inflater, made from the constructor context, serves every row.
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.appLists.size();
    }

    @Override
    public void onBindViewHolder(final AppListViewHolder viewHolder, int i) {
        viewHolder.txtName.setText(this.appLists.get(i).getAppName());
        // Loads a centre-cropped bitmap, with the launcher icon as placeholder until the load
        // finishes.
        Glide.with(context).asBitmap().load(this.appLists.get(i).getAppImage()).apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).into(viewHolder.imageLogo);

        // Colours cycle every six positions, starting at index 1: bg3, bg6, bg1, bg4, bg5, then
        // bg2 for each multiple of six (index 0 included).
        if (i % 6 == 1) {
            // Example: i = 7 gives 7 % 6 = 1, so row 7 gets bg3 like row 1.
            viewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg3));
        } else if (i % 6 == 2) {
            viewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg6));
        } else if (i % 6 == 3) {
            viewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg1));
        } else if (i % 6 == 4) {
            viewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg4));
        } else if (i % 6 == 5) {
            viewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg5));
        } else {
            viewHolder.llBackground.setBackground(this.context.getResources().getDrawable(R.drawable.ad_splashbg2));
        }
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so RecyclerView does the attaching.
        view = this.layoutInflater.inflate(R.layout.ad_list_appstore_third_splash, viewGroup, false);
        return new AppListViewHolder(view);
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Its click opens the same URL as a click on the background layout.
         */
        TextView btnDownload;

        LinearLayout llBackground;
        ImageView imageLogo;
        TextView txtName;

        public AppListViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            // Selecting the name lets it scroll if the layout gives it marquee ellipsizing.
            txtName.setSelected(true);

            this.imageLogo = view.findViewById(R.id.imgLogo);
            this.llBackground = view.findViewById(R.id.llbg);

            this.btnDownload = view.findViewById(R.id.btn_download);

            // Listeners are attached once per holder. They resolve the entry by getAdapterPosition
            // when clicked, so recycled holders open the URL of the entry they currently display.
            this.llBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppListAdapterThirdSplash.this.appLists.get(AppListViewHolder.this.getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        // Shown instead of crashing when nothing installed can handle the view
                        // intent.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Duplicates the background listener, so either target opens the same URL.
            this.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppListAdapterThirdSplash.this.appLists.get(AppListViewHolder.this.getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
