/*
 * Binds each AppList entry to a row inflated from ad_list_appstore_second_splash, showing the
 * entry's name and a Glide-loaded image clipped to the image view's outline. Only the card is
 * clickable. A click opens the entry's URL with an ACTION_VIEW intent and shows a long toast if no
 * activity handles it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AppListAdapterSecondSplash extends RecyclerView.Adapter<AppListAdapterSecondSplash.AppListViewHolder> {
    View view;
    ArrayList<AppList> appLists = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;

    public AppListAdapterSecondSplash(Context context, ArrayList<AppList> arrayList) {
        this.context = context;
        this.appLists = arrayList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.appLists.size();
    }

    /**
     * setClipToOutline below needs API 21, which the TargetApi annotation declares to lint.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(AppListViewHolder appListviewHolder, int i) {
        appListviewHolder.txtName.setText(this.appLists.get(i).getAppName());

        // Clips the drawn bitmap to the view's outline, so a rounded background shape on the image
        // view also rounds the loaded image.
        appListviewHolder.imageLogo.setClipToOutline(true);

        Glide.with(context).asBitmap().load(this.appLists.get(i).getAppImage()).apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).into(appListviewHolder.imageLogo);
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching; RecyclerView attaches the row itself.
        view = this.layoutInflater.inflate(R.layout.ad_list_appstore_second_splash, viewGroup, false);
        return new AppListViewHolder(view);
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {

        LinearLayout appCard;
        ImageView imageLogo;
        TextView txtName;

        public AppListViewHolder(View view) {
            super(view);
            this.txtName = view.findViewById(R.id.txtName);
            // Selected so the name can scroll if the layout ellipsizes it as a marquee.
            this.txtName.setSelected(true);

            this.imageLogo = view.findViewById(R.id.imgLogo);
            this.appCard = view.findViewById(R.id.cvApp);

            this.appCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is read at click time, so a recycled holder opens the URL
                        // of the entry it now shows.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppListAdapterSecondSplash.this.appLists.get(AppListViewHolder.this.getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed app can handle the view intent.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
