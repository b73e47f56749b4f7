/*
 * Keeps its own list of photo URIs, filled by submit, and loads each into a thumbnail with Glide.
 * A tap reports that photo's URI to listener.
 */
package com.norrania.gemmy.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrania.gemmy.R

/** The newest photos on the device in the chat's media panel; a tap picks one. */
class RecentPhotosAdapter(val listener: OnPhotoClickListener) : RecyclerView.Adapter<RecentPhotosAdapter.PhotoViewHolder>() {

    fun interface OnPhotoClickListener {
        fun onPhotoClick(uri: Uri)
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.recentPhoto)
    }

    /**
     * submit copies URIs into this list, so later changes to the caller's list do not show.
     */
    private val photos = ArrayList<Uri>()

    fun submit(uris: List<Uri>) {
        photos.clear()
        photos.addAll(uris)
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount() = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PhotoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recent_photo, parent, false))

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val uri = photos[position]
        // Glide ties the load to the view and cancels any earlier load into the same ImageView, so
        // a recycled cell does not show its old photo.
        Glide.with(holder.itemView).load(uri).into(holder.photo)
        holder.itemView.setOnClickListener { listener.onPhotoClick(uri) }
    }
}
