// Stand-in for the pagingscroller library (com.eightbitcloud.pagingscroller), which no registry here serves.
package com.eightbitcloud.pagingscroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal pager: the pages added sit side by side in one row, each as wide as the pager and
 * as tall as the row. A drag ends snapped to the nearest page, a fling to the next page in its
 * direction. getCurrentPage() is the page nearest the scroll position (0 with no pages or before
 * layout); setCurrentPage() scrolls there at once, after layout if needed. Linked
 * PageIndicators are redrawn whenever the scroll position or the pages change.
 */
public class Pager extends HorizontalScrollView {
  private final LinearLayout row;
  private final List<PageIndicator> indicators = new ArrayList<>();
  private int pendingPage = -1;
  private boolean flung;

  public Pager(Context context) {
    this(context, null);
  }

  public Pager(Context context, AttributeSet attrs) {
    super(context, attrs);
    setHorizontalScrollBarEnabled(false);
    setFillViewport(true);
    row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);
    addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
  }

  public void addPage(View page) {
    row.addView(page, new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    pagesChanged();
  }

  public void removeAllPages() {
    row.removeAllViews();
    scrollTo(0, 0);
    pagesChanged();
  }

  public int getPageCount() {
    return row.getChildCount();
  }

  public View getPage(int index) {
    return row.getChildAt(index);
  }

  public int getCurrentPage() {
    int w = getWidth();
    if (w == 0 || getPageCount() == 0) {
      return pendingPage >= 0 ? pendingPage : 0;
    }
    return clamp((getScrollX() + w / 2) / w);
  }

  public void setCurrentPage(int page) {
    page = clamp(page);
    if (getWidth() == 0 || isLayoutRequested()) {
      pendingPage = page;
    }
    scrollTo(page * getWidth(), 0);
    changed();
  }

  private int clamp(int page) {
    return Math.max(0, Math.min(getPageCount() - 1, page));
  }

  private void changed() {
    for (PageIndicator indicator : indicators) {
      indicator.invalidate();
    }
  }

  private void pagesChanged() {
    for (PageIndicator indicator : indicators) {
      indicator.requestLayout();
    }
    changed();
  }

  void addIndicator(PageIndicator indicator) {
    if (!indicators.contains(indicator)) {
      indicators.add(indicator);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int w = MeasureSpec.getSize(widthMeasureSpec);
    for (int i = 0; i < row.getChildCount(); i++) {
      row.getChildAt(i).getLayoutParams().width = w;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int page = pendingPage >= 0 ? pendingPage : getCurrentPage();
    super.onLayout(changed, l, t, r, b);
    if (getWidth() > 0 && (changed || pendingPage >= 0)) {
      pendingPage = -1;
      scrollTo(clamp(page) * getWidth(), 0);
    }
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    changed();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    flung = false;
    boolean handled = super.onTouchEvent(ev);
    int action = ev.getActionMasked();
    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung
        && getWidth() > 0) {
      smoothScrollTo(getCurrentPage() * getWidth(), 0);
    }
    return handled;
  }

  @Override
  public void fling(int velocityX) {
    flung = true;
    int w = getWidth();
    if (w > 0) {
      int page = getScrollX() / w + (velocityX > 0 ? 1 : 0);
      smoothScrollTo(clamp(page) * w, 0);
    }
  }
}
