/*
 * State is a single open row: swipedPos is the row swiped open, and buttonsPos is the row that
 * instantiateUnderlayButton last filled buttons for; closeRow resets both. The ItemTouchHelper
 * Callback drives opening: onChildDraw loads and paints the buttons as the row slides,
 * getSwipeThreshold scales the swipe to the buttons, and onSwiped calls openRow. Taps pass through
 * the list's touch listener into a GestureDetector and on to onClick, which maps x to a button.
 */
package com.dravibex.vtcmobileapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Swipe a row left to reveal the buttons instantiateUnderlayButton adds for it, drawn side by side
 * in list order, each buttonWidth wide, under the right end of the row. A tap on a revealed button
 * closes the row and calls the button's listener with the row's adapter position. The constructor
 * attaches the helper to the list, so callers may drop the instance.
 */
public abstract class SwipeHelper {
  private final RecyclerView list;
  /**
   * Pixels per button. An open row slides left by buttons.size() × buttonWidth.
   */
  private final float buttonWidth;
  private final ArrayList<UnderlayButton> buttons = new ArrayList<>();
  /**
   * The row the buttons list was filled for. NO_POSITION makes loadButtons refill it.
   */
  private int buttonsPos = RecyclerView.NO_POSITION;
  private int swipedPos = RecyclerView.NO_POSITION;

