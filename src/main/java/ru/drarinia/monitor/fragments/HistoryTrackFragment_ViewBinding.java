/*
 * Sets the track history fragment's mapView and tvName fields from its view by id, checking their
 * types, and clears them on unbind. The map's id is mapview in lowercase while the field is
 * mapView. The constructor throws on a missing or mistyped view, and a second unbind throws.
 */
package ru.drarinia.monitor.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import org.osmdroid.views.MapView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.drarinia.monitor.R;

/**
 * Binds mapView and tvName; unbind may be called only once.
 */
public final class HistoryTrackFragment_ViewBinding implements Unbinder {
  private HistoryTrackFragment target;

  @UiThread
  public HistoryTrackFragment_ViewBinding(HistoryTrackFragment target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapView'", MapView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryTrackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.tvName = null;
  }
}
