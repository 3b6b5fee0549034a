/*
 * Builds the payment channel screen at runtime from the integer channel list in the app config.
 * onCreate either closes at once or inflates the layout, sets up the shared image loader and adds
 * the buttons. Each channel becomes a row holding one remote image, and a tap hands that channel
 * to BillingManager and closes the screen.
 */
package com.draverex.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.draverex.sdk.R;
import com.draverex.sdk.manager.BillingManager;
import com.draverex.sdk.manager.SdkManager;
import com.draverex.sdk.util.DensityUtils;
import com.draverex.sdk.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Pay channel picker listing one image button per channel from the app config; tapping one pays
 * through that channel.
 */
public class NSOpView extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        // Each channel number later serves as both the image file name and the view id of its
        // button.
        int[] payChannels = SdkManager.getInstance().getAppInfo().getCzmethods();

        // With no channels configured the activity closes immediately without inflating any layout.
        if(payChannels != null && payChannels.length > 0) {
            setContentView( R.layout.ns_layout_op );
            initImageLoader();
            addOpButtons(payChannels);
        } else {
            this.finish();
        }
    }
    
    private void initImageLoader() {
        // ImageLoader is a process-wide singleton, so the isInited guard lets later openings keep
        // the first configuration. That configuration shows ns_icon_loading while an image
        // downloads and caches images in memory.
        if(!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                                         .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                                                     .showImageOnLoading(R.drawable.ns_icon_loading)
                                                                     .cacheInMemory(true)
                                                                     .build())
                                         .build());
        }
    }
    
    private void addOpButtons(int[] payChannels) {
        // Closing this way does not call BillingManager, so no payment is started.
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NSOpView.this.finish();  
            }
        });
        
        TableLayout head_layout = findViewById( R.id.head_layout );
        if(payChannels != null && payChannels.length > 0) {
            for(final int payChannel : payChannels) {
                // Each channel gets its own row, so the buttons stack vertically with an 8 dp
                // margin below each row.
                TableRow tableRow = new TableRow(NSOpView.this);
                TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pixel sizes are computed with the activity stored in SdkManager, not with this
                // activity.
                tableRowParams.bottomMargin = DensityUtils.dpToPx(SdkManager.getInstance().activity, 8);
                             
                tableRow.setLayoutParams(tableRowParams);
                head_layout.addView(tableRow);
                
                ImageView image = new ImageView(NSOpView.this);
                // The pay channel is stored as the view id, and the click handler reads it back from
                // there to choose the channel.
                image.setId(payChannel);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = DensityUtils.dpToPx(SdkManager.getInstance().activity, 15);
                image.setLayoutParams(layoutParams);
                // The same params object is changed after it was first set, and setting it again
                // applies the 235x60 dp size together with the 15 dp left margin.
                layoutParams.width = DensityUtils.dpToPx(SdkManager.getInstance().activity, 235);
                layoutParams.height = DensityUtils.dpToPx(SdkManager.getInstance().activity, 60);
                image.setLayoutParams(layoutParams);
                // The URL is https, then the host returned by StringUtils.decode, then
                // /static/google2/ and the channel number; for example, channel 5 gives
                // .../static/google2/5.png.
                ImageLoader.getInstance().displayImage("https://" + StringUtils.decode("t92YuUWbhdWevpGc15iblB3b") + "/static/google2/" + payChannel + ".png",image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillingManager.getInstance().pay(v.getId());
                        // The screen closes right after pay is called, so this activity does not
                        // handle the payment outcome.
                        NSOpView.this.finish();
                    }
                });
                
                tableRow.addView(image); 
            }
        }
    }
}
