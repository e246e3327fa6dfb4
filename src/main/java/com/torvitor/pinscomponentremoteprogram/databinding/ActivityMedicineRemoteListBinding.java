/*
 * Binds the activity_medicine_remote_list layout to typed fields. inflate builds the view tree and
 * passes its root to bind, which looks up four required children by ID and hands them with the
 * root to the private constructor. Because bind is the only path to an instance and it throws on
 * any missing child, every field of a returned binding is non-null.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityMedicineRemoteListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clearBtn;

  @NonNull
  public final EditText medicineNameEt;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView sureButton;

  private ActivityMedicineRemoteListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView clearBtn, @NonNull EditText medicineNameEt,
      @NonNull RecyclerView recyclerView, @NonNull TextView sureButton) {
    this.rootView = rootView;
    this.clearBtn = clearBtn;
    this.medicineNameEt = medicineNameEt;
    this.recyclerView = recyclerView;
    this.sureButton = sureButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMedicineRemoteListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached, so the
    // caller must add it to a window or parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMedicineRemoteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while telling the inflater not to attach lets the root pick up layout params
    // from parent; attaching is then done by hand below, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_medicine_remote_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMedicineRemoteListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so any break leaves id holding the first
    // missing view in the order checked here.
    missingId: {
      id = R.id.clear_btn;
      ImageView clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.medicine_name_et;
      EditText medicineNameEt = ViewBindings.findChildViewById(rootView, id);
      if (medicineNameEt == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sure_button;
      TextView sureButton = ViewBindings.findChildViewById(rootView, id);
      if (sureButton == null) {
        break missingId;
      }

      return new ActivityMedicineRemoteListBinding((LinearLayout) rootView, clearBtn,
          medicineNameEt, recyclerView, sureButton);
    }
    // getResourceName turns the integer ID into a readable name; if only sure_button is absent,
    // the first three lookups succeed and the message ends in id/sure_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
