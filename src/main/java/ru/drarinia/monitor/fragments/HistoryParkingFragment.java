/*
 * Shows a report's parkings in a ListView under a title by passing the report's parking list to a
 * ParkingArrayAdapter, which renders each row from the row_parking_item layout.
 */
package ru.drarinia.monitor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.drarinia.monitor.R;
import ru.drarinia.monitor.adapters.ParkingArrayAdapter;
import ru.drarinia.monitor.models.SummaryReport;

public class HistoryParkingFragment extends Fragment {

    @BindView(R.id.lvParkings)
    ListView lvParkings;

    @BindView(R.id.tvName)
    TextView tvName;

    private SummaryReport _summaryReport;
    private Activity _activity;
    String name;

    public HistoryParkingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            _activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are not read here; onCreateView reads them each time the view is created.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_parking, container, false);
        ButterKnife.bind(this, view);

        // The arguments bundle must carry these keys; without a bundle getArguments returns null.
        _summaryReport = getArguments().getParcelable("SummaryReport");
        name = getArguments().getString("Name");
        tvName.setText(name);
        // Without a report the list gets no adapter and stays empty, while the title is still
        // shown.
        if (_summaryReport != null) {
            // The attached Activity is the adapter's context, so this relies on onAttach having
            // received an Activity.
            ParkingArrayAdapter adapter = new ParkingArrayAdapter(_activity, R.layout.row_parking_item, _summaryReport.getParkings());
            lvParkings.setAdapter(adapter);
        }

        return view;
    }
}
