/*
 * Fills quiz review rows from a cursor. Each row shows the question title, an optional reference,
 * an optional question image, the explanation and the answer options, with the correct option and
 * the user's pick colored and labeled. newView builds a ReviewViewHolder and stores it in the
 * row's tag. bindView takes the holder back and rebinds every field, so a recycled row keeps
 * nothing from its previous row. Images go through the ImageLoader singleton, which the
 * constructor initializes with a default configuration, using memory and disk caching.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.rentavik.clinical.media.ListTagHandler;
import com.rentavik.clinical.ui.viewholder.ReviewViewHolder;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.pedrounds.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class QuizReviewAdapter extends CursorAdapter {
	
	
	/**
	 * Registering any listener makes the image clickable, so taps on it are consumed here and do
	 * nothing.
	 */
	View.OnClickListener NO_OP_CLICK_LISTENER = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//NO_OP
		}
	};
	
	private final String TAG = QuizReviewAdapter.class.getSimpleName();
	public final static int CORRECT_COLOR = Color.parseColor("#1d9e5e");
	public final static int YOUR_ANSWER_COLOR = Color.parseColor("#929292");
	private LayoutInflater inflater;
	
	private Context context;
	private DisplayImageOptions displayOptions;
	private int width;
	private ImageLoader imageLoader;
	
	public QuizReviewAdapter(Context context,int contentWidth ) {
		// Starts with no cursor and with auto-requery off.
		super(context, null,false);
		this.context = context;
		this.width = contentWidth;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(config);
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		displayOptions = builder.build();

	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder is kept in the row's tag so bindView can fetch it without looking up views
		// again.
		ReviewViewHolder holder = new ReviewViewHolder(inflater, parent);
		holder.itemView.setTag(holder);
		holder.questionImage.setOnClickListener(NO_OP_CLICK_LISTENER);
		return holder.itemView;
	}
	
	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
		ReviewViewHolder holder = (ReviewViewHolder) itemView.getTag();
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String optionsRaw = cursor.getString(cursor.getColumnIndexOrThrow("options"));
		// Options arrive as one string cut at each "><". For example, "A><B><C" gives three
		// options, and the delimiter characters are dropped.
		String[] options = optionsRaw.split("><");
		// Only user_answer gets the option_ prefix, so a stored 2 becomes option_2. The answer
		// column is compared as it is, so it must already hold the option_N form.
		String userAnswer = "option_" + cursor.getString(cursor.getColumnIndexOrThrow("user_answer"));
		String correctAnswer = 
				cursor.getString(cursor.getColumnIndexOrThrow("answer"));

		AppLogger.debug("REVIEW user answer :" + userAnswer + " correct answer :" + correctAnswer);
		
		TextView textView; 
		
		
		String refer = cursor.getString(cursor.getColumnIndexOrThrow("questionrefer"));
		
		// A null or blank reference hides its section. Otherwise the HTML is rendered with the
		// list tag handler.
		if (refer != null && refer.trim().length() > 0) {
			holder.referenceSection.setVisibility(View.VISIBLE);
			holder.referenceSection.contentText.setText(Html.fromHtml(refer, null, ListTagHandler.getInstance()));
		} else {
			holder.referenceSection.setVisibility(View.GONE);
		}
		
		holder.header.setText(title);
		String explain = "<b>Explanation: </b>" + cursor.getString(cursor.getColumnIndexOrThrow("answer_dis"));
		holder.explanation.setText(Html.fromHtml(explain));
		
		// The image is 10 px narrower than the content width. It stays 400 px tall unless a
		// positive stored width allows scaling by aspect ratio. For example, width 610 and a 300
		// by 200 image give maxWidth 600 and height 600 * 200 / 300 = 400. A read failure is
		// printed and leaves the height at 400.
		int maxWidth = width - 10;
		int imageHeight = 400;
		
		try {
			int imgWidth = cursor.getInt(cursor.getColumnIndexOrThrow("img_width"));
			if (imgWidth > 0) {
				int imgHeight = cursor.getInt(cursor.getColumnIndexOrThrow("img_height"));
				
				imageHeight = (maxWidth * imgHeight) / imgWidth;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
		
		if (imageUrl != null && imageUrl.length() > 0) {
			holder.questionImage.setVisibility(View.VISIBLE);
			// The size is set and the placeholder shown before the load starts. The tag records
			// the row's cursor position.
			holder.questionImage.getLayoutParams().height = imageHeight;
			holder.questionImage.getLayoutParams().width = maxWidth;
			holder.questionImage.requestLayout();
			holder.questionImage.setImageResource(R.drawable.image_place_holder);
			holder.questionImage.setTag(Integer.valueOf(cursor.getPosition()));
		} else {
			holder.questionImage.setVisibility(View.GONE);
		}
		
		// This runs for every row, including rows where the image is hidden.
		imageLoader.displayImage(imageUrl, holder.questionImage,displayOptions);		
		
		
		
		// Option i is matched as option_(i+1). A row must not have more options than
		// holder.optionViews.
		for (int i = 0; i < options.length; ++i) {
			String current = "option_" + (i + 1);
			textView = holder.optionViews[i];
			String optionText = options[i];
			
			
			// The correct-answer test comes first, so a right pick shows only "Correct answer" in
			// green. A wrong pick shows in grey with "Your answer", and all other options are
			// black.
			if (current.equals(correctAnswer)) {
				textView.setTextColor(CORRECT_COLOR);
				optionText += " - Correct answer";
			} else if (current.equals(userAnswer)) {
				textView.setTextColor(YOUR_ANSWER_COLOR);
				optionText += " - Your answer";
			} else {
				textView.setTextColor(Color.BLACK);
			}
			textView.setText(optionText);
			
		}
		
		// Holders are reused, so option views beyond this row's count are blanked to clear text
		// from an earlier row.
		for (int i = options.length; i < holder.optionViews.length; ++i) {
			holder.optionViews[i].setText("");
		}

	}
	

}
