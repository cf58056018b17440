/*
 * Fills parking rows from a list of Parking items, showing each stay's address, its start and end
 * time as one range, and its duration. getView reads items through getParking, and getCount takes
 * the size of that same list held by this adapter.
 */
package ru.drarinia.monitor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.drarinia.monitor.R;
import ru.drarinia.monitor.models.Parking;

public class ParkingArrayAdapter extends ArrayAdapter<Parking> {

    /**
     * Static and shared by all instances; every constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    private int viewResourceId;
    private List<Parking> parkings;

    public ParkingArrayAdapter(Context ctx, int viewResourceId, List<Parking> parkings) {
        super(ctx, viewResourceId, parkings);
        this.viewResourceId = viewResourceId;
        this.parkings = parkings;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return parkings.size();
    }

    /**
     * Position must be within 0..size-1, otherwise the list's get throws
     * IndexOutOfBoundsException.
     */
    public Parking getParking(int position) {
        return parkings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void DataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(viewResourceId, null);

        TextView tvAddress = (TextView) vi.findViewById(R.id.tvAddress);
        TextView tvDuration = (TextView) vi.findViewById(R.id.tvDuration);
        TextView tvDate = (TextView) vi.findViewById(R.id.tvDate);

        // The row layout must contain all three text ids found above, since each is written
        // without a null check.
        Parking parking = getParking(position);
        tvAddress.setText(parking.getAddress());
        // Joins the two formatted times with " - ", so a start A and end B show as "A - B".
        tvDate.setText(parking.getDateFormatted() + " - " + parking.getToDateFormatted());
        tvDuration.setText(parking.getDurationFormatted());

        return vi;
    }
}
