/*
 * Lists the image Uris staged for an edit, each with a remove button. The adapter owns the images
 * list, and Host wraps the Fragment of the screen that adds to it. Removal taps go to an
 * ActionClickListener that receives the holder and this adapter.
 */
package com.norrania.gemmy.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrania.gemmy.R

/** The images staged for the next edit (at most six); host is the screen that stages them. */
class StagedImagesAdapter(val host: Host) : RecyclerView.Adapter<StagedImageViewHolder>() {

    /** The screen the staged images belong to. */
    class Host(val fragment: Fragment)

    /**
     * Changes to this list appear only after the matching notify call on the adapter.
     */
    val images = ArrayList<Uri>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StagedImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_staged_image, parent, false))

    override fun onBindViewHolder(holder: StagedImageViewHolder, position: Int) {
        Glide.with(holder.itemView).load(images[position]).into(holder.image)
        holder.remove.setOnClickListener(ActionClickListener(holder, this, 8))
    }

    override fun getItemCount() = images.size
}

class StagedImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.stagedImage)
    val remove: ImageView = view.findViewById(R.id.removeStaged)
}
