/*
 * Wraps the content_study_interest layout in an object that holds a typed, non-null reference to
 * each of 26 named views plus the root ConstraintLayout. The inflate overloads build the view tree
 * from R.layout.content_study_interest and pass its root to bind. bind looks each id up in a fixed
 * order and constructs the object only after every lookup has succeeded. If any id is absent, bind
 * throws a NullPointerException naming that id instead of returning a partly filled binding.
 * Because the constructor is private, instances come only from inflate or bind.
 */
package com.dravibex.vtcmobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dravibex.vtcmobileapp.R;

public final class ContentStudyInterestBinding implements ViewBinding {
  /**
   * The root is kept private and is reached only through getRoot, which the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final and is set once by the constructor from bind's lookups, so each
   * one refers to a view inside rootView's tree for the life of the binding. bind never passes
   * null for any of them.
   */
  @NonNull
  public final LinearLayout itemBusiness;

  @NonNull
  public final LinearLayout itemChildService;

  @NonNull
  public final LinearLayout itemDesign;

  @NonNull
  public final LinearLayout itemEngineering;

  @NonNull
  public final LinearLayout itemHealthAndScience;

  @NonNull
  public final LinearLayout itemHospitality;

  @NonNull
  public final LinearLayout itemIt;

  @NonNull
  public final CardView llBusiness;

  @NonNull
  public final CardView llChildcare;

  @NonNull
  public final CardView llDesign;

  @NonNull
  public final CardView llEngineering;

  @NonNull
  public final ConstraintLayout llHeader;

  @NonNull
  public final CardView llHealthAndScience;

  @NonNull
  public final CardView llHospitality;

  @NonNull
  public final CardView llInformationTechnology;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final Button submit;

  @NonNull
  public final TextView titleBusiness;

  @NonNull
  public final TextView titleChildService;

  @NonNull
  public final TextView titleDesign;

  @NonNull
  public final TextView titleEngineering;

  @NonNull
  public final TextView titleHealthNScience;

  @NonNull
  public final TextView titleHospitality;

  @NonNull
  public final TextView titleIt;

  @NonNull
  public final ConstraintLayout viewBottom;

  @NonNull
  public final View viewCenter;

