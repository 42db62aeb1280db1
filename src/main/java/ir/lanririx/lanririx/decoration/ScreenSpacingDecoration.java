/*
 * Adds vertical gaps to RecyclerView items, scaling a base spacing by the screen width from
 * ScreenMetrics and subtracting a fixed offset. The scaled value is recomputed into the spacing
 * field for each item; the first adapter item gets the gap above and below it, other items only
 * below.
 */
package ir.lanririx.lanririx.decoration;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.lanririx.lanririx.util.ScreenMetrics;

public class ScreenSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Scaled spacing from the width buckets; the initial 1 survives only if no bucket matches.
     */
    private int spacing;
    private Activity activity;
    private int baseSpacing;
    private double offset;

    public ScreenSpacingDecoration(int baseSpacing, Activity activity,double offset) {
        this.baseSpacing = baseSpacing;
        this.spacing = 1;
        this.activity=activity;
        this.offset=offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // 1440 is used when the width lookup throws, landing in the largest bucket. Branches are
        // tested in order, so they act as ranges: below 320 x0.75, 320-479 x1, 480-719 x1.5,
        // 720-1079 x2, 1080-1439 x3, 1440 and up x4; base 8 at width 1000 gives 16.
        float width=1440.0f;
        ScreenMetrics screenMetrics=new ScreenMetrics(activity);
        try{
            width=screenMetrics.getScreenWidth();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Scale the base spacing by the screen width bucket
        if(width==240.0f | width < 320.0f){
            // The cast truncates: base 10 gives 7.
            try{
                spacing=(int)(baseSpacing*.75);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(width==320.0f | width<480){
            try{
                spacing=baseSpacing;
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(width==480.0f | width<720){
            try{
                spacing=(int)(baseSpacing*1.5);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(width==720.0f | width<1080){
            try{
                spacing=(int)(baseSpacing*2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(width==1080.0f | width<1440.0f){
            try{
                spacing=(int)(baseSpacing*3);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(width>=1440.0f){
            try{
                spacing=(int)(baseSpacing*4);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Offset is subtracted after scaling and the result truncated: spacing 16 with offset 2.5
        // gives 13.
        if(recyclerView.getChildAdapterPosition(view)!=0){
            try{
                outRect.bottom =(int)(spacing - offset) ;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Position 0 also gets the gap on top, so the list opens with a gap above its first item.
        if(recyclerView.getChildAdapterPosition(view)==0){
            try{
                outRect.top =(int)(spacing - offset) ;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(recyclerView.getChildAdapterPosition(view)==0){
            try{
                outRect.bottom =(int)(spacing - offset);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
