/*
 * Lists image files by path. Each row shows the image via setImageURI on the parsed path, plus the
 * file's name and a human-readable size. Taps on the image, share and delete icons first collapse
 * the row's floating action menu. They then pass the row's position to the matching
 * OnrvgalleyItemClick callback, which decides what happens.
 */
package com.solrodor.voicetranslator.adsplashexit.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodor.voicetranslator.R;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MycreationAdapter extends RecyclerView.Adapter<MycreationAdapter.ViewHolder> {

    /**
     * Binary units: KiB is 1024 bytes and MiB is 1024 * 1024 = 1,048,576 bytes.
     */
    private static long KiB=1024;
    private static long MiB=KiB*KiB;
    /**
     * Formats with up to two decimal places and drops trailing zeros, so 1.50 prints as 1.5.
     */
    private static DecimalFormat format=new DecimalFormat("#.##");
    ArrayList<String> imagePaths;
    SparseBooleanArray mSparseBooleanArray;
    ArrayList<String> imagegallary=new ArrayList<>();
    Context context;
    OnrvgalleyItemClick objOnrvItemClick;
    public MycreationAdapter(Context context, OnrvgalleyItemClick objOnrvItemClick,ArrayList<String> mData) {
        this.context = context;
        this.objOnrvItemClick = objOnrvItemClick;
        this.imagePaths = mData;
        mSparseBooleanArray = new SparseBooleanArray(imagegallary.size());
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_creationimage;
        ImageView imgShare,imgDelete;
        TextView img_size,txtName;
        String name;
        FloatingActionMenu ds_menu;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_creationimage=itemView.findViewById(R.id.iv_creationimage);
            imgShare=itemView.findViewById(R.id.imgShare);
            imgDelete=itemView.findViewById(R.id.imgDelete);
            img_size=itemView.findViewById(R.id.img_size);
            txtName=itemView.findViewById(R.id.txtTitle);
            ds_menu=itemView.findViewById(R.id.menu);

        }
    }
    /**
     * Picks the largest unit the length strictly exceeds: 1536 bytes gives 1.5 KiB, exactly 1024
     * gives 1024 B, and 2,621,440 gives 2.5 MiB. It throws IllegalArgumentException when the path
     * is not an existing regular file, so binding a row whose file is gone throws.
     */
    public String getFileSize(File file)
    {
        if(!file.isFile())
        {
            throw new IllegalArgumentException("Expected a file");
        }
        // Stored as a double so the divisions below keep their fractions.
        final double length=file.length();
        if(length>MiB)
        {
            return format.format(length/MiB)+" MiB";
        }
        if(length>KiB)
        {
            return format.format(length/KiB)+" KiB";
        }
        return format.format(length)+" B";
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String photopath = imagePaths.get(position);
        // The path string is parsed as a URI and handed straight to the view.
        holder.iv_creationimage.setImageURI(Uri.parse(photopath));
        holder.iv_creationimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.ds_menu.close(true);
                // The position passed is the one captured when this row was bound, not one read at
                // click time.
                objOnrvItemClick.OnGalleyImageItemClick(position);
            }
        });
        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ds_menu.close(true);

                objOnrvItemClick.OnGalleyShareItemClick(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ds_menu.close(true);

                objOnrvItemClick.OnGalleyDeleteItemClick(position);
            }
        });

        File file = new File(photopath);
        holder.txtName.setText("Name  :  " +file.getName());
        holder.img_size.setText("Size  :  " +getFileSize(file));
    }

    /**
     * Each callback receives a row position into the path list given to the constructor.
     */
    public interface OnrvgalleyItemClick {
        public void OnGalleyImageItemClick(int pos);
        public void OnGalleyShareItemClick(int pos);
        public void OnGalleyDeleteItemClick(int pos);
    }
    @Override
    public MycreationAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent's context rather than the stored one, without attaching to the
        // parent.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_item_mycreation, viewGroup, false);
        return new MycreationAdapter.ViewHolder(inflate);
    }
}
