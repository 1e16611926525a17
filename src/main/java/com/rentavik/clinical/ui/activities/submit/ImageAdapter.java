/*
 * Backs the horizontal image row of the submission form with a list of Uris. The list is created
 * on the first insert, and each row is loaded through the ImageLoader singleton. An insert into an
 * empty list fires onFirstImage before the item is added, and a tap reports the row's current
 * position and Uri. The list and the listener are package-visible because SubmitFragment removes
 * rows itself and calls onImagesEmpty.
 */
package com.rentavik.clinical.ui.activities.submit;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class ImageAdapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * Must be set before addImage or any tap, since both call it without a null check.
   */
  ImageActionListener listener;
  ArrayList<Uri> images;
  private ImageLoader imageLoader;

  public interface ImageActionListener {
    void onImageClicked(int position, Uri uri);

    void onFirstImage();

    void onImagesEmpty();
  }

  public ImageAdapter(Context context) {
    this.context = context;
    imageLoader = ImageLoader.getInstance();
  }

  @Override public int getItemCount() {
    // The list stays null until the first addImage, so the count is 0 until then.
    return images != null ? images.size() : 0;
  }

  public void addImage(int position, Uri imagePath) {
    if (images == null) {
      images = new ArrayList<>();
    }
    if (images.size() == 0){
      listener.onFirstImage();
    }
    // As with ArrayList.add, position must lie in 0..size.
    images.add(position, imagePath);
    notifyItemInserted(position);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.row_new_submission_image, parent, false);
    return new ImageViewHolder(itemView);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ImageViewHolder imageViolder = (ImageViewHolder) holder;
    imageLoader.displayImage(images.get(position).toString(), imageViolder.imageView);
  }

  public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView imageView;

    public ImageViewHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.ivImage);
      imageView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
      // getAdapterPosition gives the row's current index, so a tap still maps to the right Uri
      // after earlier inserts or removals.
      listener.onImageClicked(getAdapterPosition(), images.get(getAdapterPosition()));
    }
  }
}
