/*
 * Supplies autocomplete suggestions from a fixed list, matching any entry that contains the typed
 * text once both are lowercased. The filter searches a snapshot taken at construction. On the UI
 * thread it replaces the adapter's contents with the matches. A pass with no matches leaves the
 * previous suggestions in place. Rows are drawn from the left-to-right item layout.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ir.lanririx.lanririx.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<String> implements Filterable {

	private Context context;
	private List<String> allItems;
	private List<String> items;
	private List<String> filteredItems;

	public SuggestionAdapter(Context context, int resource,
                                int textViewResourceId, List<String> items) {
		super(context, resource, textViewResourceId, items);
		this.context = context;
		this.items = items;
		// allItems is a copy taken here, so each filter pass searches the full starting list even
		// after earlier passes have cleared and refilled the adapter.
		this.allItems = new ArrayList<>(items);
		this.filteredItems = new ArrayList<>();
	}

	@Override
	public String getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private Filter filter = new Filter() {
        //INNER WORKER THREAD
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) {
                try {
                    filteredItems = new ArrayList<>();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                for (String item : allItems) {
                    // Example: "TER" matches "Center" because "center" contains "ter". An empty
                    // constraint matches every item.
                    if (item.toLowerCase().contains(constraint.toString().toLowerCase()))
                        filteredItems.add(item);
                }

                FilterResults filterResult = new FilterResults();
                filterResult.values = filteredItems;
                filterResult.count = filteredItems.size();
                return filterResult;
            } else {
                // A null constraint yields results with count 0, so publishResults changes
                // nothing.
                return new FilterResults();
            }
        }

        // UI THREAD
        @Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Only a non-empty result clears and refills the adapter; null or empty results keep
            // the current suggestions.
            if (filterResults != null && filterResults.count > 0) {
                // values is the filteredItems list built by this filtering pass.
                // It is cloned before the adapter is refilled.
                ArrayList<String> filteredList = (ArrayList<String>) ((ArrayList) filterResults.values).clone();

                SuggestionAdapter.this.clear();
                for (String item_ : new ArrayList<>(filteredList)) {

                    SuggestionAdapter.this.add(item_);
                }

                notifyDataSetChanged();
            }

        }
    };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (context != null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row view is inflated only when there is none to reuse and a context is
				// available.
				convertView = vi.inflate(R.layout.autocomplete_item_ltr,
						parent, false);
			}
		}
		String object = null;
		try {
			// The text is read from the list passed to the constructor; an index out of range is
			// caught and logged, and the row text is left unchanged.
			if (items.get(position) != null) {
				object = items.get(position);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (object != null) {
			TextView textView = convertView.findViewById(R.id.textview);

			if (textView != null) {
				textView.setText(object);
            }
        }

        return convertView;
    }
}
