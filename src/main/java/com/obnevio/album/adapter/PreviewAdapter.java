/*
 * Serves one full-screen preview page per AlbumFile to a ViewPager. instantiateItem inflates a
 * fresh page, loads the image into a zoomable AttacherImageView via PhotoViewAttacher, and routes
 * the attacher's tap and long-press events back through this adapter to the two
 * View.OnClickListener callbacks. Pages are identified by their root view, which destroyItem
 * removes again.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.widget.AttacherImageView;
import com.obnevio.lightnote.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;
import image.ImageLoader;

public class PreviewAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener, View.OnLongClickListener {

    private Context context;

    private List<AlbumFile> files;

    private View.OnClickListener tapListener;
    private View.OnClickListener longClickListener;

    public PreviewAdapter(Context context,List<AlbumFile> files){
        this.context=context;
        this.files=files;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if(tapListener!=null){
            tapListener.onClick(view);
        }
    }

    public void setOnTapListener(View.OnClickListener listener){
        this.tapListener=listener;
    }
    public void setOnLongClickListener(View.OnClickListener longClickListener){
        this.longClickListener=longClickListener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return files==null?0:files.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view=View.inflate(context, R.layout.layout_album_preview_item,null);
        AttacherImageView image=view.findViewById(R.id.album_preview_image);
        ImageLoader.load(image,files.get(position).getPath());
        // The attacher reports taps and long presses to this adapter, which relays them to the
        // registered listeners.
        PhotoViewAttacher attacher=new PhotoViewAttacher(image);
        attacher.setOnViewTapListener(this);
        attacher.setOnLongClickListener(this);
        image.setAttacher(attacher);
        ImageView videoMarker=view.findViewById(R.id.album_preview_video_mark);
        // Only videos change the marker, so images keep the visibility set in the layout of the
        // freshly inflated page.
        if(files.get(position).isVideo()){
            videoMarker.setVisibility(View.VISIBLE);
        }
        container.addView(view);
        return view;
    }


    @Override
    public boolean onLongClick(View v) {
        if(longClickListener!=null){
            longClickListener.onClick(v);
            return true;
        }
        return false;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view==o;
    }
}
