/*
 * Feeds the course list: each row shows a Subject's name, its id and its picture, which
 * AsyncImageLoader fetches in the background. Rows are recycled, so every picture request is
 * tagged with its URL. The callback then looks the image view up again through listView instead of
 * holding on to the row.
 */
package com.dalrivo.dili.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.app.serverResoure;
import com.dalrivo.dili.R;
import com.dalrivo.dili.entry.Subject;
import com.dalrivo.util.AsyncImageLoader;

import java.util.List;

public class CourseAdapter extends BaseAdapter {
	private Context context;
	private List<Subject> list;
	/**
	 * Used by the image callback to find the row that still shows a URL.
	 */
	private ListView listView;
	/**
	 * Each adapter gets its own loader, but the loader's cache is static and shared.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public CourseAdapter(Context context, List<Subject> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay the same when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field below is set again so nothing of its last
		// course remains.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.course_item, parent, false);
		Subject subject = list.get(position);
		((TextView) row.findViewById(R.id.course_item_name)).setText(subject.getCourseName());
		((TextView) row.findViewById(R.id.courseId)).setText(subject.getCourseId());
		// The picture arrives later; the row that still shows it is found again by its URL.
		String imageUrl = serverResoure.HOST + subject.getCourseImgUrl();
		ImageView image = (ImageView) row.findViewById(R.id.course_item_img);
		// The new tag replaces the one a recycled row had, so a late picture for its old course no
		// longer finds it.
		image.setTag(imageUrl);
		Drawable cached = imageLoader.loadDrawable(context, imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView shown = (ImageView) listView.findViewWithTag(imageUrl);
				// A failed download brings null, and the placeholder stays.
				if (shown != null && imageDrawable != null) {
					shown.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cached != null) {
			image.setImageDrawable(cached);
		} else {
			// The placeholder shows until the picture arrives, and it also replaces any picture
			// left over from a recycled row.
			image.setImageResource(R.drawable.v2_bg_video);
		}
		return row;
	}
}
