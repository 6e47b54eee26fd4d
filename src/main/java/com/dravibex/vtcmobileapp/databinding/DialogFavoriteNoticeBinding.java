/*
 * Declares the data-binding type for the dialog_favorite_notice layout: three TextView fields and
 * static inflate and bind entry points. Every entry point delegates to ViewDataBinding, which
 * builds the concrete subclass matching the layout id. The overloads without a component argument
 * use DataBindingUtil.getDefaultComponent().
 */
package com.dravibex.vtcmobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dravibex.vtcmobileapp.R;

public abstract class DialogFavoriteNoticeBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvGotItBtn;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks;
   * DialogFavoriteNoticeBindingImpl passes 0.
   */
  protected DialogFavoriteNoticeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvGotItBtn, TextView tvSubTitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvGotItBtn = tvGotItBtn;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  /**
   * Forwards to the four-argument form with the default component. The layout is inflated using
   * root and attached to it only when attachToRoot is true.
   */
  @NonNull
  public static DialogFavoriteNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFavoriteNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogFavoriteNoticeBinding>inflateInternal(inflater, R.layout.dialog_favorite_notice, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, using the default component.
   */
  @NonNull
  public static DialogFavoriteNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFavoriteNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogFavoriteNoticeBinding>inflateInternal(inflater, R.layout.dialog_favorite_notice, null, false, component);
  }

  /**
   * Expects a view inflated from dialog_favorite_notice. The layout id passed on tells
   * ViewDataBinding which binding class to build for that view.
   */
  public static DialogFavoriteNoticeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFavoriteNoticeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on that layout id mapping to a subclass of this type.
    return (DialogFavoriteNoticeBinding)bind(component, view, R.layout.dialog_favorite_notice);
  }
}
