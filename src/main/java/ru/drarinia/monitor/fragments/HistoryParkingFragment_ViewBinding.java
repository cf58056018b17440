/*
 * Sets the parking history fragment's lvParkings and tvName fields from its inflated view by id,
 * checking each type, and clears them on unbind. The constructor throws when an id is absent or of
 * another type. unbind nulls target before the fields, so a second call throws
 * IllegalStateException.
 */
package ru.drarinia.monitor.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.drarinia.monitor.R;

/**
 * Binds lvParkings and tvName; unbind may be called only once.
 */
public final class HistoryParkingFragment_ViewBinding implements Unbinder {
  private HistoryParkingFragment target;

  @UiThread
  public HistoryParkingFragment_ViewBinding(HistoryParkingFragment target, View source) {
    this.target = target;

    target.lvParkings = Utils.findRequiredViewAsType(source, R.id.lvParkings, "field 'lvParkings'", ListView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryParkingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvParkings = null;
    target.tvName = null;
  }
}
