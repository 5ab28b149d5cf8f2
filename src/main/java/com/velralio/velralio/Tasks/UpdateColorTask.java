/*
 * Fetches the color list and adds one round button per color to colorLayout, also appending each
 * Color to the caller's allColor list. The button whose id matches currentColor gets the oval
 * border, and its index sets the scroll position. After layout, the horizontal scroll view scrolls
 * to a spot based on that index.
 */
package com.velralio.velralio.Tasks;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Color;
import com.velralio.velralio.GlobalContext;
import com.velralio.velralio.R;

import java.util.List;

public class UpdateColorTask extends BaseAsyncTask<Void, Void, List<Color>> {
    Color currentColor;
    LinearLayout colorLayout;
    HorizontalScrollView horizontalScrollView;
    List<Color> allColor;
    private Exception exception;

    public UpdateColorTask(Color currentColor, List<Color> allColor, HorizontalScrollView horizontalScrollView, LinearLayout colorLayout) {
        this.allColor = allColor;
        this.horizontalScrollView = horizontalScrollView;
        this.currentColor = currentColor;
        this.colorLayout = colorLayout;
    }

    @Override
    protected List<Color> doInBackground(Void... params) {
        try {
            return VelraLioApi.GetColorList();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Color> items) {
        super.onPostExecute(items);
        Context ctx = colorLayout.getContext();
        if (exception != null) {
            Toast.makeText(ctx, R.string.update_error, Toast.LENGTH_SHORT).show();
        } else {
            int selectedIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                Color color = items.get(i);
                allColor.add(color);

                // Passing colorLayout as parent with attach false keeps the XML layout params;
                // addView attaches the button at the end of the loop body.
                Button button = (Button) LayoutInflater.from(ctx).inflate(R.layout.color_item, colorLayout, false);
                // The background is swapped before getBackground below, so the color fill lands on
                // the bordered oval for white and for the selected color.
                if (color.isWhite()) {
                    button.setBackgroundResource(R.drawable.oval_border);
                }
                // currentColor and its id must be non-null. If nothing matches, selectedIndex stays at
                // index 0.
                if (currentColor.id.equals(color.id)) {
                    button.setBackgroundResource(R.drawable.oval_border);
                    selectedIndex = i;
                }
                // The cast needs each background used here to be a GradientDrawable. The code adds
                // "#" itself, so a color of "ff0000" is parsed as "#ff0000".
                GradientDrawable drawable = (GradientDrawable) button.getBackground();
                drawable.setColor(android.graphics.Color.parseColor("#" + color.color));
                // The color's id becomes the view id, tying each button to its color.
                button.setId(color.id);
                colorLayout.addView(button);
            }
            // Scroll target: 35 dp per earlier button plus 33 dp, converted to pixels, minus half
            // of GlobalContext.GetSize().first. For selectedIndex 20: 35*20+33 = 733 dp; at
            // density 2 that is 1466 px, and with first = 1080 the result is 1466 - 540 = 926.
            final int scrollX = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    35f * selectedIndex + 33, ctx.getResources().getDisplayMetrics())
                    - GlobalContext.GetSize().first / 2);
            // Posting defers the scroll until after the newly added buttons are laid out;
            // scrolling at once could act on a view whose width is not yet measured.
            horizontalScrollView.post(new Runnable() {
                public void run() {
                    horizontalScrollView.scrollTo(scrollX, 0);
                }
            });
        }
    }
}
