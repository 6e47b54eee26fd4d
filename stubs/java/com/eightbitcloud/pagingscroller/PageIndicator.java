// Stand-in for the pagingscroller library (com.eightbitcloud.pagingscroller), which no registry here serves.
package com.eightbitcloud.pagingscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page of its Pager, centred in a row, the current page's dot highlighted. */
public class PageIndicator extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float radius;
  private final float gap;
  private Pager pager;

  public PageIndicator(Context context) {
    this(context, null);
  }

  public PageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = context.getResources().getDisplayMetrics().density;
    radius = 3 * density;
    gap = 8 * density;
  }

  public void setPager(Pager pager) {
    this.pager = pager;
    pager.addIndicator(this);
    requestLayout();
    invalidate();
  }

  public Pager getPager() {
    return pager;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = pager == null ? 0 : pager.getPageCount();
    int w = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
    int h = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
        resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int count = pager == null ? 0 : pager.getPageCount();
    if (count == 0) {
      return;
    }
    int current = pager.getCurrentPage();
    float step = 2 * radius + gap;
    float x = (getWidth() - (count * step - gap)) / 2f + radius;
    float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    for (int i = 0; i < count; i++, x += step) {
      paint.setColor(i == current ? 0xFF555555 : 0xFFBBBBBB);
      canvas.drawCircle(x, y, radius, paint);
    }
  }
}