  @SuppressLint("ClickableViewAccessibility")
  public SwipeHelper(Context context, RecyclerView recyclerView, float buttonWidth) {
    this.list = recyclerView;
    this.buttonWidth = buttonWidth;
    new ItemTouchHelper(new Callback()).attachToRecyclerView(recyclerView);
    GestureDetector taps = new GestureDetector(recyclerView.getContext(),
        new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onSingleTapUp(MotionEvent e) {
            return onClick(e.getX(), e.getY());
          }
        });
    // Only touches outside every child reach here: on the buttons of a swiped row, whose view has
    // slid aside.
    recyclerView.setOnTouchListener((v, e) -> {
      // With no open row, the listener stays out of the way and returns false.
      if (swipedPos == RecyclerView.NO_POSITION) return false;
      View row = rowView(swipedPos);
      // A press above or below the open row, or when that row has no view, closes the row and is
      // not consumed.
      if (e.getActionMasked() == MotionEvent.ACTION_DOWN
          && (row == null || e.getY() < row.getTop() || e.getY() >= row.getBottom())) {
        closeRow();
        return false;
      }
      // Inside the row's band the detector decides, and it reports a single tap to onClick.
      return taps.onTouchEvent(e);
    });
  }

  public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder,
      ArrayList<UnderlayButton> underlayButtons);

  /** A finished swipe: marks the row at pos as open and loads its buttons. */
  private void openRow(int pos) {
    // Opening another row closes the old one first, so at most one row is open.
    if (swipedPos != pos) closeRow();
    swipedPos = pos;
    loadButtons(list.findViewHolderForAdapterPosition(pos), pos);
  }

  /**
   * A tap at (x, y) in the list's coordinates. On a button of the open row it closes the row, runs
   * the button's listener with the row's position and returns true.
   */
  private boolean onClick(float x, float y) {
    int pos = swipedPos;
    View row = pos == RecyclerView.NO_POSITION ? null : rowView(pos);
    // Only a tap within the open row's height counts, and only once its buttons are loaded.
    if (row == null || y < row.getTop() || y >= row.getBottom() || buttonsPos != pos) return false;
    float left = row.getRight() - buttons.size() * buttonWidth;
    if (x < left || x >= row.getRight()) return false;
    // For example, with row right at 1000 and two buttons of 150, left is 700. x 760 picks button
    // 0 and x 900 picks button 1; min keeps the index in range.
    UnderlayButton button = buttons.get(Math.min(buttons.size() - 1, (int) ((x - left) / buttonWidth)));
    // closeRow runs first, so the listener runs with no row open.
    closeRow();
    button.listener.onClick(pos);
    return true;
  }

  private View rowView(int pos) {
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
    return holder == null ? null : holder.itemView;
  }

  private void loadButtons(RecyclerView.ViewHolder holder, int pos) {
    // For the same row the buttons are kept, so instantiateUnderlayButton runs once per row
    // opened, not on every frame.
    if (buttonsPos == pos) return;
    buttons.clear();
    instantiateUnderlayButton(holder, buttons);
    buttonsPos = pos;
  }

  private void closeRow() {
    int pos = swipedPos;
    swipedPos = RecyclerView.NO_POSITION;
    buttonsPos = RecyclerView.NO_POSITION;
    if (pos != RecyclerView.NO_POSITION && list.getAdapter() != null) {
      list.getAdapter().notifyItemChanged(pos); // rebinding puts the row's view back in place
    }
  }

  private class Callback extends ItemTouchHelper.SimpleCallback {
    Callback() {
      super(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder,
        @NonNull RecyclerView.ViewHolder target) {
      return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
      openRow(holder.getAdapterPosition());
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder holder) {
      int width = holder.itemView.getWidth();
      // For example, two buttons of 150 on a 1000 px row give 0.5 × 300 / 1000 = 0.15. With no
      // buttons loaded yet, or at width 0, it is 0.5.
      return width == 0 || buttons.isEmpty() ? 0.5f : 0.5f * buttons.size() * buttonWidth / width;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView rv,
        @NonNull RecyclerView.ViewHolder holder, float dX, float dY, int actionState,
        boolean active) {
      int pos = holder.getAdapterPosition();
      View row = holder.itemView;
      // Buttons are painted only for a leftward swipe of a bound, laid-out row. Everything else is
      // drawn as ItemTouchHelper would draw it.
      if (pos != RecyclerView.NO_POSITION && actionState == ItemTouchHelper.ACTION_STATE_SWIPE
          && dX < 0 && row.getWidth() > 0) {
        // Starting to swipe a second row closes the open one.
        if (pos != swipedPos && swipedPos != RecyclerView.NO_POSITION) closeRow();
        loadButtons(holder, pos);
        // The row slides at most the buttons' total width, however far the finger goes.
        dX = dX * buttons.size() * buttonWidth / row.getWidth();
        // For example, with two buttons of 150, a 1000 px row and a finger dX of -500: dX becomes
        // -150, and each button is 75 wide, spanning 850 to 925 and 925 to 1000.
        float w = -dX / buttons.size();
        float left = row.getRight() + dX;
        for (UnderlayButton button : buttons) {
          button.draw(c, new RectF(left, row.getTop(), left + w, row.getBottom()), pos);
          left += w;
        }
      }
      // The scaled dX is passed on, so the row moves by that amount rather than by the finger's.
      super.onChildDraw(c, rv, holder, dX, dY, actionState, active);
    }
  }

  /**
   * One button: a colour fill with an optional image centred in it. listener is what onClick
   * calls.
   */
  public static class UnderlayButton {
    private final Drawable image;
    private final float imageWidth;
    private final float imageHeight;
    private final int color;
    private final UnderlayButtonClickListener listener;
    private final UnderlayButtonImageProvider imageProvider;

    public UnderlayButton(Drawable image, float imageWidth, float imageHeight, int color,
        UnderlayButtonClickListener listener) {
      this(image, imageWidth, imageHeight, color, listener, null);
    }

    /** imageProvider, when given, is asked for the image on every draw, over image. */
    public UnderlayButton(Drawable image, float imageWidth, float imageHeight, int color,
        UnderlayButtonClickListener listener, UnderlayButtonImageProvider imageProvider) {
      this.image = image;
      this.imageWidth = imageWidth;
      this.imageHeight = imageHeight;
      this.color = color;
      this.listener = listener;
      this.imageProvider = imageProvider;
    }

    void draw(Canvas c, RectF rect, int pos) {
      Paint paint = new Paint();
      paint.setColor(color);
      c.drawRect(rect, paint);
      // A provider overrides image even when it returns null, and then only the fill is drawn.
      Drawable d = imageProvider != null ? imageProvider.getImage(pos) : image;
      if (d == null) return;
      // Each side is capped on its own, so a 64×64 image in a 40×100 button is drawn 40×64.
      float w = Math.min(imageWidth, rect.width());
      float h = Math.min(imageHeight, rect.height());
      d.setBounds((int) (rect.centerX() - w / 2), (int) (rect.centerY() - h / 2),
          (int) (rect.centerX() + w / 2), (int) (rect.centerY() + h / 2));
      d.draw(c);
    }
  }

  public interface UnderlayButtonClickListener {
    /**
     * pos is the adapter position of the row whose button was tapped.
     */
    void onClick(int pos);
  }

  public interface UnderlayButtonImageProvider {
    Drawable getImage(int pos);
  }
}
