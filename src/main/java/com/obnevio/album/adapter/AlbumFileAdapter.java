/*
 * Backs a thumbnail grid in a RecyclerView whose position 0 is always a camera cell and whose
 * later positions are media files. updateFiles puts a blank AlbumFile in front of the items.
 * onBindViewHolder sizes every cell as a square from the screen width, margin and span count, then
 * draws either the camera icon or a Glide thumbnail with selection and video marks. Clicks on any
 * cell, the camera cell included, reach the registered AlbumFileClickListener with the item and
 * its position.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.album.listener.AlbumFileClickListener;
import app.log.AppLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumFileAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Created once in the constructor and never reassigned, so it is never null.
     */
    private List<AlbumFile> files;

    /**
     * Pixel width that cell sizes come from: the configured screen width in dp passed through
     * DisplayUtil.dpToPx, unless replaced by setScreenWidth, which only affects cells bound
     * afterwards.
     */
    private float screenWidth;

    /**
     * Five dp in pixels, used as the thumbnail corner radius.
     */
    private final int spacing;

    private int spanCount;

    private AlbumFileClickListener clickListener;

    static {
        AppLogger.forClass(AlbumFileAdapter.class);
    }

    public AlbumFileAdapter(Context context,int spanCount){
        this.context=context;
        this.files=new ArrayList<>();
        this.spanCount=spanCount;
        screenWidth= DisplayUtil.dpToPx(context,context.getResources().getConfiguration().screenWidthDp);
        spacing=DisplayUtil.dpToPx(context,5f);
    }
    @Override
    public int getItemCount() {
        return files==null?0:files.size();
    }

    // The first entry is an empty placeholder used for the "take photo" cell
    public void updateFiles(List<AlbumFile> files){
        // The result has files.size() + 1 entries; a null argument throws from addAll after the
        // list was already reduced to the placeholder.
        this.files.clear();
        this.files.add(new AlbumFile());
        this.files.addAll(files);
    }

    public void setOnItemClickListener(AlbumFileClickListener clickListener){
        this.clickListener=clickListener;
    }

    public void setScreenWidth(float width){
        this.screenWidth=width;
        Log.d("AlbumFileAdapter_set",screenWidth+" ");
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumFileViewHolder albumHolder = (AlbumFileViewHolder) holder;
        AlbumFile albumFile=files.get(position);
        if(albumFile==null){
            return;
        }

        float width=screenWidth;
        int margin=context.getResources().getDimensionPixelSize(R.dimen.album_4_dp);
        ViewGroup.LayoutParams layoutParams = albumHolder.layout.getLayoutParams();
        // Square side = (width - (spanCount + 1) * margin) / spanCount, leaving a margin before,
        // between and after the columns; the cast truncates first, then integer division rounds
        // down. For example 1080 px, 4 columns and an 8 px margin give (1080 - 40) / 4 = 260 px.
        layoutParams.width=layoutParams.height=(int)(width-(spanCount+1)*margin)/spanCount;
        albumHolder.layout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageLayoutPramas=albumHolder.image.getLayoutParams();
        // The camera icon keeps its natural size, while thumbnails fill the cell.
        if(position==0){
            imageLayoutPramas.width=imageLayoutPramas.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            imageLayoutPramas.width=imageLayoutPramas.height=ViewGroup.LayoutParams.MATCH_PARENT;
        }
        albumHolder.image.setLayoutParams(imageLayoutPramas);

        if(position==0){
            albumHolder.layout.setBackgroundResource(R.drawable.bg_album_item_photo_graph);
            albumHolder.videoMark.setVisibility(View.GONE);
            // Cancels any thumbnail load still pending on this recycled view, which would
            // otherwise replace the camera icon when it finishes.
            Glide.with(albumHolder.image).clear(albumHolder.image);
            albumHolder.image.setImageResource(R.drawable.ic_icon_album_take_photo);
            albumHolder.image.setBackground(null);
            albumHolder.checkBox.setVisibility(View.GONE);
        }else{
            albumHolder.checkBox.setVisibility(View.VISIBLE);
            albumHolder.layout.setBackground(null);
            // Center-cropped, rounded by spacing, kept out of the memory cache, with only the
            // source data stored on disk.
            Glide.with(albumHolder.image).load(albumFile.getThumbnailPath()).apply(new RequestOptions().placeholder(R.drawable.vd_album_default).error(R.drawable.vd_album_default).transform(new CenterCrop(), new RoundedCorners(spacing)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)).into(albumHolder.image);
            if(albumFile.isVideo()){
                albumHolder.videoMark.setVisibility(View.VISIBLE);
            }else{
                albumHolder.videoMark.setVisibility(View.GONE);
            }
            if(albumFile.isChecked()){
                albumHolder.checkBox.setImageResource(R.drawable.vd_album_select);
            }else{
                albumHolder.checkBox.setImageResource(R.drawable.vd_album_unselect);
                albumHolder.image.setBackground(null);
            }
        }
        // The lambda captures this bind's item and position, so a cell reports the values it was
        // last bound with.
        albumHolder.layout.setOnClickListener(v -> {
            if(clickListener!=null){
                clickListener.onItemClick(albumFile,position);
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_all_files,parent,false);
        return new AlbumFileViewHolder(view);
    }

    static class AlbumFileViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout layout;
        private ImageView checkBox;
        private ImageView videoMark;
        public AlbumFileViewHolder(@NonNull View itemView) {
            super(itemView);
            layout=itemView.findViewById(R.id.album_item_layout);
            image=itemView.findViewById(R.id.album_item_imge);
            checkBox=itemView.findViewById(R.id.album_item_check_box);
            videoMark=itemView.findViewById(R.id.album_item_video_mark);
        }
    }

}
