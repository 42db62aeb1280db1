/*
 * Feeds city names to an auto-complete text field and decides, after each filter pass, whether the
 * typed text names a known city. The Filter matches the typed text against allItems, a copy of the
 * constructor list taken once. publishResults then replaces the adapter's contents with the
 * matches and calls notifyDataSetChanged. Outside debug mode it also reports the outcome.
 * CitySelectListener gets a key looked up in the key_cities_full preferences for a single exact
 * match, and WrongCityInputListener hears about no match or a non-exact one.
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
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * The list given to the super constructor; getView reads row text from it by position.
     */
    private List<String> items;
    /**
     * Filtering always searches this copy, so clearing and re-adding suggestions never shrinks the
     * set that later queries are matched against.
     */
    private List<String> allItems;
    /**
     * Rebuilt on each non-null query and handed out as the filter result, which publishResults
     * clones before use.
     */
    private List<String> filteredItems;

    private Context context;
    private CitySelectListener suggestionListener;
    private WrongCityInputListener noMatchListener;

    public CityAdapter(Context context, int resource, int textViewResourceId, List<String> objects, CitySelectListener suggestionListener,
                         WrongCityInputListener noMatchListener) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;

        this.items = objects;
        this.allItems = new ArrayList<String>(objects);
        this.filteredItems = new ArrayList<>();

        this.suggestionListener = suggestionListener;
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
        // The same Filter instance is returned on every call, so its filteredItems is shared
        // across queries.
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, else inflates autocomplete_item_rtl.
        View view = convertView;
        if (view == null) {
            Context context = this.context;
            if (context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    view = inflater.inflate(R.layout.autocomplete_item_rtl, parent, false);
                }
            }
        }

        String forecastObj = null;
        try {
            // An out-of-range position throws here and is caught below, so the row gets no new
            // text.
            if (items.get(position) != null) {
                forecastObj = items.get(position);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (forecastObj != null) {
            TextView text = view.findViewById(R.id.textview);
            if (text != null) {
                text.setText(forecastObj);
            }

        }

        return view;
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A null constraint returns empty results with count 0, which publishResults treats as
            // no match.
            if (constraint != null) {
                try {
                    filteredItems = new ArrayList<>();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // matching ignores spaces, case and the alef-madda variant
                for (String item : allItems) {
                    // Both sides are lowercased, stripped of spaces and have آ replaced by ا
                    // before a substring test. For example the item "New York" becomes "newyork",
                    // which contains "newy" from the query "New Y", so it is kept.
                    if (item.toLowerCase().replaceAll(" ", "").replaceAll("آ", "ا")
                            .contains(constraint.toString().toLowerCase()
                                    .replaceAll(" ", "").replaceAll("آ", "ا"))) {
                        filteredItems.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;
            } else {
                return new Filter.FilterResults();
            }

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            Log.i("AcTvRtlAdapter", "publishResults -----> 1");
            if (filterResults.count == 0) {
                Log.i("AcTvRtlAdapter", "charSequence -----> " + charSequence);
                // Nothing matched: the old suggestions go and the typed city is wrong.
                CityAdapter.this.clear();
                if (!AppConfig.debugMode && noMatchListener != null)
                    noMatchListener.onWrongInput();
            }
            if (filterResults != null && filterResults.count > 0) {
                @SuppressWarnings("unchecked")
                ArrayList<String> filteredList = (ArrayList<String>) ((ArrayList<String>) filterResults.values).clone();
                CityAdapter.this.clear();
                for (String item : new ArrayList<String>(filteredList)) {

                    if (!AppConfig.debugMode) {
                        // The typed text with spaces removed and آ replaced by ا, with case kept;
                        // the comparison below ignores case instead.
                        String key = String.valueOf(charSequence).replaceAll(" ", "").replaceAll("آ", "ا");

                        try {
                            // Counts as a selection only when exactly one city matched and it
                            // equals the typed text after the same normalising. Otherwise the
                            // wrong-input listener is called once for each suggestion in this
                            // loop, so three partial matches fire it three times.
                            if (suggestionListener != null && item.replaceAll(" ", "").replaceAll("آ", "ا").equalsIgnoreCase(key) && filterResults.count == 1) {

                                // The lookup uses the normalised typed text rather than the
                                // matched item, and its result is passed to the listener as is.
                                String _key = AppUtils.findKeyByValue(context.getSharedPreferences("key_cities_full", Context.MODE_PRIVATE), key);
                                Log.i("AcTvRtlAdapter", "check equal -----> " + charSequence + " = one of suggestions  -  Key = " + _key);
                                try {
                                    suggestionListener.onCitySelected(_key);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (noMatchListener != null) {

                                noMatchListener.onWrongInput();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Every match is added whatever the listener outcome, and in debug mode adding
                    // is all the loop does.
                    CityAdapter.this.add(item);

                }
                refreshFilter();
            }
        }
    };

    private void refreshFilter() {
        this.notifyDataSetChanged();
    }

    public interface CitySelectListener {
        void onCitySelected(String selected);
    }

    public interface WrongCityInputListener {
        void onWrongInput();
    }
}
