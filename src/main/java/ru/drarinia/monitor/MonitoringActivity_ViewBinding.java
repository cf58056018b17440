/*
 * Connects the fabTire button of a MonitoringActivity to its showTires method; the constructor
 * finds the view and attaches a click listener, and unbind removes it and drops both references.
 */
package ru.drarinia.monitor;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class MonitoringActivity_ViewBinding implements Unbinder {
  private MonitoringActivity target;

  private View fabTireView;

  @UiThread
  public MonitoringActivity_ViewBinding(MonitoringActivity target) {
    // The window's decor view serves as the root searched for fabTire.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MonitoringActivity_ViewBinding(final MonitoringActivity target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.fabTire, "method 'showTires'");
    fabTireView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTires();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    fabTireView.setOnClickListener(null);
    fabTireView = null;
  }
}
