/*
 * Renders a list of days, each row showing a weekday name, a month name and day number taken from
 * a slash-separated date, a thousands-formatted price, and a chart bar whose width follows that
 * day's price. onBindViewHolder() picks a pixel span from the screen width, divides the highest
 * price from getMaxPrice() by it to get a price-per-pixel scale, then divides the day's price by
 * that scale. Scale, span and width live in fields reused across binds, and row taps go to one
 * statically held listener. Most steps catch and log their own exceptions, so one bad value leaves
 * the rest of the row bound.
 */
package ir.lanririx.lanririx.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.helper.AppUtils;
import ir.lanririx.lanririx.model.DayItem;
import ir.lanririx.lanririx.util.ScreenMetrics;

import java.util.Arrays;
import java.util.List;

public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DayHolder> {
    /**
     * Static, so the listener is shared by every DaysAdapter instance: constructing a new adapter
     * replaces the listener that rows of any earlier adapter will call.
     */
    private static DayClickListener clickListener;
    private Activity activity;
    private List<DayItem> days;
    /**
     * dayWidth, scaleFactor and segmentSize are instance state rather than locals, so whenever a
     * bind's computation of one of them throws, the value left by the previously bound row is used
     * instead; the starting value 1 is what applies if the very first bind fails.
     */
    private int dayWidth = 1;
    private int scaleFactor = 1;
    private int segmentSize = 1;

    public DaysAdapter(Activity activity, List<DayItem> days, DayClickListener listener) {
        this.activity = activity;
        this.days = days;
        DaysAdapter.clickListener = listener;
    }

    public static class DayHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        public TextView dateText;
        TextView priceText;
        ImageView chartImage;
        TextView dateNumber;
        TextView priceUnit;
        TextView clickHint;

        DayHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.dl_item_day);
            dateText = itemView.findViewById(R.id.dl_item_date);
            priceText = itemView.findViewById(R.id.dl_item_price);
            chartImage = itemView.findViewById(R.id.dl_item_chart);
            dateNumber = itemView.findViewById(R.id.dl_item_date_number);
            priceUnit = itemView.findViewById(R.id.dl_item_price_unit);
            clickHint = itemView.findViewById(R.id.dl_item_click);
        }
    }

    /**
     * Captures the holder rather than a position, so the receiver can read the row's current
     * adapter position and views at tap time; a new listener object is created on every bind.
     */
    private View.OnClickListener createDayClickListener(final DayHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onDayClick(holder);
            }
        };
    }

    // Highest day price, or 10000000 when there is none
    private int getMaxPrice() {
        // Parses each day's price into an int array, sorts it ascending and takes the last
        // element. Example: prices "1500000", "0" and "abc" give [1500000, 0, 0], sorted [0, 0,
        // 1500000], so 1500000 is returned.
        int maxPrice = 0;
        int numDays = 0;
        try {
            numDays = days.size();
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        int[] prices = new int[0];
        try {
            prices = new int[numDays];
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        for (int i = 0; i < numDays; i++) {
            String price = "0";
            try {
                price = days.get(i).getPrice();
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                exception.printStackTrace();
            }
            try {
                // A price that does not parse as an int leaves its slot at 0, so it can never
                // become the maximum.
                prices[i] = Integer.parseInt(price);
            } catch (NumberFormatException exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                exception.printStackTrace();
            }
        }
        Arrays.sort(prices);
        try {
            // With no days the array is empty, index -1 throws, and the catch below returns the
            // same fallback that an all-zero list gets.
            maxPrice = prices[prices.length - 1];
            if (maxPrice == 0) {
                maxPrice = 10000000;
            }
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
            return 10000000;
        }
        return maxPrice;
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        // Reads the holder's own adapter position instead of the position argument, and skips
        // binding while RecyclerView reports no position for it.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        DayItem dayItem = days.get(holder.getAdapterPosition());
        ScreenMetrics screenMetrics = new ScreenMetrics(activity);
        // Fallback width used if ScreenMetrics fails; it lands in the top bracket below, giving a
        // span of 732.
        float screenDensity = 1440.0f;
        try {
            screenDensity = screenMetrics.getScreenWidth();
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            Log.i("TDaysRecyclerAdapter", "Exception e 5 -----> " + exception);
            exception.printStackTrace();
        }
        // Brackets by screen width: below 360 gives 137, 360 to below 540 gives 183, 540 to below
        // 720 gives 274, 720 to below 1080 gives 366, 1080 to below 1440 gives 549, and 1440 or
        // more gives 732. Each equality test also satisfies the less-than test beside it, so only
        // the ranges matter.
        if (screenDensity == 240.0f | screenDensity < 360.0f) {
            try {
                segmentSize = 137;
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                Log.i("TDaysRecyclerAdapter", "Exception e 6 -----> " + exception);
                exception.printStackTrace();
            }
        } else if (screenDensity == 360.0f | screenDensity < 540.0f) {
            try {
                segmentSize = 183;
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                Log.i("TDaysRecyclerAdapter", "Exception e 7 -----> " + exception);
                exception.printStackTrace();
            }
        } else if (screenDensity == 540.0f | screenDensity < 720.0f) {
            try {
                segmentSize = 274;
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                Log.i("TDaysRecyclerAdapter", "Exception e 8 -----> " + exception);
                exception.printStackTrace();
            }
        } else if (screenDensity == 720.0f | screenDensity < 1080.0f) {
            try {
                segmentSize = 366;
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                Log.i("TDaysRecyclerAdapter", "Exception e 9 -----> " + exception);
                exception.printStackTrace();
            }
        } else if (screenDensity == 1080.0f | screenDensity < 1440.0f) {
            try {
                segmentSize = 549;
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                Log.i("TDaysRecyclerAdapter", "Exception e 10 -----> " + exception);
                exception.printStackTrace();
            }
        } else if (screenDensity >= 1440.0f) {
            try {
                segmentSize = 732;
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                Log.i("TDaysRecyclerAdapter", "Exception e 11 -----> " + exception);
                exception.printStackTrace();
            }
        }
        try {
            // Integer division gives the price one pixel of bar stands for. Example: a top price
            // of 1500000 on a 720-wide screen gives 1500000 / 366 = 4098. If the top price is
            // smaller than segmentSize the scale becomes 0, and the width divisions below throw
            // and are caught.
            scaleFactor = getMaxPrice() / segmentSize;
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            Log.i("TDaysRecyclerAdapter", "Exception e 4 -----> " + exception);
            exception.printStackTrace();
        }
        String priceString = "0";
        try {
            priceString = dayItem.getPrice();
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        // If reading or formatting the price fails, formattedPrice stays "0" and the row is shown
        // as a day without a price.
        String formattedPrice = "0";
        try {
            formattedPrice = AppUtils.formatThousandsString(priceString);
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        String[] dateParts = new String[0];
        try {
            dateParts = dayItem.getDate().split("/");
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        String dayOfWeek = "";
        try {
            dayOfWeek = dayItem.getDayName();
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        holder.dayText.setText(dayOfWeek);
        // The date is expected in the form a/month/day, where the month is counted from 1 and is
        // turned into a 0-based index for the Persian month name. A date with fewer parts, or a
        // month that is not a number, is logged and the month text is left unset.
        try {
            holder.dateText.setText(AppUtils.getPersianMonthName(activity, Integer.parseInt(dateParts[1]) - 1));
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        try {
            holder.dateNumber.setText(dateParts[2]);
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            exception.printStackTrace();
        }
        // A formatted price of exactly "0" marks a day without a price: price and unit are hidden
        // and the click hint is shown; any other value shows the formatted price and hides the
        // hint.
        if (!formattedPrice.contentEquals("0")) {
            try {
                holder.clickHint.setVisibility(View.GONE);
                holder.priceUnit.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(formattedPrice);
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                exception.printStackTrace();
            }
            try {
                // Bar width in pixels is the day's price divided by the scale. Continuing the
                // example, 750000 / 4098 = 183, half of the 366 the top-priced day gets. A
                // non-numeric price or a zero scale leaves dayWidth at the previous row's value.
                dayWidth = Integer.parseInt(priceString) / scaleFactor;
            } catch (NumberFormatException | ArithmeticException exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                Log.i("TDaysRecyclerAdapter", "Exception e 1 -----> " + exception);
                exception.printStackTrace();
            }
        } else {
            try {
                holder.clickHint.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                exception.printStackTrace();
            }
            try {
                // Days without a price get the width of a nominal price of 1000; with the example
                // scale of 4098 that is 0 pixels.
                dayWidth = 1000 / scaleFactor;
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                exception.printStackTrace();
                Log.i("TDaysRecyclerAdapter", "Exception e 2 -----> " + exception);
            }
            try {
                holder.priceUnit.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
            } catch (Exception exception) {
                Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
                exception.printStackTrace();
            }
        }
        try {
            // The cast requires the chart image's parent to give it RelativeLayout parameters;
            // otherwise the exception is logged and the new width is not applied.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.chartImage.getLayoutParams();
            layoutParams.width = dayWidth;
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the bar fills its parent's height
            // while only its width varies.
            layoutParams.height = -1;
            holder.chartImage.setLayoutParams(layoutParams);
        } catch (Exception exception) {
            Log.i("TDaysRecyclerAdapter", "Error Line -----> " + new Throwable().getStackTrace()[0].getLineNumber() + " -----> " + exception);
            Log.i("TDaysRecyclerAdapter", "Exception e 3 -----> " + exception);
            exception.printStackTrace();
        }
        holder.itemView.setOnClickListener(createDayClickListener(holder));
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated for every view type; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.days_list_item_green, parent, false);
        return new DayHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return days != null ? days.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a recycled holder is only
        // reused for the same position it was built for.
        return position;
    }

    /**
     * Receives the tapped row's holder itself, so the receiver can read its views and adapter
     * position.
     */
    public interface DayClickListener {
        void onDayClick(DayHolder holder);
    }
}
