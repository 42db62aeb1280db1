/*
 * Supplies hotel images with captions to an auto image slider view. The slider starts with an
 * empty list and shows nothing until updateImages swaps in a new list and tells the slider to
 * redraw. Each page then shows the image's title together with the picture Picasso loads from its
 * URL.
 */
package ir.lanririx.lanririx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import ir.lanririx.lanririx.R;
import ir.lanririx.lanririx.model.HotelImage;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderViewHolder> {

    private List<HotelImage> items = new ArrayList<>();

    /**
     * The context is not kept; new rows get their inflater from the parent instead.
     */
    public ImageSliderAdapter(Context context) {

    }

    public void updateImages(List<HotelImage> items) {
        // The given list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SliderViewHolder imageSliderHolder, int position) {
        HotelImage sliderItem = items.get(position);

        imageSliderHolder.titleView.setText(sliderItem.getTitle());
        // The size is in scaled pixels, the unit setTextSize(float) uses.
        imageSliderHolder.titleView.setTextSize(16);
        imageSliderHolder.titleView.setTextColor(Color.WHITE);

        // Picasso loads the image in the background and fills the ImageView when it arrives.
        Picasso
                .get()
                .load(sliderItem.getImageUrl())
                .into(imageSliderHolder.imageView);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the attributes on the layout's root that depend on a parent
        // are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderViewHolder(inflate);
    }

    static class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        ImageView imageView;
        TextView titleView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            ImageView gifContainer = itemView.findViewById(R.id.iv_gif_container);
            titleView = itemView.findViewById(R.id.tv_auto_image_slider);
        }
    }

}
