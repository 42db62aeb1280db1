/*
 * Binds a list of DayItem records to rows inflated from days_list_item_blue. Each row shows the
 * day name, the month name, the day number, and either a formatted price or a tappable overlay,
 * plus an ImageView bar whose pixel width follows the price. On every bind, onBindViewHolder picks
 * a full-bar width in pixels from the screen width. It divides the list's largest price, taken
 * from findMaxPrice, by that width to get a price-per-pixel scale, then divides the day's own
 * price by that scale. The scale, bar unit and bar width are instance fields shared by all binds,
 * so a failed step leaves the value from the previous bind in place.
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
 * Every bind step sits in its own try/catch that logs under the DaysRecyclerAdapter tag and
 * carries on, so one bad field leaves only that view unchanged instead of stopping the bind.
 */
public class BlueDaysAdapter extends RecyclerView.Adapter<BlueDaysAdapter.DayViewHolder> {

    /**
     * Passed to ScreenMetrics and to AppUtils.getPersianMonthName on each bind.
     */
    private Activity activity;
    /**
     * The constructor stores the caller's list reference as is; findMaxPrice rescans it on every
     * bind, and getItemCount treats null as empty.
     */
    private List<DayItem> days;
    /**
     * Static, so it is shared by every instance of this adapter and overwritten by each
     * constructor call.
     */
    private static BlueItemClickListener itemClickListener;
    // Every 1 px of bar represent how much price value
    private int valueScale = 1, barWidth = 1, barUnit= 1;

    /**
     * Class constructor
     */
    public BlueDaysAdapter(Activity activity, List<DayItem> days,
                           BlueItemClickListener listener) {
        this.activity = activity;
        this.days = days;
        // Because the field is static, the most recently constructed adapter decides where clicks
        // from all instances go.
        itemClickListener = listener;
    }

