/*
 * Shows a list of DayItem records in rows from days_list_item_green, each with the day name, month
 * name, day number, and either a formatted price or a tappable overlay beside a width-scaled bar.
 * For each bind, onBindViewHolder chooses a full-bar pixel width from the screen width.
 * findMaxPrice supplies the highest price, which is divided by that width to get a price-per-pixel
 * scale, and the day's price divided by that scale sets the bar width. valueScale, barUnit and
 * barWidth are instance fields reused across binds, so any step that throws leaves the previous
 * bind's value. Clicks reach a static listener set by the constructor.
 */
package ir.lanririx.lanririx.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.util.ScreenMetrics;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.DayItem;

import java.util.Arrays;
import java.util.List;

/**
 * Each bind step is wrapped in a try/catch that logs under the GDaysRecyclerAdapter tag and
 * continues, so a failing field only leaves its own view as it was.
 */
public class GreenDaysAdapter extends RecyclerView.Adapter<GreenDaysAdapter.GreenDayViewHolder> {

    /**
     * The list reference is kept as given; getItemCount reads null as zero rows, and findMaxPrice
     * scans the whole list again on each bind.
     */
    private List<DayItem> days;
    /**
     * Static, so every GreenDaysAdapter instance shares one listener, and the constructor
     * overwrites it.
     */
    private static GreenItemClickListener itemClickListener;
    /**
     * Used to build ScreenMetrics and to look up month names while binding.
     */
    private Activity activity;
    // Every 1 px of bar represent how much price value
    private int valueScale = 1, barWidth = 1, barUnit = 1;


    public GreenDaysAdapter(final Activity activity,
                            final List<DayItem> days,
                            final GreenItemClickListener listener) {
        this.activity = activity;
        this.days = days;
        // Since the field is static, clicks from earlier instances also go to the listener passed
        // here.
        GreenDaysAdapter.itemClickListener = listener;
    }

