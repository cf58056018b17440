/*
 * Sets the fragment's llInfo and tvName fields from its inflated view, looking each up by id and
 * checking its type, and clears them again on unbind. findRequiredViewAsType throws if an id is
 * absent or names a view of another type. unbind clears target first, so a second call throws
 * IllegalStateException.
 */
package ru.drarinia.monitor.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.drarinia.monitor.R;

/**
 * Binds llInfo and tvName; unbind may be called only once.
 */
public final class HistoryCommonFragment_ViewBinding implements Unbinder {
  private HistoryCommonFragment target;

  @UiThread
  public HistoryCommonFragment_ViewBinding(HistoryCommonFragment target, View source) {
    this.target = target;

    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryCommonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llInfo = null;
    target.tvName = null;
  }
}
