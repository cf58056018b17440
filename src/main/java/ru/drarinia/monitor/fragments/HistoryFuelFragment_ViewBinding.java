/*
 * Sets the fuel history fragment's llInfo and tvName fields from its view by id, checking their
 * types, and clears both on unbind. A missing id or a view of the wrong type makes the constructor
 * throw. target is cleared at the start of unbind, so calling it twice throws.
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
public final class HistoryFuelFragment_ViewBinding implements Unbinder {
  private HistoryFuelFragment target;

  @UiThread
  public HistoryFuelFragment_ViewBinding(HistoryFuelFragment target, View source) {
    this.target = target;

    target.llInfo = Utils.findRequiredViewAsType(source, R.id.llInfo, "field 'llInfo'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryFuelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llInfo = null;
    target.tvName = null;
  }
}
