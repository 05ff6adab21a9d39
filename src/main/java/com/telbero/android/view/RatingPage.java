/*
 * An activity that lists the reviews of one shop item, under a header with the rating and comment
 * counts held in static fields. onCreate reads the shopItemId extra and wires the write review
 * button. Later resumes and refresh requests show a loading message and start a RatingLoaderThread
 * for this page. showReviews rebuilds the container from the page's reviews list, and a null list
 * sends the user to WriteReviewPage and closes this page.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.ShopItemReview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RatingPage extends TelberoActivity implements View.OnClickListener, MarkerCallback, RefreshCallback
{
	int 	shopItemId  = 0;
	ArrayList 			reviews = null;
	ViewGroup 			reviewContainer = null;
	private boolean     firstResume = true;

	Handler handler = new RatingPageHandler(this);

	/** Rating summary of the product whose reviews are shown, set by the product details page; -1 when unknown. */
	static int ratingCount = -1;
	/**
	 * As with ratingCount, -1 hides its header line; being static, these values are shared by
	 * every RatingPage instance.
	 */
	static int commentCount = -1;
	/**
	 * Halved before display, so a value of 7 fills 3.5 stars.
	 */
	static int averageRating = -1;

	/*
	 * Fills the container with the rating summary header and one entry per review,
	 * or opens the write review page if there are no reviews.
	 */
	static void showReviews(RatingPage page)
	{
		// Clearing first keeps each reload from adding a second header and duplicate rows.
		page.reviewContainer.removeAllViews();
		if (page.reviews != null)
		{
			LayoutInflater inflater = (LayoutInflater) page.getSystemService("layout_inflater");
			View header = ((LayoutInflater) page.getSystemService("layout_inflater"))
					.inflate(R.layout.rating_item_header, null);
			TextView scoreCountView = (TextView) header.findViewById(R.id.reviewScoreCount);
			RatingBar averageScoreBar = (RatingBar) header.findViewById(R.id.reviewAverageScore);
			TextView reviewCountView = (TextView) header.findViewById(R.id.reviewCount);
			// The stars and the rating count are shown only when both values are known.
			if (ratingCount >= 0 && averageRating >= 0)
			{
				if (ratingCount == 1)
				{
					scoreCountView.setText(ratingCount + " Bewertung");
				}
				else
				{
					scoreCountView.setText(ratingCount + " Bewertungen");
				}
				averageScoreBar.setRating(averageRating / 2.0F);
				scoreCountView.setVisibility(View.VISIBLE);
				averageScoreBar.setVisibility(View.VISIBLE);
			}
			else
			{
				scoreCountView.setVisibility(View.GONE);
				averageScoreBar.setVisibility(View.GONE);
			}
			if (commentCount >= 0)
			{
				if (commentCount == 1)
				{
					reviewCountView.setText(commentCount + " Kommentar");
				}
				else
				{
					reviewCountView.setText(commentCount + " Kommentare");
				}
				reviewCountView.setVisibility(View.VISIBLE);
			}
			else
			{
				reviewCountView.setVisibility(View.GONE);
			}
			page.reviewContainer.addView(header);

			// One holder is reused for every row; its fields are overwritten on each pass and hold
			// only the row being filled.
			ItemViewHolder holder = new ItemViewHolder();
			int index = 0;
			for (ShopItemReview review : (ArrayList<ShopItemReview>) page.reviews)
			{
				View item = inflater.inflate(R.layout.rating_item, null);
				holder.root = item.findViewById(R.id.ratingDivider);
				holder.container = (ViewGroup) item.findViewById(R.id.review_text_container);
				holder.detailView = (TextView) item.findViewById(R.id.review_text);
				holder.ratingBar = (RatingBar) item.findViewById(R.id.ratingBar);
				holder.subtitleView = (TextView) item.findViewById(R.id.textName);
				holder.badgeView = (TextView) item.findViewById(R.id.textView1);
				holder.titleView = (TextView) item.findViewById(R.id.review_title);
				holder.footerView = (TextView) item.findViewById(R.id.review_date);

				// No divider above the first review
				if (index == 0)
				{
					holder.root.setVisibility(View.GONE);
				}
				else
				{
					holder.root.setVisibility(View.VISIBLE);
				}

				String text = review.getString("text");
				// Text made only of whitespace counts as empty and hides the text container.
				if (text != null && text.trim().length() > 0)
				{
					holder.detailView.setText(text);
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.container.setVisibility(View.GONE);
				}

				if (review.hasKey("title") && review.getString("title") != null)
				{
					holder.titleView.setText(review.getString("title"));
					holder.titleView.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.titleView.setVisibility(View.GONE);
				}

				if (review.hasKey("date") && review.getString("date") != null)
				{
					String rawDate = review.getString("date");
					// A date is parsed in year-month-day order and shown as day.month.year;
					// English locale keeps parsing independent of the device language.
					SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
					SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
					try
					{
						String formattedDate = displayFormat.format(sourceFormat.parse(rawDate));
						holder.footerView.setText(formattedDate);
						holder.footerView.setVisibility(View.VISIBLE);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					holder.footerView.setVisibility(View.GONE);
				}

				// The score uses the same halving as the header average.
				holder.ratingBar.setRating(review.getInt("score") / 2.0F);

				if (review.hasKey("author") && review.getString("author") != null)
				{
					holder.subtitleView.setText(review.getString("author"));
				}
				else
				{
					holder.subtitleView.setText("");
				}
				// The badge is cleared whenever the row shows no author name.
				if (holder.subtitleView.getText().length() == 0)
				{
					holder.badgeView.setText("");
				}

				page.reviewContainer.addView(item);
				index++;
			}
		}
		else
		{
			// A null list opens the write review page in place of this one; an empty list still
			// shows the header with no rows.
			page.openWriteReview(null);
			page.finish();
		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_page);
		
		findViewById(R.id.button_write_review).setOnClickListener(this);
		
		reviewContainer = (ViewGroup) findViewById(R.id.ratingLayout);
		
		// Get extras from Intent
		intentExtras = getIntent().getExtras();
		// Without the extra, shopItemId stays 0 and is passed on to the write review page as such.
		if(intentExtras != null && intentExtras.containsKey("shopItemId"))
		{
			shopItemId = intentExtras.getInt("shopItemId");
		}
        if (isActionBarEnabled())
        {
            setBackTitleFromView(R.id.reviewHeader);
        }
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // The first onResume after creation does not load; every later one, such as on return from
        // the write review page, reloads the list.
        if (firstResume)
        {
            firstResume = false;
        }
        else
        {
            loadReviews();
        }
	}
	
	@Override
	public final synchronized void refresh()
	{
		loadReviews();
	}
	
	private void loadReviews()
	{
		showLoadingMessage();
		new RatingLoaderThread(this).start();
	}
	
    /*
     * Opens the write review page.
     */
    public void openWriteReview(View view)
    {
    	// The item id goes along so the new review is for the same product; request code 0 marks
    	// the result.
    	Intent intent = new Intent(baseContext, WriteReviewPage.class);

		intent.putExtra("shopItemId", shopItemId);

		startActivityForResult(intent, 0);
    }

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.button_write_review:
			openWriteReview(view);
			break;
		case R.id.cashpoint_terms_linkbox:
			showTermsDialog(view);
			break;
		default:
			break;
		}
	}
	
}
