/*
 * Lists a report's refuels and then its fuel drains in one striped table under a title, reusing
 * the common history layout. Arguments are read in onCreate and rows are built in onCreateView
 * with the attached Activity as context. The fragment therefore needs "SummaryReport" and "Name"
 * in its arguments and must be attached to an Activity. Each row shows the event's address in bold
 * on the left and its volume on the right, green for a refuel and red with a minus sign for a
 * drain. The stripe flag carries over from the refuel loop to the drain loop, so colours alternate
 * across the whole table.
 */
package ru.drarinia.monitor.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.drarinia.monitor.R;
import ru.drarinia.monitor.models.FuelDrain;
import ru.drarinia.monitor.models.Refuel;
import ru.drarinia.monitor.models.SummaryReport;

public class HistoryFuelFragment extends Fragment {

    @BindView(R.id.llInfo)
    LinearLayout llInfo;

    @BindView(R.id.tvName)
    TextView tvName;


    private SummaryReport _summaryReport;
    private Activity _activity;
    String name;

    public HistoryFuelFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            _activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same keys as the common summary fragment; without an arguments bundle getArguments
        // returns null.
        _summaryReport = getArguments().getParcelable("SummaryReport");
        name = getArguments().getString("Name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The common history layout supplies the llInfo container and the tvName header bound
        // below.
        View view = inflater.inflate(R.layout.fragment_history_common, container, false);
        ButterKnife.bind(this, view);

        tvName.setText(name);

        if (_summaryReport != null) {
            // Shared by both loops: with two refuels and one drain, the rows are lightGray, white,
            // then lightGray for the drain.
            boolean altRow = false;
            for (Refuel refuel : _summaryReport.getRefuels()) {
                RelativeLayout rl = new RelativeLayout(_activity);
                rl.setBackgroundColor(_activity.getResources().getColor(altRow ? R.color.white : R.color.lightGray));
                // Refuel rows size to their content and get 25 pixels of vertical padding, so an
                // address that wraps makes the row taller.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl.setPadding(5, 25, 5, 25);
                // This local shadows the bound tvName header field.
                TextView tvName = new TextView(_activity);
                tvName.setTypeface(null, Typeface.BOLD);
                tvName.setText(refuel.getAddress());

                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.setMargins(10, 0, 0, 0);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rl.addView(tvName, rp);

                TextView tvValue = new TextView(_activity);
                tvValue.setTextColor(_activity.getResources().getColor(R.color.green));
                // Appends the volume unit directly to the value, with no space.
                tvValue.setText(refuel.getValue() + "л");
                RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp1.setMargins(0, 0, 10, 0);
                rp1.addRule(RelativeLayout.CENTER_VERTICAL);
                rl.addView(tvValue, rp1);

                llInfo.addView(rl, lp);
                if (!altRow)
                    altRow = true;
                else
                    altRow = false;
            }

            // Drains are added after all refuels, so the two kinds are not interleaved.
            for (FuelDrain fuelDrain : _summaryReport.getFuelDrains()) {
                RelativeLayout rl = new RelativeLayout(_activity);
                rl.setBackgroundColor(_activity.getResources().getColor(altRow ? R.color.white : R.color.lightGray));
                // Unlike refuel rows, drain rows have a fixed height of 50 pixels and no padding.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);

                TextView tvName = new TextView(_activity);
                tvName.setTypeface(null, Typeface.BOLD);
                tvName.setText(fuelDrain.getAddress());

                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.setMargins(10, 0, 0, 0);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rl.addView(tvName, rp);

                TextView tvValue = new TextView(_activity);
                tvValue.setTextColor(_activity.getResources().getColor(R.color.red));
                // The minus sign is added in the text, and the value is shown as returned.
                tvValue.setText("-" + fuelDrain.getValue() + "л");
                RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp1.setMargins(0, 0, 10, 0);
                rp1.addRule(RelativeLayout.CENTER_VERTICAL);
                rl.addView(tvValue, rp1);

                llInfo.addView(rl, lp);
                // Continues the stripe from wherever the refuel loop left off.
                if (!altRow)
                    altRow = true;
                else
                    altRow = false;
            }
        }

        return view;
    }
}
