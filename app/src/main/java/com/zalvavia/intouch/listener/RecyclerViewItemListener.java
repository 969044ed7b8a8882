/*
 * Click callback that receives the clicked view, its Answer and its position.
 */
package com.zalvavia.intouch.listener;

import android.view.View;

import com.zalvavia.intouch.model.Answer;

public interface RecyclerViewItemListener {
    public void rowItemClicked(View view, Answer answer, int position);
}
