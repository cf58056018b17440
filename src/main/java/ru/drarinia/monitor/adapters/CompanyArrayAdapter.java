/*
 * Backs a list view with a fixed array of companies, showing each company's name in a single text
 * row. The constructor stores the array and the shared inflater, and getView fills either a
 * recycled row or a newly inflated one from the array entry at the given position.
 */
package ru.drarinia.monitor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.drarinia.api.Company;
import ru.drarinia.monitor.R;

public class CompanyArrayAdapter extends ArrayAdapter<Company> {

    /**
     * Static, so every adapter instance shares it, and each constructor replaces it with the
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    private Company[] companies;

    public CompanyArrayAdapter(Context ctx, int viewResourceId, Company[] companies) {
        super(ctx, viewResourceId, companies);
        this.companies = companies;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return companies.length;
    }

    @Override
    public Company getItem(int position) {
        return companies[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow the array order rather than the companies.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.listview_item_row, null);
        // The row is searched for the title id on every call, so the row layout must contain a
        // TextView with that id.
        TextView name = (TextView) vi.findViewById(R.id.title);
        name.setText(companies[position].getName());
        return vi;
    }

}
