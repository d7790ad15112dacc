/*
 * Finds the row's text views, cell view and open button once, when the holder is created.
 * PostAdapter and the tests can then reach them directly on every bind without searching the view
 * tree again.
 */
package com.raldavex.yoclem.addnow;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one post_item row for PostAdapter.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private so PostAdapter and the tests in this package read them directly.
     */
    TextView postText, ageText, reactionText, timeText, genderText;
    View cellLayout, openButton;

    public PostViewHolder(View itemView) {
        super(itemView);
        postText = itemView.findViewById(R.id.tv_post_username);
        ageText = itemView.findViewById(R.id.tv_post_age);
        reactionText = itemView.findViewById(R.id.tv_post_reaction);
        timeText = itemView.findViewById(R.id.tv_post_time);
        genderText = itemView.findViewById(R.id.tv_post_gender);
        cellLayout = itemView.findViewById(R.id.cell_layout);
        openButton = itemView.findViewById(R.id.btn_post_open);
    }
}
