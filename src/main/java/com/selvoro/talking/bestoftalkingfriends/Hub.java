/*
 * Activity that lays out one tappable image per add-on game in rows of three. A tap on an image
 * starts that game, and any tap closes the hub. IMAGE_POOL and INTENT_POOL are parallel arrays,
 * also read by GameOffer: entry i of each belongs to the same game.
 */
package com.selvoro.talking.bestoftalkingfriends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvoro.marketing.YuMe;

import java.util.ArrayList;

public class Hub extends Activity implements View.OnClickListener {

	private static final int ITEMS_PER_LINE = 3;
	
	public static final int[] IMAGE_POOL = { 
			R.drawable.add_on_game_reaction,
			R.drawable.add_on_game_ape,
			R.drawable.add_on_game_1to60,
			R.drawable.add_on_game_funnysounds,
			R.drawable.add_on_game_house
	};
	
	/**
	 * Must stay in the same order and have the same length as IMAGE_POOL, because both arrays are
	 * indexed by the same position.
	 */
	public static final String[] INTENT_POOL = { 
			com.selvoro.game.reaction.Level.class.getName(),
			com.selvoro.game.ape.Level.class.getName(), 
			com.selvoro.game.a1to60.Start.class.getName(),
			com.selvoro.game.funnysounds.GameFunnySoundsActivity.class.getName(),
			com.selvoro.game.house.GameHouseActivity.class.getName()
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hub);
		
		findViewById(R.id.FrameLayoutHub).setOnClickListener(this);
		findViewById(R.id.ButtonHubClose).setOnClickListener(this);
		
		final float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels, with +0.5f for rounding. At density 2.0 this gives 10 px padding
		// and a 160 px image height.
		final int padding = (int) (5 * scale + 0.5f);
		final int imageHeight = (int) (80 * scale + 0.5f);
		
		LinearLayout linearLayoutBase = (LinearLayout) findViewById(R.id.LinearLayoutHub);
		ArrayList<LinearLayout> linearLayoutPool = new ArrayList<LinearLayout>();
		
		for (int i=0; i<IMAGE_POOL.length; i++) {
		
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imageHeight, 1f));
			imageView.setImageResource(IMAGE_POOL[i]);
			imageView.setAdjustViewBounds(true);
			// The tag stores the game index, which onClick reads back to pick the INTENT_POOL
			// entry.
			imageView.setTag(i);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setOnClickListener(this);

			// A new row starts at every multiple of three. With 5 images the rows are items 0–2
			// and items 3–4.
			if (i % ITEMS_PER_LINE == 0) {
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linearLayoutPool.add(linearLayout);
			}
			linearLayoutPool.get(linearLayoutPool.size() - 1).addView(imageView);
			
			// After the last image, empty weighted views fill the last row up to three cells, so
			// its images keep the same width. With 5 images, one spacer is added.
			if (i + 1 == IMAGE_POOL.length) {
				ImageView imageViewSpace;
				for (int i2=linearLayoutPool.get(linearLayoutPool.size() - 1).getChildCount(); i2<ITEMS_PER_LINE; i2++) {
					imageViewSpace = new ImageView(this);
					imageViewSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f));
					linearLayoutPool.get(linearLayoutPool.size() - 1).addView(imageViewSpace);
				}
			}
			
		}
		
		for (LinearLayout lLayout : linearLayoutPool) {
			linearLayoutBase.addView(lLayout);
		}
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
			// A tap on the background or the close button only falls through to finish.
			case R.id.FrameLayoutHub:
			case R.id.ButtonHubClose:
				break;
				
			default:
				if (!getPackageName().endsWith("AdFree")) {
					Intent intent = new Intent();
					intent.setClass(view.getContext(), YuMe.class);
					intent.putExtra("Class", INTENT_POOL[Integer.valueOf(view.getTag().toString())]);
					view.getContext().startActivity(intent);			
				} else 
					view.getContext().startActivity(new Intent().setClassName(view.getContext(), INTENT_POOL[Integer.valueOf(view.getTag().toString())]));
				break;
		}
		
		// Runs after every branch, so launching a game also closes the hub.
		finish();
		
	}

}
