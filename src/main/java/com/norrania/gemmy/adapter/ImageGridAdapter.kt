/*
 * Shows each stored image string in a grid cell and picks how to load it from the string's form.
 */
package com.norrania.gemmy.adapter

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.gemmy.R

/** The images a user bubble carries: stored paths, or the picked URI when a copy failed. */
class ImageGridAdapter(private val paths: List<String>) : RecyclerView.Adapter<ImageGridAdapter.GridViewHolder>() {

    class GridViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GridViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_grid_image, parent, false) as ImageView)

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        val path = paths[position]
        /**
         * A string starting with "content:" is treated as a URI and goes through setImageURI;
         * anything else is read as a file path. If decodeFile cannot decode the file it returns
         * null, and the cell shows nothing.
         */
        if (path.startsWith("content:")) holder.image.setImageURI(Uri.parse(path))
        else holder.image.setImageBitmap(BitmapFactory.decodeFile(path))
    }

    override fun getItemCount() = paths.size
}
