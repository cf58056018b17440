/*
 * Shows a titled summary table. onCreate pulls a SummaryReport and a name from the fragment
 * arguments, and onCreateView builds one striped row per summary value into the llInfo container.
 * Each row is a RelativeLayout built in code, with the bold value name on the left and the value
 * plus unit on the right, both vertically centred. The Activity kept from onAttach is the context
 * for every row view, so rows are built only after attachment.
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
import ru.drarinia.monitor.models.SummaryReport;
import ru.drarinia.monitor.models.SummaryValue;

public class HistoryCommonFragment extends Fragment {

    @BindView(R.id.llInfo)
    LinearLayout llInfo;

    @BindView(R.id.tvName)
    TextView tvName;

    protected SummaryReport _summaryReport;
    private Activity _activity;
    String name;

    public HistoryCommonFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; row building in onCreateView relies on _activity
        // being non-null.
        if (context instanceof Activity)
            _activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before the fragment is created; without a bundle getArguments
        // returns null here.
        _summaryReport = getArguments().getParcelable("SummaryReport");
        name = getArguments().getString("Name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_common, container, false);
        ButterKnife.bind(this, view);

        tvName.setText(name);

        if (_summaryReport != null) {
            // Starts false, so the first row gets lightGray and rows then alternate with white:
            // rows 1, 2, 3 are lightGray, white, lightGray.
            boolean altRow = false;
            for (SummaryValue summaryValue : _summaryReport.getSummaryValues()) {
                RelativeLayout rl = new RelativeLayout(_activity);
                rl.setBackgroundColor(_activity.getResources().getColor(altRow ? R.color.white : R.color.lightGray));
                // Row height is a raw 70 pixels, not scaled by screen density.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 70);

                // This local shadows the bound tvName field, which keeps the header text set
                // above.
                TextView tvName = new TextView(_activity);
                tvName.setTypeface(null, Typeface.BOLD);
                tvName.setText(summaryValue.getName());

                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.setMargins(10, 0, 0, 0);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rl.addView(tvName, rp);

                TextView tvValue = new TextView(_activity);
                tvValue.setText(summaryValue.getValue() + " " + summaryValue.getUnit());
                RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp1.setMargins(0, 0, 10, 0);
                rp1.addRule(RelativeLayout.CENTER_VERTICAL);
                rl.addView(tvValue, rp1);

                llInfo.addView(rl, lp);
                // Flips the stripe flag after each row is added.
                if (!altRow)
                    altRow = true;
                else
                    altRow = false;
            }

        }

        return view;
    }
}