    /**
     * Find max price value to scale gauge bar according that
     * */
    private int findMaxPrice(){
        // Gathers each day's price as an int so the largest can be picked; a null list makes
        // size() throw and leaves dayCount at 0.
        int dayCount = 0;
        try{
            dayCount = days.size();
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        int[] prices = new int[0];
        try{
            prices = new int[dayCount];
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }


        // Null or non-integer prices make Integer.parseInt throw NumberFormatException and leave
        // that slot at 0, and a throwing getPrice keeps "0", so such days never raise the maximum.
        for(int i = 0 ; i < dayCount ; i++){
            String priceString = "0";
            try{
                priceString = days.get(i).getPrice();
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

            try{
                prices[i] = Integer.parseInt(priceString);
            }catch (NumberFormatException e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }

        // The ascending sort puts the maximum in the last slot; e.g. "1200", "abc", "900" become
        // [0, 900, 1200] and 1200 is returned.
        Arrays.sort(prices);
        try{
            // A maximum of 0 (every price zero or unparseable) is replaced by 10000000, which
            // keeps valueScale non-zero for every barUnit (10000000 / 732 = 13661).
            return (prices[(prices.length-1)]!=0) ? prices[(prices.length-1)] : 10000000 ;
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }
        // Reached for an empty or null list: index -1 throws ArrayIndexOutOfBoundsException, which
        // is caught above.
        return 10000000;
    }

    /**
     * Return onItemClickListener
     * */
    private View.OnClickListener createClickListener(final DayViewHolder holder) {
        // Each bind creates a new listener that captures this holder; onClick reads the static
        // itemClickListener only at click time, so it calls whichever listener was set last and
        // throws if that is null.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(holder);
            }
        };
    }

    // Define the View Holder (each item is ViewHolder object and each item which need to create is View)
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        // Every objects added in here
        TextView dayText;
        public TextView dateText;
        TextView dateNumberText;
        TextView priceText;
        TextView priceUnitText;
        TextView clickOverlay;
        ImageView chartView;

        // Bind objects to ViewHolder
        DayViewHolder(View itemView) {
            super(itemView);
            // Each view is looked up once per holder; a missing id leaves its field null, which
            // the bind's catch blocks absorb for every view except dayText, whose setText is not
            // guarded.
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
     * Receives the bound holder rather than a position or DayItem, so the implementer resolves the
     * item itself, for example through getAdapterPosition().
     */
    public interface BlueItemClickListener {
        void onItemClick(DayViewHolder holder);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params resolve against it.
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout to create the view
        final View view = inflater
                .inflate(R.layout.days_list_item_blue, parent, false);

        return new BlueDaysAdapter.DayViewHolder(view);
    }


    /**
     * Returning the position makes each row its own view type, so RecyclerView only reuses a
     * holder for the same position and never shares holders between rows; onCreateViewHolder
     * ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no bind runs.
        return days != null ? days.size() : 0;
    }

    /**
     * The order matters: barUnit must be set before valueScale, and valueScale before barWidth,
     * which is applied to the bar last.
     */
    @Override
    public void onBindViewHolder(final BlueDaysAdapter.DayViewHolder holder, int position) {

        // Uses the holder's adapter position instead of the position argument; when it has none
        // (e.g. its item was just removed), the bind does nothing.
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
        // ScreenMetrics is rebuilt from the activity on every bind; if reading the width throws,
        // the 1440 default stands and selects barUnit 732.
        try{
            screenWidth = metrics.getScreenWidth();
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("DaysRecyclerAdapter", "Exception e 5 -----> " + e);
            e.printStackTrace();
        }

        // Only the "<" tests decide the branch, since each equality value also passes its own "<"
        // test: below 360 gives 137, 360–539 gives 183, 540–719 gives 274, 720–1079 gives 366,
        // 1080–1439 gives 549, and 1440 or more gives 732. barUnit is about the bar width in
        // pixels at the maximum price. A NaN width matches no branch and keeps the previous
        // barUnit.
        if (screenWidth == 240.0F | screenWidth < 360.0F) {
            try{
                barUnit = 137;
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("DaysRecyclerAdapter", "Exception e 6 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 360.0F | screenWidth < 540.0F) {
            try{
                barUnit = 183;
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("DaysRecyclerAdapter", "Exception e 7 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 540.0F | screenWidth < 720.0F) {
            try{
                barUnit = 274;
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("DaysRecyclerAdapter", "Exception e 8 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 720.0F | screenWidth < 1080.0F) {
            try{
                barUnit = 366;
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("DaysRecyclerAdapter", "Exception e 9 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth == 1080.0F | screenWidth < 1440.0F) {
            try{
                barUnit = 549;
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("DaysRecyclerAdapter", "Exception e 10 -----> " + e);
                e.printStackTrace();
            }
        }
        else if (screenWidth >= 1440.0F) {
            try{
                barUnit = 732;
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("DaysRecyclerAdapter", "Exception e 11 -----> " + e);
                e.printStackTrace();
            }
        }

        try{
            // Integer division, recomputed on every bind; e.g. a maximum of 5,000,000 with barUnit
            // 549 gives valueScale 9107. A maximum below barUnit (500 / 549) gives 0, so both
            // bar-width divisions below land in their catch blocks.
            valueScale = findMaxPrice() / barUnit;
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("DaysRecyclerAdapter", "Exception e 4 -----> " + e);
            e.printStackTrace();
        }

        // Get hole data
        // 1. Get price string
        String priceStr = "0";
        try{
            // If getPrice throws, "0" stays and the day is treated as unpriced.
            priceStr = day.getPrice();
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // 2. Format it and set to display attribute
        String prize = "0";
        try{
            // The formatted text, not the raw price, picks the branch below: only a result equal
            // to "0", or a throw here that keeps the default, counts as no price.
            prize = AppUtils.formatThousandsString(priceStr);
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // 3. Split the date into its parts
        String dateNumStr;
        String[] dateSplit = new String[0];
        try{
            // Dates are split on "/", with index 1 read as the month and index 2 as the day
            // number; a null date leaves the empty array, so both lookups below fail and are
            // logged.
            dateSplit = day.getDate().split("/");
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        String dayName = "";
        try{
            dayName = day.getDayName();
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // Set parsed data to render in display
        holder.dayText.setText(dayName);
        // A date without a numeric month part is logged and the month text is left unset.
        // The -1 converts the month to a 0-based index.
        try{
            holder.dateText.setText(AppUtils.getPersianMonthName(activity, Integer.parseInt(dateSplit[1]) - 1));
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        try{
            // With fewer than three date parts, the day-number text is not set and keeps what the
            // view showed before.
            dateNumStr = dateSplit[2];
            holder.dateNumberText.setText(dateNumStr);
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            e.printStackTrace();
        }

        // If that day have price
        if (!prize.contentEquals("0")) {

            // Instead of gauge bar - show price and it's unit
            try{
                // A priced day hides the click overlay and shows the price with its unit.
                holder.clickOverlay.setVisibility(View.GONE);
                holder.priceUnitText.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(prize);
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

            // Example: price 2,500,000 with valueScale 9107 gives 274 px, about half of barUnit
            // 549 for half the maximum price.
            try{
                // On a parse failure or a zero valueScale, barWidth keeps
                // its previous value.
                barWidth = Integer.parseInt(priceStr) / valueScale;
            }catch (NumberFormatException | ArithmeticException e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                Log.i("DaysRecyclerAdapter", "Exception e 1 -----> " + e);
                e.printStackTrace();
            }
        }
        // That day don't have price
        else {
            try{
                // An unpriced day shows the overlay in place of the price.
                holder.clickOverlay.setVisibility(View.VISIBLE);
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }

            // Activate gauge bar by set appropriate width
            try{
                // A fixed 1000 stands in for the price, in integer division: valueScale 9107
                // yields 0 px, and only scales of 1000 or less give at least 1 px.
                barWidth = 1000 / valueScale;
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
                Log.i("DaysRecyclerAdapter", "Exception e 2 -----> " + e);
            }

            // Hiding price and it's unit text view
            try{
                holder.priceUnitText.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
            }catch (Exception e){
                Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
                e.printStackTrace();
            }
        }

        // Now set gauge bar scale (width of the bar) base of parsed price data
        try{
            // The cast needs the chart's parent to be a RelativeLayout, or the ClassCastException
            // is logged and the bar keeps its old size. Height always fills the parent, and the
            // width is barWidth in pixels, which may carry over from an earlier bind.
            RelativeLayout.LayoutParams chartParam = (RelativeLayout.LayoutParams) holder.chartView.getLayoutParams();
            chartParam.width = barWidth;
            chartParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            holder.chartView.setLayoutParams(chartParam);
        }catch (Exception e){
            Log.i("DaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + e);
            Log.i("DaysRecyclerAdapter", "Exception e 3 -----> " + e);
            e.printStackTrace();
        }

    }

}