    // Define the Click Listener for items in viewHolder object
    private View.OnClickListener createClickListener(final GreenDayViewHolder holder) {
        // A fresh listener per bind captures the holder; the static field is read only when the
        // click happens, so a null listener throws then.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GreenDaysAdapter.itemClickListener.onItemClick(holder);
            }
        };
    }


    /**
     * Find max price value to scale gauge bar according that
     * */
    private int findMaxPrice(){
        // Builds an int array of prices to find the largest; if days is null, size() throws and
        // dayCount stays 0.
        int dayCount = 0;
        try{
            dayCount = days.size();
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        int[] prices = new int[0];
        try{
            prices = new int[dayCount];
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }


        // A throwing getPrice keeps "0", and a null or non-integer string makes Integer.parseInt
        // throw NumberFormatException, leaving that slot 0.
        for(int i = 0 ; i < dayCount ; i++){
            String priceString = "0";
            try{
                priceString = days.get(i).getPrice();
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

            try{
                prices[i] = Integer.parseInt(priceString);
            }catch (NumberFormatException e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }

        // After the ascending sort, the last slot holds the maximum; for example "300", "x",
        // "4500" become [0, 300, 4500] and 4500 is returned.
        Arrays.sort(prices);
        try{
            // A zero maximum becomes 10000000, so dividing by the largest barUnit still gives a
            // non-zero scale (10000000 / 732 = 13661).
            return (prices[(prices.length-1)]!=0) ? prices[(prices.length-1)] : 10000000 ;
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // Reached when the array has no entries, since reading index -1 throws
        // ArrayIndexOutOfBoundsException, which is caught.
        return 10000000;
    }


    /**
     * Steps run in a fixed order because each feeds the next: barUnit, then valueScale, then
     * barWidth, then the bar's layout params.
     */
    @Override
    public void onBindViewHolder(final GreenDayViewHolder holder, int position) {

        // The holder's own adapter position is used instead of the argument; a holder without a
        // valid position, such as one whose item was removed, is left as is.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // Gather empty View objects for this item, and populate with the
        // data from the DayItem.

        // Get the item and it's prize value
        final DayItem day = days.get(holder.getAdapterPosition());

        // Bind object's to onItemClickListener
        holder.itemView.setOnClickListener(createClickListener(holder));


        // Get the gauge bar width based on full screen width
        ScreenMetrics metrics = new ScreenMetrics(activity);

        // Get the gauge bar width based on full screen width
        float screenWidth = 1440;
        // A throwing width read leaves 1440, which lands in the 732 branch.
        try{
            screenWidth = metrics.getScreenWidth();
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("GDaysRecyclerAdapter", "Exception e 5 -----> " + e);
            e.printStackTrace();
        }

        // The equality tests never change the result, because each equality value also satisfies
        // its own "<" test. Widths under 360 map to 137, under 540 to 183, under 720 to 274, under
        // 1080 to 366, under 1440 to 549, and 1440 or more to 732, roughly the bar's pixel width
        // at the top price. NaN matches nothing and keeps the previous barUnit.
        if (screenWidth == 240.0F | screenWidth < 360.0F) {
            try{
                barUnit = 137;
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("GDaysRecyclerAdapter", "Exception e 6 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 360.0F | screenWidth < 540.0F) {
            try{
                barUnit = 183;
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("GDaysRecyclerAdapter", "Exception e 7 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 540.0F | screenWidth < 720.0F) {
            try{
                barUnit = 274;
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("GDaysRecyclerAdapter", "Exception e 8 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 720.0F | screenWidth < 1080.0F) {
            try{
                barUnit = 366;
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("GDaysRecyclerAdapter", "Exception e 9 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 1080.0F | screenWidth < 1440.0F) {
            try{
                barUnit = 549;
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("GDaysRecyclerAdapter", "Exception e 10 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth >= 1440.0F) {
            try{
                barUnit = 732;
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("GDaysRecyclerAdapter", "Exception e 11 -----> " + e);
                e.printStackTrace();
            }
        }

        try{
            // Integer division: a maximum of 3,000,000 with barUnit 366 gives 8196. If the maximum
            // is below barUnit, e.g. 300 / 366 = 0, both width divisions below throw and are
            // caught.
            valueScale = findMaxPrice() / barUnit;
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("GDaysRecyclerAdapter", "Exception e 4 -----> " + e);
            e.printStackTrace();
        }

        // Get hole data
        // 1. Get price string
        String priceStr = "0";
        try{
            // A throwing getPrice keeps "0", so the row is rendered as having no price.
            priceStr = day.getPrice();
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // 2. Format it and set to display attribute
        String prize = "0";
        try{
            // The branch below tests this formatted string, not the raw price: it counts as
            // unpriced only when it equals "0", which includes a throw here.
            prize = AppUtils.formatThousandsString(priceStr);
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // 3. Split the date into its parts
        String dateNumStr;
        String[] dateSplit = new String[0];
        try{
            // Splits on "/" and reads index 1 as the month and index 2 as the day number; a null
            // date keeps the empty array, so both reads below throw and are logged.
            dateSplit = day.getDate().split("/");
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        String dayName = "";
        try{
            // If getDayName throws, the day label is set to an empty string.
            dayName = day.getDayName();
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // Set parsed data to render in display
        holder.dayText.setText(dayName);
        // A missing or non-numeric month part is logged and the month text is left unset.
        // Subtracting 1 yields a 0-based month index.
        try{
            holder.dateText.setText(AppUtils.getPersianMonthName(activity, Integer.parseInt(dateSplit[1]) - 1));
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        try{
            // A date with fewer than three parts leaves the day-number text unchanged from the
            // view's earlier content.
            dateNumStr = dateSplit[2];
            holder.dateNumberText.setText(dateNumStr);
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // If that day have price
        if (!prize.contentEquals("0")) {

            // Instead of gauge bar - show price and it's unit
            try{
                // A priced row hides the overlay and shows the formatted price with its unit.
                holder.clickOverlay.setVisibility(View.GONE);
                holder.priceUnitText.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(prize);
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

            // Example: price 1,500,000 with valueScale 8196 gives 183 px, about half of barUnit
            // 366.
            try{
                // On a parse failure or a zero valueScale barWidth keeps its earlier value.
                barWidth = Integer.parseInt(priceStr) / valueScale;
            }catch (NumberFormatException | ArithmeticException e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("GDaysRecyclerAdapter", "Exception e 1 -----> " + e);
                e.printStackTrace();
            }
        }
        // That day don't have price
        else {
            try{
                // A row without a price shows the overlay instead.
                holder.clickOverlay.setVisibility(View.VISIBLE);
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

            // Activate gauge bar by set appropriate width
            try{
                // Divides a fixed 1000 by the scale: valueScale 8196 gives 0 px, and a width of at
                // least 1 px needs a scale of 1000 or less.
                barWidth = 1000 / valueScale;
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
                Log.i("GDaysRecyclerAdapter", "Exception e 2 -----> " + e);
            }

            // Hiding price and it's unit text view
            try{
                holder.priceUnitText.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
            }catch (Exception e){
                Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }

        // Now set gauge bar scale (width of the bar) base of parsed price data
        try{
            // Requires a RelativeLayout parent for the cast, or the failure is logged and the bar
            // size is left alone. The height fills the parent, and the width is barWidth in
            // pixels, possibly kept from a previous bind.
            RelativeLayout.LayoutParams chartParam = (RelativeLayout.LayoutParams) holder.chartView.getLayoutParams();
            chartParam.width = barWidth;
            chartParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            holder.chartView.setLayoutParams(chartParam);
        }catch (Exception e){
            Log.i("GDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("GDaysRecyclerAdapter", "Exception e 3 -----> " + e);
            e.printStackTrace();
        }

    }

    @Override
    public GreenDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflates with attachToRoot false since RecyclerView adds the row itself, while the
        // parent still resolves the layout params.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout to create the view
        View view = inflater
                .inflate(R.layout.days_list_item_green, parent, false);

        return new GreenDayViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Null days yields zero rows, so no bind is attempted.
        return days != null ? days.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means RecyclerView recycles a holder only into its own
        // position, never across rows; viewType is unused when creating holders.
        return position;
    }

    /**
     * Holds the row's views so each bind skips the lookups; dateText is public, while the others
     * are package-visible.
     */
    public static class GreenDayViewHolder extends RecyclerView.ViewHolder {
        // Every objects added in here
        TextView dayText;
        public TextView dateText;
        TextView dateNumberText;
        TextView priceText;
        TextView priceUnitText;
        TextView clickOverlay;
        ImageView chartView;

        // Bind objects to ViewHolder
        GreenDayViewHolder(View itemView) {
            super(itemView);
            // Views are found once per holder, and a missing id leaves a null field; only
            // dayText's setText in the bind is outside a try/catch.
            dayText = itemView.findViewById(R.id.dl_item_day);
            dateText = itemView.findViewById(R.id.dl_item_date);
            priceText = itemView.findViewById(R.id.dl_item_price);
            chartView = itemView.findViewById(R.id.dl_item_chart);
            dateNumberText = itemView.findViewById(R.id.dl_item_date_number);
            priceUnitText = itemView.findViewById(R.id.dl_item_price_unit);
            clickOverlay = itemView.findViewById(R.id.dl_item_click);

        }
    }

    /**
     * The callback gets the holder itself, so the implementer maps it to a row, for example
     * through getAdapterPosition().
     */
    public interface GreenItemClickListener {
        void onItemClick(GreenDayViewHolder holder);
    }
}
