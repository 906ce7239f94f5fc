/*
 * A preference row that shows either a video resource or an image resource in one layout, hiding
 * the other view. showImage and showVideo each set one id, zero the other and call q(). u() takes
 * the video branch whenever the video id is positive; otherwise it shows the image, falling back
 * to a stock system icon when no image id is set.
 */
package ru.nordario;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.preference.Preference;

import app.support.MusicPreparedListener;

import r0.g_2;

public class PreferencePresentation extends Preference {

	public int imageResId = 0;
	public int videoResId = 0;

	public PreferencePresentation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.B = true;
	};

	public PreferencePresentation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.B = true;
	};

	public final void showImage(int resId){
		this.imageResId = resId;
		this.videoResId = 0;
		this.q();
	};

	public final void showVideo(int resId){
		this.videoResId = resId;
		this.imageResId = 0;
		this.q();
	};

	@Override
	public final void u(g_2 holder) {
		super.u(holder);
		if (this.videoResId > 0){
			ImageView imageView = (ImageView) holder.a.findViewById(R.id.preference_presentation_image);
			if (imageView != null){
				imageView.setVisibility(View.INVISIBLE);
			};
			VideoView videoView = (VideoView) holder.a.findViewById(R.id.preference_presentation_video);
			videoView.setVisibility(View.VISIBLE);
			if (this.videoResId > 0){
				videoView.setVideoURI(Uri.parse(
					ContentResolver.SCHEME_ANDROID_RESOURCE +
					"://" +
					this.l.getPackageName() +
					"/" +
					this.videoResId
				));
			};
			videoView.setOnPreparedListener(new MusicPreparedListener());
			videoView.animate().alpha(1.0f);
			// Playback restarts from the beginning every time u() runs.
			videoView.seekTo(0);
			videoView.start();
		}else{
			if (this.imageResId == 0){
				// A zero image id is replaced by a stock system icon and stored, so the field
				// stays nonzero afterwards.
				this.imageResId = android.R.drawable.ic_menu_report_image;
			};
			VideoView videoView = (VideoView) holder.a.findViewById(R.id.preference_presentation_video);
			// The image branch tolerates a layout that lacks either view.
			if (videoView != null){
				videoView.setVisibility(View.INVISIBLE);
			};
			ImageView imageView = (ImageView) holder.a.findViewById(R.id.preference_presentation_image);
			if (imageView != null){
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(this.imageResId);
			};
		};
	}
}
