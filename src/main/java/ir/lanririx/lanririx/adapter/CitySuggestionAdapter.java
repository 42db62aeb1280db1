/*
 * Supplies autocomplete suggestions for city names and reports when the typed text picks out one
 * city or matches none. The filter checks every entry of a snapshot taken at construction against
 * the typed text. Both sides are lowercased, stripped of spaces and have every آ replaced with ا
 * before the check. On the UI thread it then refills the adapter with the matches. After a pass, a
 * single suggestion equal to the typed text under the same folding goes to the select listener,
 * and the other cases call the no-match listener. Rows are drawn from the right-to-left item
 * layout.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.util.Log;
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

public class CitySuggestionAdapter extends ArrayAdapter<String> implements Filterable {

	private Context context;
	private List<String> allItems;
	private List<String> items;
	private List<String> filteredItems;

	private CitySelectListener itemSelectedListener;
	private DismissListener noMatchListener;

	public CitySuggestionAdapter(Context context, int resource,
			int textViewResourceId, List<String> items, CitySelectListener itemSelectedListener, DismissListener noMatchListener) {
		super(context, resource, textViewResourceId, items);
		this.context = context;
		this.items = items;
		// allItems is a copy taken here, so the filter searches the full starting list even after
		// publishResults has cleared and refilled the adapter.
		this.allItems = new ArrayList<>(items);
		this.filteredItems = new ArrayList<>();
		this.itemSelectedListener = itemSelectedListener;
		this.noMatchListener = noMatchListener;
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

	/**
	 * performFiltering runs on a worker thread and publishResults on the UI thread. Each new
	 * filter pass builds a new filteredItems list.
	 */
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
                    // Example: the constraint "Ab C" folds to "abc" and matches an item that folds
                    // to "xabcd". An empty constraint folds to "" and matches every item.
                    if (item.toLowerCase().replaceAll(" ", "").replaceAll("آ", "ا").contains(constraint.toString().toLowerCase().replaceAll(" ", "").replaceAll("آ", "ا")))
                        filteredItems.add(item);
                }

                FilterResults filterResult = new FilterResults();
                filterResult.values = filteredItems;
                filterResult.count = filteredItems.size();
                return filterResult;
            } else {
                // A null constraint yields results with count 0, which publishResults handles as a
                // no-match case.
                return new FilterResults();
            }
        }

        // UI THREAD
        @Override
		protected void publishResults(CharSequence constraint, final FilterResults filterResults) {
            Log.i("AcTvHotelAdapter" , "publishResults -----> 1");

            // With zero results the adapter is not cleared, so the earlier suggestions stay
            // visible; only the no-match listener is told.
            if (filterResults.count == 0) {
                Log.i("AcTvHotelAdapter" , "charSequence -----> " + constraint);
                if (noMatchListener != null) {
                    noMatchListener.onNoMatch();
                }
            }

            if (filterResults.count > 0) {
                // values is the filteredItems list built by this filtering pass.
                // It is cloned before use.
                ArrayList<String> filteredList = (ArrayList<String>) ((ArrayList) filterResults.values).clone();

                CitySuggestionAdapter.this.clear();
                // The listener check runs once per suggestion, so with several matches the
                // no-match listener is called once for each item and the select listener does not
                // fire.
                for (String item_ : new ArrayList<>(filteredList)) {
                    String charSequenceFixed = String.valueOf(constraint).replaceAll(" ", "").replaceAll("آ", "ا");
                    try {
                        // The select listener fires only when exactly one item matched and it
                        // equals the typed text, ignoring case, spaces and the آ/ا difference; a
                        // listener exception is caught so the list is still refilled.
                        if (itemSelectedListener != null && item_.replaceAll(" ", "").replaceAll("آ", "ا").equalsIgnoreCase(charSequenceFixed) && filterResults.count == 1) {
                            try {
                                itemSelectedListener.onItemSelected(item_);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (noMatchListener != null) {
                            noMatchListener.onNoMatch();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Each item is added back after the listener checks, so a selected city still
                    // appears in the suggestion list.
                    CitySuggestionAdapter.this.add(item_);
                }

                notifyDataSetChanged();
            }
        }
    };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated only when there is none to reuse and a context is available.
		if (convertView == null) {
			if (context != null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (vi != null) {
					convertView = vi.inflate(R.layout.autocomplete_item_rtl,
							parent, false);
				}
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

    /**
     * Receives the single suggestion that equals the typed text.
     */
    public interface CitySelectListener {
        void onItemSelected(String itemSelected);
    }

    /**
     * Called whenever a filter pass does not end in a single exact match.
     */
    public interface DismissListener {
        void onNoMatch();
    }
}
