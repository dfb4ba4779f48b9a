/*
 * Binds plant type rows from an ORMLite query cursor into list items that show the common name,
 * the scientific name and an icon. newView inflates each row and attaches a ViewHolder as its tag,
 * and bindView relies on that holder to reach the views and to store the PlantTypeInfo it binds.
 */
package com.dratevex.mobile.android.UI.PlantLibrary;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.support.extras.OrmliteCursorAdapter;
import com.j256.ormlite.stmt.PreparedQuery;
import com.dratevex.mobile.android.Managers.UserInterfaceManager;
import com.dratevex.mobile.android.Model.PlantTypeInfo;
import com.dratevex.mobile.android.R;

import java.util.Date;

public class LibraryAdapter extends OrmliteCursorAdapter<PlantTypeInfo> 
{
	/**
	 * Threshold read once from resources; a type counts as new while getDateDifference from its
	 * live-since date to now stays below this value.
	 */
	private int isNewNumberOfDays;
    private LayoutInflater inflater;
	
	public LibraryAdapter(Context context, Cursor c, PreparedQuery<PlantTypeInfo> query) 
	{
		super(context, c, query);
		isNewNumberOfDays = context.getResources().
				getInteger(R.integer.is_new_number_of_days);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View itemView, Context context, PlantTypeInfo item) 
	{
		// The holder stays with the row, so each bind only changes the text, the icon and the
		// stored item.
		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.setPlantTypeInfo(item);

		TextView title = holder.getTitle();
		title.setText(item.getCommonName());
		TextView detail = holder.getDetail();
		detail.setText(item.getScientificName());

		ImageView imageView = holder.getImage();
		Date liveSince = item.getLiveSince();
		// A type without a live-since date is never new, and the comparison is strict, so a
		// difference equal to the threshold is no longer new.
		boolean isNew = liveSince != null && UserInterfaceManager.getDateDifference(liveSince, new Date()) < isNewNumberOfDays;
		IconLoader.displayPlantLibraryIcon(item.getPlantTypeIconUrl(), imageView, isNew);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View itemView = inflater.inflate(R.layout.list_item, null);
		ViewHolder holder = new ViewHolder(itemView);
		itemView.setTag(holder);

		return itemView;
	}

	/**
	 * Looks up each child view on first use and caches it, so rebinding a row does not repeat
	 * findViewById.
	 */
	public class ViewHolder
	{
		private View row;
		private PlantTypeInfo plantTypeInfo;
		private TextView title = null;
		private TextView detail = null;
		private ImageView imageView = null;

		public ViewHolder(View row) 
		{
			this.row = row;
		}

		public TextView getTitle() 
		{
			if (title == null)
			{
				title = (TextView) row.findViewById(R.id.list_title);
			}
			
			return title;
		}

		public TextView getDetail() 
		{
			if (detail == null)
			{
				detail = (TextView) row.findViewById(R.id.list_detail);
			}
			
			return detail;
		}

		public ImageView getImage () 
		{
			if (imageView == null)
			{
				imageView = (ImageView) row.findViewById(R.id.list_image);
			}
			
			return imageView;
		}
		
		/**
		 * Keeps the item last bound to this row so it can be read back from the row's tag.
		 */
		public void setPlantTypeInfo(PlantTypeInfo plantTypeInfo)
		{
			this.plantTypeInfo = plantTypeInfo;
		}
		
		public PlantTypeInfo getPlantTypeInfo()
		{
			return plantTypeInfo;
		}
	}
}
