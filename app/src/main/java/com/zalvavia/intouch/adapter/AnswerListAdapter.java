/*
 * Shows a list of Answer items in a RecyclerView, using one of two row layouts depending on
 * whether each answer is selected. getItemViewType reads the selected flag, onCreateViewHolder
 * inflates the matching layout and gives it a minimum height from the parent's measured height
 * divided among all answers, and onBindViewHolder fills the text and wires the click. Row clicks
 * go to the RecyclerViewItemListener given to the constructor, with the answer and its position.
 * The list is held by reference and can be swapped through setAnswerList.
 */
package com.zalvavia.intouch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvavia.intouch.R;
import com.zalvavia.intouch.listener.RecyclerViewItemListener;
import com.zalvavia.intouch.model.Answer;
import com.zalvavia.intouch.util.AppUtil;
import com.zalvavia.intouch.util.LogUtil;

import java.util.List;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
   * onBindViewHolder.
   */
  private static final int SELECTED = 0, NON_SELECTED = 1;
  private RecyclerViewItemListener recyclerViewItemListener = null;
  private List<Answer> answerList;
  /**
   * Only its class is read, to choose which row-height formula applies.
   */
  private RecyclerView.LayoutManager manager;
  private Context context;

  public AnswerListAdapter(List<Answer> answerList, RecyclerViewItemListener recyclerViewItemListener, Context context, RecyclerView.LayoutManager manager) {
    this.answerList = answerList;
    this.recyclerViewItemListener = recyclerViewItemListener;
    this.context = context;
    this.manager = manager;
  }


  @Override
  public int getItemViewType(int position) {
    // The type follows the item's current selected flag, so flipping isSelected and rebinding
    // moves the row to the other layout.
    if (answerList.get(position).isSelected()) {
      return SELECTED;
    } else if (!answerList.get(position).isSelected()) {
      return NON_SELECTED;
    }
    return -1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh = null;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view;
    switch (viewType) {
      case SELECTED:
        view = inflater.inflate(R.layout.answer_list_item_selected, parent, false);
        int minorHeight = 0;
        // GridLayoutManager extends LinearLayoutManager, so the grid check must come first or
        // grids would take the linear formula. Example: a parent measured at 1000 px with 5
        // answers, and AppUtil giving 40 for 20, yields 1000/5+40 = 240 for a grid; with 20 for
        // 10, the linear case gives 200-20 = 180.
        if (manager instanceof GridLayoutManager) {
          LogUtil.i("Grid Layout");
          minorHeight = parent.getMeasuredHeight() / answerList.size() + (int) AppUtil.convertDpToPixel(20, context);
        } else if (manager instanceof LinearLayoutManager) {
          LogUtil.i("Linear Layout");
          minorHeight = parent.getMeasuredHeight() / answerList.size() - (int) AppUtil.convertDpToPixel(10, context);
        }
        // With any other layout manager the height stays 0, which sets no minimum.
        view.setMinimumHeight(minorHeight);
        vh = new SelectedViewHolder(view);
        break;
      case NON_SELECTED:
        view = inflater.inflate(R.layout.answer_list_item_non_selected, parent, false);
        int minHeight = 0;
        // Same sizing as the selected row, so both layouts get the same minimum height.
        if (manager instanceof GridLayoutManager) {
          LogUtil.i("Grid Layout");
          minHeight = parent.getMeasuredHeight() / answerList.size() + (int) AppUtil.convertDpToPixel(20, context);
        } else if (manager instanceof LinearLayoutManager) {
          LogUtil.i("Linear Layout");
          minHeight = parent.getMeasuredHeight() / answerList.size() - (int) AppUtil.convertDpToPixel(10, context);
        }
        view.setMinimumHeight(minHeight);
        vh = new NonSelectedViewHolder(view);
        break;
    }
    return vh;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // The holder's type was fixed when it was created, so each cast matches the class built for
    // that type in onCreateViewHolder.
    switch (holder.getItemViewType()) {
      case SELECTED:
        configureSelectedViewHolder((SelectedViewHolder) holder, position);
        break;
      case NON_SELECTED:
        configureNonSelectedViewHolder((NonSelectedViewHolder) holder, position);
        break;
    }
  }

  @Override
  public int getItemCount() {
    return answerList.size();
  }

  private void configureSelectedViewHolder(SelectedViewHolder viewHolder, final int position) {
    final Answer answer = answerList.get(position);
    if (answer != null) {
      // Non-empty secondary text is appended in parentheses: "Yes" with "daily" shows "Yes
      // (daily)", while null or empty adds nothing.
      String secondaryAnswerString = TextUtils.isEmpty(answer.getOptionalSecondaryText())?"":" ("+answer.getOptionalSecondaryText()+")";
      viewHolder.answerText.setText(answer.getAnswerText()+secondaryAnswerString);
      // Each bind replaces the previous listener, so a recycled row reports the answer and
      // position it was last bound to.
      viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Without a listener the row click does nothing.
          if (recyclerViewItemListener != null) {
            recyclerViewItemListener.rowItemClicked(v, answer, position);
          }
        }
      });
    }
  }

  /**
   * Same binding as the selected row; only the holder class differs.
   */
  private void configureNonSelectedViewHolder(NonSelectedViewHolder viewHolder, final int position) {
    final Answer answer = answerList.get(position);
    if (answer != null) {
      String secondaryAnswerString = TextUtils.isEmpty(answer.getOptionalSecondaryText())?"":" ("+answer.getOptionalSecondaryText()+")";
      viewHolder.answerText.setText(answer.getAnswerText()+secondaryAnswerString);
      viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (recyclerViewItemListener != null) {
            recyclerViewItemListener.rowItemClicked(v, answer, position);
          }
        }
      });
    }
  }

  public List<Answer> getAnswerList() {
    return answerList;
  }

  /**
   * Only replaces the reference; the caller has to notify the adapter for the RecyclerView to
   * redraw.
   */
  public void setAnswerList(List<Answer> answerList) {
    this.answerList = answerList;
  }

  /**
   * Both holders look up the same view ids, so both row layouts must contain
   * answer_list_item_root_layout and answer_list_item_answer_text.
   */
  public class NonSelectedViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout rootLayout;
    private TextView answerText;

    public NonSelectedViewHolder(View view) {
      super(view);
      rootLayout = view.findViewById(R.id.answer_list_item_root_layout);
      answerText = view.findViewById(R.id.answer_list_item_answer_text);
    }
  }

  public class SelectedViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout rootLayout;
    private TextView answerText;

    public SelectedViewHolder(View view) {
      super(view);
      rootLayout = view.findViewById(R.id.answer_list_item_root_layout);
      answerText = view.findViewById(R.id.answer_list_item_answer_text);
    }
  }
}
