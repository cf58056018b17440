/*
 * Renders tracked objects as list rows, each with a state icon, a name and an optional
 * description, and highlights the object currently selected in the Settings singleton. getView
 * joins each object to its entry in the shared last-snapshot list by matching the GPS fix's object
 * id against the object's id. Rows with no match get the grey icon and the object's toString text.
 * Selection and snapshots are read from Settings on every getView call, so a redraw through
 * DataChanged shows their current values.
 */
package ru.drarinia.monitor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.drarinia.api.LastSnapshotInfo;
import ru.drarinia.monitor.R;
import ru.drarinia.monitor.Settings;

public class ObjectArrayAdapter extends ArrayAdapter<ru.drarinia.api.Object> {

    /**
     * Shared across all instances; each constructor overwrites it with its own context's inflater.
     */
    private static LayoutInflater inflater = null;
    private int viewResourceId;
    private ru.drarinia.api.Object[] objects;
    public ObjectArrayAdapter(Context ctx, int viewResourceId, ru.drarinia.api.Object[] objects) {
        super(ctx, viewResourceId, objects);
        this.viewResourceId = viewResourceId;
        this.objects = objects;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.length;
    }

    @Override
    public ru.drarinia.api.Object getItem(int position) {
        return objects[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Public wrapper so code outside the adapter can ask the list to redraw its rows.
     */
    public void DataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(viewResourceId, null);
        // The background is set on both branches so a recycled row highlighted for another object
        // loses its highlight; an object matches the selection by id, not by reference.
        if (Settings.getInstance().getSelectedObject() != null && objects[position] != null
                && Settings.getInstance().getSelectedObject().getId() == objects[position].getId())
            vi.setBackgroundColor(getContext().getResources().getColor(R.color.selected));
        else
            vi.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        TextView name = (TextView) vi.findViewById(R.id.title);
        ImageView icon = (ImageView) vi.findViewById(R.id.stateIcon);

        TextView tvDescription = (TextView) vi.findViewById(R.id.tvDescription);

        LastSnapshotInfo lastSnapshotInfo = null;
        // Linear scan of the snapshot list for each row; the first entry whose GPS object id
        // equals this object's id wins, and every entry scanned must have a last GPS fix.
        for (LastSnapshotInfo l : Settings.getInstance().getLastSnapshotList()) {
            if (l.getLastGPS().getObjectId() == objects[position].getId()) {
                lastSnapshotInfo = l;
                break;
            }
        }
        // A recycled row may still hold another object's description.
        if (tvDescription != null)
            tvDescription.setText("");
        if (lastSnapshotInfo == null) {
            icon.setImageResource(R.drawable.ball_grey);
            name.setText(objects[position].toString());
        }
        else {
            // Each known state maps to one coloured ball; for example, a moving object gets the
            // green ball and a stopped one the red ball.
            switch (lastSnapshotInfo.getState()) {
                case Offline:
                    icon.setImageResource(R.drawable.ball_grey);
                    break;
                case Move:
                    icon.setImageResource(R.drawable.ball_green);
                    break;
                case Stop:
                    icon.setImageResource(R.drawable.ball_red);
                    break;
                case NoSattelites:
                    icon.setImageResource(R.drawable.ball_blue);
                    break;
                case History:
                    icon.setImageResource(R.drawable.ball_yellow);
                    break;
            }
            name.setText(objects[position].getName());
            if (tvDescription != null) {
                // Description takes priority over number; when both are null the field keeps the
                // empty text set above.
                if (objects[position].getDescription() != null)
                    tvDescription.setText(objects[position].getDescription());
                else if (objects[position].getNumber() != null)
                    tvDescription.setText(objects[position].getNumber());
            }
        }
        return vi;
    }
}
