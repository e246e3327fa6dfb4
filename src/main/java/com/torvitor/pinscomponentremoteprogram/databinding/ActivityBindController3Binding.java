/*
 * Binds the activity_bind_controller_3 layout, a ConstraintLayout screen with tip panels,
 * description views and a Button, into nineteen typed view fields. inflate creates the tree
 * detached, attaches it only on request, and passes it to bind. bind fetches every child by id in
 * a fixed order. At the first absent id it leaves the labelled block and throws a
 * NullPointerException that names it; otherwise it builds the holder in one constructor call. No
 * field is a nested binding; each one is a plain view taken straight from the tree.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

/**
 * All twenty fields, root included, are final and assigned only by the private constructor, so
 * instances come only from inflate or bind.
 */
public final class ActivityBindController3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each of the three tip panels has a ConstraintLayout container, an ImageView and a TextView,
   * grouped under the abdomenTip, chestTip and waistTip prefixes.
   */
  @NonNull
  public final ConstraintLayout abdomenTipCL;

  @NonNull
  public final ImageView abdomenTipImg;

  @NonNull
  public final TextView abdomenTipTv;

  /**
   * chestAb, chestCb and waistCb are all typed as ImageView, so bind requires an ImageView or a
   * subclass under each of those ids.
   */
  @NonNull
  public final ImageView chestAb;

  @NonNull
  public final ImageView chestCb;

  @NonNull
  public final ConstraintLayout chestTipCl;

  @NonNull
  public final ImageView chestTipImg;

  @NonNull
  public final TextView chestTipTv;

  @NonNull
  public final TextView description1Tv;

  @NonNull
  public final TextView description2Tv;

  @NonNull
  public final ConstraintLayout descriptionCl;

  @NonNull
  public final ImageView descriptionImg;

  /**
   * The only Button in this binding; the lookup casts to Button, so any other widget class under
   * nextBt fails with a ClassCastException.
   */
  @NonNull
  public final Button nextBt;

  @NonNull
  public final TextView processTv;

  @NonNull
  public final TextView textView25;

  @NonNull
  public final ImageView waistCb;

  @NonNull
  public final ConstraintLayout waistTipCl;

  @NonNull
  public final ImageView waistTipImg;

  @NonNull
  public final TextView waistTipTv;

  /**
   * Parameter order matches the argument list in bind; a change to one must be mirrored in the
   * other, or views will land in the wrong fields when their types match.
   */
  private ActivityBindController3Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout abdomenTipCL, @NonNull ImageView abdomenTipImg,
      @NonNull TextView abdomenTipTv, @NonNull ImageView chestAb, @NonNull ImageView chestCb,
      @NonNull ConstraintLayout chestTipCl, @NonNull ImageView chestTipImg,
      @NonNull TextView chestTipTv, @NonNull TextView description1Tv,
      @NonNull TextView description2Tv, @NonNull ConstraintLayout descriptionCl,
      @NonNull ImageView descriptionImg, @NonNull Button nextBt, @NonNull TextView processTv,
      @NonNull TextView textView25, @NonNull ImageView waistCb,
      @NonNull ConstraintLayout waistTipCl, @NonNull ImageView waistTipImg,
      @NonNull TextView waistTipTv) {
    this.rootView = rootView;
    this.abdomenTipCL = abdomenTipCL;
    this.abdomenTipImg = abdomenTipImg;
    this.abdomenTipTv = abdomenTipTv;
    this.chestAb = chestAb;
    this.chestCb = chestCb;
    this.chestTipCl = chestTipCl;
    this.chestTipImg = chestTipImg;
    this.chestTipTv = chestTipTv;
    this.description1Tv = description1Tv;
    this.description2Tv = description2Tv;
    this.descriptionCl = descriptionCl;
    this.descriptionImg = descriptionImg;
    this.nextBt = nextBt;
    this.processTv = processTv;
    this.textView25 = textView25;
    this.waistCb = waistCb;
    this.waistTipCl = waistTipCl;
    this.waistTipImg = waistTipImg;
    this.waistTipTv = waistTipTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindController3Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root has no parent view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindController3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives only layout parameters here; attaching is always false at this call.
    View root = inflater.inflate(R.layout.activity_bind_controller_3, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindController3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks run in this order. If, say, both chestTipCl and waistTipTv were absent, only
      // chestTipCl is reported, because the block is left at the first failure.
      id = R.id.abdomenTipCL;
      // The lookup searches only the root's descendants, so each id must be on a view inside the
      // root.
      ConstraintLayout abdomenTipCL = ViewBindings.findChildViewById(rootView, id);
      if (abdomenTipCL == null) {
        break missingId;
      }

      id = R.id.abdomenTipImg;
      ImageView abdomenTipImg = ViewBindings.findChildViewById(rootView, id);
      if (abdomenTipImg == null) {
        break missingId;
      }

      id = R.id.abdomenTipTv;
      TextView abdomenTipTv = ViewBindings.findChildViewById(rootView, id);
      if (abdomenTipTv == null) {
        break missingId;
      }

      id = R.id.chestAb;
      ImageView chestAb = ViewBindings.findChildViewById(rootView, id);
      if (chestAb == null) {
        break missingId;
      }

      id = R.id.chestCb;
      ImageView chestCb = ViewBindings.findChildViewById(rootView, id);
      if (chestCb == null) {
        break missingId;
      }

      id = R.id.chestTipCl;
      ConstraintLayout chestTipCl = ViewBindings.findChildViewById(rootView, id);
      if (chestTipCl == null) {
        break missingId;
      }

      id = R.id.chestTipImg;
      ImageView chestTipImg = ViewBindings.findChildViewById(rootView, id);
      if (chestTipImg == null) {
        break missingId;
      }

      id = R.id.chestTipTv;
      TextView chestTipTv = ViewBindings.findChildViewById(rootView, id);
      if (chestTipTv == null) {
        break missingId;
      }

      id = R.id.description1Tv;
      TextView description1Tv = ViewBindings.findChildViewById(rootView, id);
      if (description1Tv == null) {
        break missingId;
      }

      id = R.id.description2Tv;
      TextView description2Tv = ViewBindings.findChildViewById(rootView, id);
      if (description2Tv == null) {
        break missingId;
      }

      id = R.id.descriptionCl;
      ConstraintLayout descriptionCl = ViewBindings.findChildViewById(rootView, id);
      if (descriptionCl == null) {
        break missingId;
      }

      id = R.id.descriptionImg;
      ImageView descriptionImg = ViewBindings.findChildViewById(rootView, id);
      if (descriptionImg == null) {
        break missingId;
      }

      // The generic lookup casts to the declared local type, so a view of the wrong class fails
      // here with a ClassCastException, not with the missing-view exception.
      id = R.id.nextBt;
      Button nextBt = ViewBindings.findChildViewById(rootView, id);
      if (nextBt == null) {
        break missingId;
      }

      id = R.id.processTv;
      TextView processTv = ViewBindings.findChildViewById(rootView, id);
      if (processTv == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      id = R.id.waistCb;
      ImageView waistCb = ViewBindings.findChildViewById(rootView, id);
      if (waistCb == null) {
        break missingId;
      }

      id = R.id.waistTipCl;
      ConstraintLayout waistTipCl = ViewBindings.findChildViewById(rootView, id);
      if (waistTipCl == null) {
        break missingId;
      }

      id = R.id.waistTipImg;
      ImageView waistTipImg = ViewBindings.findChildViewById(rootView, id);
      if (waistTipImg == null) {
        break missingId;
      }

      id = R.id.waistTipTv;
      TextView waistTipTv = ViewBindings.findChildViewById(rootView, id);
      if (waistTipTv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all nineteen lookups succeed, so a missing
      // child is reported before any root type mismatch.
      return new ActivityBindController3Binding((ConstraintLayout) rootView, abdomenTipCL,
          abdomenTipImg, abdomenTipTv, chestAb, chestCb, chestTipCl, chestTipImg, chestTipTv,
          description1Tv, description2Tv, descriptionCl, descriptionImg, nextBt, processTv,
          textView25, waistCb, waistTipCl, waistTipImg, waistTipTv);
    }
    // Reached only through a break; id still holds the failing resource, which getResourceName
    // resolves to a name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
