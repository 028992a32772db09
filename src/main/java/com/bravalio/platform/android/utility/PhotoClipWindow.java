/*
 * Builds the crop dialog in its constructor and shows it at once. The clip rectangle is the state
 * shared between the drawing view, which moves it on drag, and save, which cuts exactly that
 * region from the bitmap.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picked picture to a square head portrait: a full-screen dialog over the activity shows
 * the picture under a square frame the user drags. Confirm saves the framed square as a PNG in the
 * app's files and hands its path to Constant.onHeadPortraitListener; cancel closes.
 */
public class PhotoClipWindow {
	private final Bitmap bitmap;
	/**
	 * Kept in picture pixels as a square of the picture's shorter side; the code only moves it and
	 * never resizes it.
	 */
	private final Rect clip;
	private final Dialog dialog;

	public PhotoClipWindow(final Activity activity, Bitmap bitmap) {
		this.bitmap = bitmap;
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		clip = new Rect(0, 0, side, side);
		// Starts centered: an 800 by 600 picture gives side 600, offset 100 across and 0 down.
		clip.offset((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		layout.addView(new ClipView(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(activity);
		buttons.addView(button(activity, "clipCancel", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listeners read dialog only on a click, and a click can come only after the
				// assignment and show below.
				dialog.dismiss();
			}
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button(activity, "clipConfirm", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed first; save then runs on the UI thread and calls the
				// listener with the path, or calls onFailed.
				save(activity);
			}
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(layout);
		dialog.show();
	}

	private void save(Activity activity) {
		// Named by Constant.gameCodeOfhead, so a new crop for the same code overwrites the last
		// file.
		File file = new File(activity.getFilesDir(), "head_portrait_" + Constant.gameCodeOfhead + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is ignored for PNG, which is lossless; the clip always lies inside the
			// bitmap, so createBitmap gets a valid region.
			Bitmap.createBitmap(bitmap, clip.left, clip.top, clip.width(), clip.height()).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Constant.onHeadPortraitListener.onFailed();
			return;
		}
		Constant.onHeadPortraitListener.onComplete(file.getAbsolutePath());
	}

	private static Button button(Context context, String wordsKey, OnClickListener listener) {
		Button button = new Button(context);
		button.setText(XinydUtils.getWords(wordsKey));
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * The picture fitted to the view, and the clip square (kept in picture pixels) drawn over it.
	 */
	private class ClipView extends ImageView {
		private final Paint paint = new Paint();
		private float lastX;
		private float lastY;

		ClipView(Context context) {
			super(context);
			setImageBitmap(bitmap);
			setScaleType(ScaleType.FIT_CENTER);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(XinydUtils.dip2px(context, 2));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			RectF frame = new RectF(clip);
			// The image matrix maps picture pixels into the content area, and the padding offset
			// then places the frame in view coordinates.
			getImageMatrix().mapRect(frame);
			frame.offset(getPaddingLeft(), getPaddingTop());
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// FIT_CENTER scales both axes alike, so mapping a radius of 1 gives the single
				// scale factor.
				float scale = getImageMatrix().mapRadius(1f);
				// Finger movement in view pixels is divided by the scale: a 1200-pixel-wide
				// picture shown 600 wide has scale 0.5, so a 10-pixel drag moves the clip 20
				// picture pixels.
				int left = clip.left + Math.round((event.getX() - lastX) / scale);
				int top = clip.top + Math.round((event.getY() - lastY) / scale);
				clip.offsetTo(Math.max(0, Math.min(bitmap.getWidth() - clip.width(), left)),
						Math.max(0, Math.min(bitmap.getHeight() - clip.height(), top)));
				invalidate();
			}
			// Updated on every event, including the first touch, so the first move is measured
			// from where the finger went down.
			lastX = event.getX();
			lastY = event.getY();
			// Returning true keeps the move events coming after the down event.
			return true;
		}
	}
}
