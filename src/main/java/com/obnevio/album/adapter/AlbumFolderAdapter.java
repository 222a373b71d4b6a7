/*
 * Lists album folders in a RecyclerView, each row showing a cover from the folder's first file, a
 * title with its file count and a radio button for the checked state. Row and radio-button clicks
 * go from the view holder to a FolderClickRelay, which forwards them to whatever listener the
 * adapter holds at click time, so setOnItemClickListener also works for rows created before it was
 * called.
 */
package com.obnevio.album.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import app.album.listener.ViewClickListener;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.lightnote.R;

import java.util.List;

import image.ImageLoader;

public class AlbumFolderAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself, not a copy.
     */
    private List<AlbumFolder> folders;

    private LayoutInflater inflater;

    /**
     * Package-private so FolderClickRelay can read it on each click.
     */
    ViewClickListener clickListener;

    public AlbumFolderAdapter(Context context,List<AlbumFolder> folders){
        this.inflater= LayoutInflater.from(context);
        this.folders=folders;
    }

    @Override
    public int getItemCount() {
        return folders==null?0:folders.size();
    }
    public void setOnItemClickListener(ViewClickListener listener){
        this.clickListener=listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumFolderViewHolder viewHolder=(AlbumFolderViewHolder) holder;
        // Uses the position argument to choose the folder.
        int currentPosition=position;
        viewHolder.bindFolder(folders.get(currentPosition));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=this.inflater.inflate(R.layout.album_dialog_folder_item,parent,false);
        // The relay is passed as the holder's ViewClickListener.
        return new AlbumFolderViewHolder(view,new FolderClickRelay(this),null);
    }
    class AlbumFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView cover;
        private TextView titleView;
        private AppCompatRadioButton checkButton;
        private ViewClickListener clickListener;
        AlbumFolderViewHolder(View itemView,ViewClickListener clickListener, FolderClickRelay folderClickRelay){
                super(itemView);
                this.clickListener=clickListener;
                this.cover=itemView.findViewById(R.id.iv_gallery_preview_image);
                this.titleView=itemView.findViewById(R.id.tv_gallery_preview_title);
                this.checkButton=itemView.findViewById(R.id.rb_gallery_preview_check);
                this.checkButton.setOnClickListener(this);
                itemView.setOnClickListener(this);
        }
        @SuppressLint("RestrictedApi")
        public void bindFolder(AlbumFolder folder){
            List<AlbumFile> albumFiles=folder.getAlbumFiles();
            String title=new StringBuilder().append("(").append(albumFiles.size()).append(") ").append(folder.getName()).toString();
            this.titleView.setText(title);

            boolean checked=folder.isChecked();
            this.checkButton.setChecked(checked);
            AlbumFile albumFile=albumFiles.get(0);
            ImageLoader.load(this.cover,albumFile.getPath());
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null){
                clickListener.onViewClick(v,getAdapterPosition());
            }
        }
    }
}
