/*
 * Binds the activity_remote_form_detail layout into one object with a final field per view: a
 * LinearLayout root holding text views, a button, nested LinearLayouts and a RecyclerView. inflate
 * builds the tree and defers to bind, which fetches twenty children by id in a fixed order;
 * reaching the constructor means none was null. Unlike the other fields, background is not looked
 * up: it is the root itself, so background and getRoot return the same LinearLayout. Any missing
 * child ends bind with a NullPointerException carrying that child's resource name.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityRemoteFormDetailBinding implements ViewBinding {
  /**
   * Same object as background; kept separately so getRoot can meet the ViewBinding contract.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ageText;

  @NonNull
  public final TextView askContent;

  /**
   * Typed TextView both here and in its lookup, so the view under assistant_edit must be a
   * TextView or a subclass of it.
   */
  @NonNull
  public final TextView assistantEdit;

  /**
   * Filled from rootView directly in bind rather than by id lookup, so it can never cause a
   * missing-view error.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView diseaseHistory;

  @NonNull
  public final TextView diseaseInfo;

  @NonNull
  public final TextView inquiryContent;

  @NonNull
  public final TextView inquiryInfo;

  @NonNull
  public final TextView inquiryMedicines;

  @NonNull
  public final LinearLayout lineAssistantEdit;

  @NonNull
  public final TextView medicineHistory;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView nameText;

  /**
   * Only located here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView sexLabel;

  @NonNull
  public final TextView sexText;

  /**
   * textView and textView17 come from ids text_view and textView17; the ids mix underscore and
   * camel case, while the field names are all camel case.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textWord;

  @NonNull
  public final LinearLayout userCard;

  /**
   * Private so instances come only from bind, once all twenty lookups have succeeded.
   */
  private ActivityRemoteFormDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView ageText, @NonNull TextView askContent, @NonNull TextView assistantEdit,
      @NonNull LinearLayout background, @NonNull Button button, @NonNull TextView diseaseHistory,
      @NonNull TextView diseaseInfo, @NonNull TextView inquiryContent,
      @NonNull TextView inquiryInfo, @NonNull TextView inquiryMedicines,
      @NonNull LinearLayout lineAssistantEdit, @NonNull TextView medicineHistory,
      @NonNull TextView nameLabel, @NonNull TextView nameText, @NonNull RecyclerView recyclerView,
      @NonNull TextView sexLabel, @NonNull TextView sexText, @NonNull TextView textView,
      @NonNull TextView textView17, @NonNull TextView textWord, @NonNull LinearLayout userCard) {
    this.rootView = rootView;
    this.ageText = ageText;
    this.askContent = askContent;
    this.assistantEdit = assistantEdit;
    this.background = background;
    this.button = button;
    this.diseaseHistory = diseaseHistory;
    this.diseaseInfo = diseaseInfo;
    this.inquiryContent = inquiryContent;
    this.inquiryInfo = inquiryInfo;
    this.inquiryMedicines = inquiryMedicines;
    this.lineAssistantEdit = lineAssistantEdit;
    this.medicineHistory = medicineHistory;
    this.nameLabel = nameLabel;
    this.nameText = nameText;
    this.recyclerView = recyclerView;
    this.sexLabel = sexLabel;
    this.sexText = sexText;
    this.textView = textView;
    this.textView17 = textView17;
    this.textWord = textWord;
    this.userCard = userCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteFormDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteFormDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout root itself is returned; attachToParent true
    // requires a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_remote_form_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteFormDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow the field declaration order, skipping background. The first absent view
      // decides the error, so if two views are missing only the earlier one is reported.
      id = R.id.age_text;
      TextView ageText = ViewBindings.findChildViewById(rootView, id);
      if (ageText == null) {
        break missingId;
      }

      id = R.id.ask_content;
      TextView askContent = ViewBindings.findChildViewById(rootView, id);
      if (askContent == null) {
        break missingId;
      }

      id = R.id.assistant_edit;
      TextView assistantEdit = ViewBindings.findChildViewById(rootView, id);
      if (assistantEdit == null) {
        break missingId;
      }

      // This cast runs before the remaining lookups, so a root that is not a LinearLayout fails
      // with ClassCastException rather than the missing-view error.
      LinearLayout background = (LinearLayout) rootView;

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.disease_history;
      TextView diseaseHistory = ViewBindings.findChildViewById(rootView, id);
      if (diseaseHistory == null) {
        break missingId;
      }

      id = R.id.disease_info;
      TextView diseaseInfo = ViewBindings.findChildViewById(rootView, id);
      if (diseaseInfo == null) {
        break missingId;
      }

      id = R.id.inquiry_content;
      TextView inquiryContent = ViewBindings.findChildViewById(rootView, id);
      if (inquiryContent == null) {
        break missingId;
      }

      id = R.id.inquiry_info;
      TextView inquiryInfo = ViewBindings.findChildViewById(rootView, id);
      if (inquiryInfo == null) {
        break missingId;
      }

      id = R.id.inquiry_medicines;
      TextView inquiryMedicines = ViewBindings.findChildViewById(rootView, id);
      if (inquiryMedicines == null) {
        break missingId;
      }

      id = R.id.line_assistant_edit;
      // The generic result of findChildViewById is checked against LinearLayout on assignment, so
      // a view of another type under line_assistant_edit raises ClassCastException.
      LinearLayout lineAssistantEdit = ViewBindings.findChildViewById(rootView, id);
      if (lineAssistantEdit == null) {
        break missingId;
      }

      id = R.id.medicine_history;
      TextView medicineHistory = ViewBindings.findChildViewById(rootView, id);
      if (medicineHistory == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sex_label;
      TextView sexLabel = ViewBindings.findChildViewById(rootView, id);
      if (sexLabel == null) {
        break missingId;
      }

      id = R.id.sex_text;
      TextView sexText = ViewBindings.findChildViewById(rootView, id);
      if (sexText == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.text_word;
      TextView textWord = ViewBindings.findChildViewById(rootView, id);
      if (textWord == null) {
        break missingId;
      }

      id = R.id.user_card;
      LinearLayout userCard = ViewBindings.findChildViewById(rootView, id);
      if (userCard == null) {
        break missingId;
      }

      // rootView is cast again here for the root field; background already holds the same
      // reference.
      return new ActivityRemoteFormDetailBinding((LinearLayout) rootView, ageText, askContent,
          assistantEdit, background, button, diseaseHistory, diseaseInfo, inquiryContent,
          inquiryInfo, inquiryMedicines, lineAssistantEdit, medicineHistory, nameLabel, nameText,
          recyclerView, sexLabel, sexText, textView, textView17, textWord, userCard);
    }
    // Example: if age_text is present but ask_content is absent, the block exits at the second
    // check and the message names ask_content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
