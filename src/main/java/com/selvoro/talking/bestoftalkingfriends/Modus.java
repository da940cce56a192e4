package com.selvoro.talking.bestoftalkingfriends;

import android.content.Context;
import android.widget.ImageView;

/**
 * Holds the mode 0 to 5 that indexes every array in Animations, and shows its drawables
 * background<type> and product<type>.
 */
public class Modus {

	private Context context;
	private ImageView background;
	private ImageView product;

	private int type;

	Modus(Context context, ImageView background, ImageView product) {
		this.context = context;
		this.background = background;
		this.product = product;
		setType(0);
	}

	int getType() {
		return type;
	}

	void setType(int type) {
		this.type = type;
		background.setImageResource(context.getResources().getIdentifier("background" + type, "drawable", context.getPackageName()));
		product.setImageResource(context.getResources().getIdentifier("product" + type, "drawable", context.getPackageName()));
	}

}
