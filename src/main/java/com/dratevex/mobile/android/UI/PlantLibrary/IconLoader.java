/*
 * Static helpers that load plant icons and photos into image views through Universal Image Loader,
 * each building its own display options. Plant icons go through PlantIconBitmapProcessor, which
 * draws them on a white pot using the second outline and shadow drawables. Photos go through
 * ScaleBitmapProcessor so they fit the fragment width.
 */
package com.dratevex.mobile.android.UI.PlantLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.dratevex.mobile.android.Managers.BitmapManager;
import com.dratevex.mobile.android.Managers.PersistentManager;
import com.dratevex.mobile.android.Managers.ScreenManager;
import com.dratevex.mobile.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class IconLoader 
{
	/**
	 * Shows a transparent stub while loading, fades the result in over 1500 ms and caches it on
	 * disk; isNew selects the marked-as-new drawing.
	 */
	public static void displayPlantLibraryIcon(String url, ImageView imageView, boolean isNew)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
 			.showStubImage(R.drawable.transparent_image)
 			.postProcessor(new PlantIconBitmapProcessor(isNew, false))
 			.displayer(new FadeInBitmapDisplayer(1500))
 			.cacheOnDisc()
 			.build();

		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	/**
	 * Uses the same pot drawing but adds an add icon, and has no stub image and no fade-in.
	 */
	public static void displayPlantLibraryIconWithAddIcon(String url, ImageView imageView, boolean isNew)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
 			.postProcessor(new PlantIconBitmapProcessor(isNew, true))
 			.cacheOnDisc()
 			.build();

		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	public static void displayPhoto(Context context, String url, ImageView imageView, int stubId)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(stubId)
				.postProcessor(new ScaleBitmapProcessor())
				.displayer(new FadeInBitmapDisplayer(2000))
				.build();
		
		// Only this method starts up the image loader when it is not yet initialized; the icon
		// methods expect it to be set up already.
		if (!ImageLoader.getInstance().isInited())
		{
			PersistentManager.initializeImageLoader(context);
		}

		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	
	static final class ScaleBitmapProcessor implements BitmapProcessor
	{
		@Override
		public Bitmap process(Bitmap bitmap)
		{
			// Scales to the fragment width and keeps the aspect ratio: an 800 by 600 bitmap with a
			// width of 400 becomes 400 by 300, with the height truncated toward zero.
			int scaledBitmapWidth = ScreenManager.getScreenWidthFragment();
			int scaledBitmapHeight = (int)(bitmap.getHeight() * ((double)scaledBitmapWidth / bitmap.getWidth()));
			return Bitmap.createScaledBitmap(bitmap, scaledBitmapWidth, scaledBitmapHeight, true);
		}
	}

	static final class PlantIconBitmapProcessor implements BitmapProcessor 
	{
		private boolean isAddIconUsed = false;
		private boolean isNew = false;
		
		public PlantIconBitmapProcessor(boolean isNew, boolean isAddIconUsed) 
		{
			this.isNew = isNew;
			this.isAddIconUsed = isAddIconUsed;
		}

		@Override
		public Bitmap process(Bitmap bitmap) 
		{
			// The two flags choose one of four BitmapManager drawings, and every one of them uses
			// white and the same outline and shadow.
			if (isNew && isAddIconUsed)
			{
				return BitmapManager.paintAddIconAsNew(bitmap, Color.WHITE, 
						R.drawable.pot_outline_2, R.drawable.pot_shadow_2);
			}
			else if (isNew)
			{
				return BitmapManager.paintPlantMarkedAsNew(bitmap, Color.WHITE, 
						R.drawable.pot_outline_2, R.drawable.pot_shadow_2);
			}
			else if (isAddIconUsed)
			{
				return BitmapManager.paintPlantWithAddIcon(bitmap, Color.WHITE, 
						R.drawable.pot_outline_2, R.drawable.pot_shadow_2);
			}
			else
			{
				return BitmapManager.paintPlant(bitmap, Color.WHITE, 
						R.drawable.pot_outline_2, R.drawable.pot_shadow_2);
			}
		}
	}
}