  /**
   * Being private, this is reached only from bind, which has already checked every argument
   * against null. The arguments must come in exactly this order because bind passes them
   * positionally.
   */
  private ContentStudyInterestBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout itemBusiness, @NonNull LinearLayout itemChildService,
      @NonNull LinearLayout itemDesign, @NonNull LinearLayout itemEngineering,
      @NonNull LinearLayout itemHealthAndScience, @NonNull LinearLayout itemHospitality,
      @NonNull LinearLayout itemIt, @NonNull CardView llBusiness, @NonNull CardView llChildcare,
      @NonNull CardView llDesign, @NonNull CardView llEngineering,
      @NonNull ConstraintLayout llHeader, @NonNull CardView llHealthAndScience,
      @NonNull CardView llHospitality, @NonNull CardView llInformationTechnology,
      @NonNull ImageView logo, @NonNull Button submit, @NonNull TextView titleBusiness,
      @NonNull TextView titleChildService, @NonNull TextView titleDesign,
      @NonNull TextView titleEngineering, @NonNull TextView titleHealthNScience,
      @NonNull TextView titleHospitality, @NonNull TextView titleIt,
      @NonNull ConstraintLayout viewBottom, @NonNull View viewCenter) {
    this.rootView = rootView;
    this.itemBusiness = itemBusiness;
    this.itemChildService = itemChildService;
    this.itemDesign = itemDesign;
    this.itemEngineering = itemEngineering;
    this.itemHealthAndScience = itemHealthAndScience;
    this.itemHospitality = itemHospitality;
    this.itemIt = itemIt;
    this.llBusiness = llBusiness;
    this.llChildcare = llChildcare;
    this.llDesign = llDesign;
    this.llEngineering = llEngineering;
    this.llHeader = llHeader;
    this.llHealthAndScience = llHealthAndScience;
    this.llHospitality = llHospitality;
    this.llInformationTechnology = llInformationTechnology;
    this.logo = logo;
    this.submit = submit;
    this.titleBusiness = titleBusiness;
    this.titleChildService = titleChildService;
    this.titleDesign = titleDesign;
    this.titleEngineering = titleEngineering;
    this.titleHealthNScience = titleHealthNScience;
    this.titleHospitality = titleHospitality;
    this.titleIt = titleIt;
    this.viewBottom = viewBottom;
    this.viewCenter = viewCenter;
  }

  /**
   * Returns the same ConstraintLayout that bind cast from the inflated or supplied root, so
   * attaching it to a parent shows all the views held in the fields.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no LayoutParams from a container and is not
   * attached. The caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static ContentStudyInterestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent is used only to compute the root's LayoutParams. The view is attached
   * afterwards by addView, and only when attachToParent is true.
   */
  @NonNull
  public static ContentStudyInterestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root rather than the parent. bind
    // needs that root because it casts it to ConstraintLayout.
    View root = inflater.inflate(R.layout.content_study_interest, parent, false);
    // attachToParent set to true requires a non-null parent; with parent null, addView would be
    // called on null and throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree contains all the required ids, not only one produced by inflate.
   * The view passed in must itself be a ConstraintLayout, or the cast before construction throws a
   * ClassCastException.
   */
  @NonNull
  public static ContentStudyInterestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block to the error path after it, skipping the
    // constructor. Reaching the return means all 26 views were found.
    missingId: {
      // id is updated before each lookup so that, after a break, it still holds the id that
      // failed. For example, if ll_design were missing, id would end as R.id.ll_design and the
      // message would name it, even though the nine lookups before it succeeded.
      id = R.id.item_business;
      // findViewById searches rootView and all its descendants, so nesting depth in the layout
      // does not matter. The declared type must match the view's class in the layout, or a
      // ClassCastException occurs on assignment.
      LinearLayout itemBusiness = rootView.findViewById(R.id.item_business);
      if (itemBusiness == null) {
        break missingId;
      }

      id = R.id.item_child_service;
      LinearLayout itemChildService = rootView.findViewById(R.id.item_child_service);
      if (itemChildService == null) {
        break missingId;
      }

      id = R.id.item_design;
      LinearLayout itemDesign = rootView.findViewById(R.id.item_design);
      if (itemDesign == null) {
        break missingId;
      }

      id = R.id.item_engineering;
      LinearLayout itemEngineering = rootView.findViewById(R.id.item_engineering);
      if (itemEngineering == null) {
        break missingId;
      }

      id = R.id.item_health_and_science;
      LinearLayout itemHealthAndScience = rootView.findViewById(R.id.item_health_and_science);
      if (itemHealthAndScience == null) {
        break missingId;
      }

      id = R.id.item_hospitality;
      LinearLayout itemHospitality = rootView.findViewById(R.id.item_hospitality);
      if (itemHospitality == null) {
        break missingId;
      }

      id = R.id.item_it;
      LinearLayout itemIt = rootView.findViewById(R.id.item_it);
      if (itemIt == null) {
        break missingId;
      }

      id = R.id.ll_business;
      CardView llBusiness = rootView.findViewById(R.id.ll_business);
      if (llBusiness == null) {
        break missingId;
      }

      id = R.id.ll_childcare;
      CardView llChildcare = rootView.findViewById(R.id.ll_childcare);
      if (llChildcare == null) {
        break missingId;
      }

      id = R.id.ll_design;
      CardView llDesign = rootView.findViewById(R.id.ll_design);
      if (llDesign == null) {
        break missingId;
      }

      id = R.id.ll_engineering;
      CardView llEngineering = rootView.findViewById(R.id.ll_engineering);
      if (llEngineering == null) {
        break missingId;
      }

      id = R.id.ll_header;
      ConstraintLayout llHeader = rootView.findViewById(R.id.ll_header);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_health_and_science;
      CardView llHealthAndScience = rootView.findViewById(R.id.ll_health_and_science);
      if (llHealthAndScience == null) {
        break missingId;
      }

      id = R.id.ll_hospitality;
      CardView llHospitality = rootView.findViewById(R.id.ll_hospitality);
      if (llHospitality == null) {
        break missingId;
      }

      id = R.id.ll_information_technology;
      CardView llInformationTechnology = rootView.findViewById(R.id.ll_information_technology);
      if (llInformationTechnology == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(R.id.logo);
      if (logo == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = rootView.findViewById(R.id.submit);
      if (submit == null) {
        break missingId;
      }

      id = R.id.title_business;
      TextView titleBusiness = rootView.findViewById(R.id.title_business);
      if (titleBusiness == null) {
        break missingId;
      }

      id = R.id.title_child_service;
      TextView titleChildService = rootView.findViewById(R.id.title_child_service);
      if (titleChildService == null) {
        break missingId;
      }

      id = R.id.title_design;
      TextView titleDesign = rootView.findViewById(R.id.title_design);
      if (titleDesign == null) {
        break missingId;
      }

      id = R.id.title_engineering;
      TextView titleEngineering = rootView.findViewById(R.id.title_engineering);
      if (titleEngineering == null) {
        break missingId;
      }

      id = R.id.title_health_n_science;
      TextView titleHealthNScience = rootView.findViewById(R.id.title_health_n_science);
      if (titleHealthNScience == null) {
        break missingId;
      }

      id = R.id.title_hospitality;
      TextView titleHospitality = rootView.findViewById(R.id.title_hospitality);
      if (titleHospitality == null) {
        break missingId;
      }

      id = R.id.title_it;
      TextView titleIt = rootView.findViewById(R.id.title_it);
      if (titleIt == null) {
        break missingId;
      }

      id = R.id.view_bottom;
      ConstraintLayout viewBottom = rootView.findViewById(R.id.view_bottom);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.view_center;
      View viewCenter = rootView.findViewById(R.id.view_center);
      if (viewCenter == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout. The argument order
      // mirrors the constructor's parameter list.
      return new ContentStudyInterestBinding((ConstraintLayout) rootView, itemBusiness,
          itemChildService, itemDesign, itemEngineering, itemHealthAndScience, itemHospitality,
          itemIt, llBusiness, llChildcare, llDesign, llEngineering, llHeader, llHealthAndScience,
          llHospitality, llInformationTechnology, logo, submit, titleBusiness, titleChildService,
          titleDesign, titleEngineering, titleHealthNScience, titleHospitality, titleIt, viewBottom,
          viewCenter);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // ends in something like id/ll_design rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException, never a null return, is the only failure signal, so callers can rely
    // on every field being non-null whenever bind returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
