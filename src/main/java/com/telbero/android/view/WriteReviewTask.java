package com.telbero.android.view;

import android.os.AsyncTask;

import com.telbero.android.app12535.R;

import org.json.JSONException;

/**
 * Sends a review off the UI thread and reports the outcome through the page's progress and error
 * handlers.
 */
final class WriteReviewTask extends AsyncTask
{
    private WriteReviewPage page = null;

    WriteReviewTask(WriteReviewPage page)
    {
        this.page = page;
    }

    protected final void onPreExecute()
    {
        this.page.showProgressDialog(this.page.getString(R.string.sendingData));
    }

    protected final Object doInBackground(Object[] arg0)
    {
        // The rating is truncated to an int before doubling, so 3.5 stars is sent as 6, not 7.
        this.page.response = this.page.api.fetchReview(this.page.productId, (int)this.page.ratingBar.getRating() * 2, this.page.reviewText.getText().toString());
        return null;
    }

    protected final void onPostExecute(Object o)
    {
        try
        {
            // A null response is treated as a send failure and shown as a generic error.
            if (this.page.response == null)
            {
                // Message 4 is sent on every path so the progress dialog opened in onPreExecute is
                // always dismissed.
                this.page.progressHandler.sendEmptyMessage(4);
                this.page.errorMessage = this.page.getResources().getString(R.string.sendefehler_aufgetreten);
                this.page.errorHandler.sendEmptyMessage(0);
            }
            else if (this.page.response.getInt("error") != 0)
            {
                this.page.progressHandler.sendEmptyMessage(4);
                this.page.errorMessage = this.page.response.getString("error_message");
                this.page.errorHandler.sendEmptyMessage(0);
            }
            else
            {
                this.page.progressHandler.sendEmptyMessage(4);
                this.page.closeActivity(null);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            this.page.progressHandler.sendEmptyMessage(4);
            this.page.errorMessage = this.page.getResources().getString(R.string.jsonError);
            this.page.errorHandler.sendEmptyMessage(0);
        }
    }
}
