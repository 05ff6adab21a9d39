/*
 * Submits a review for the page's shop item as an AsyncTask. A loading dialog shows first, the
 * background step stores addReview's JSON on page.reviewJson, and onPostExecute judges it on the
 * UI thread. Each outcome first sends 4 to the page's handler, reached through a TelberoActivity
 * cast. Success closes the page; a null response, a non-zero error or a JSONException sets
 * errorMessage and sends 0 to page.handler.
 */
package com.telbero.android.view;

import android.os.AsyncTask;

import com.telbero.android.app12535.R;

import org.json.JSONException;

final class WriteReviewTask extends AsyncTask
{
    private WriteReviewPage page = null;

    WriteReviewTask(WriteReviewPage page)
    {
        this.page = page;
    }

    protected final void onPreExecute()
    {
        this.page.showLoadingDialog(this.page.getString(R.string.sendingData));
    }

    protected final Object doInBackground(Object[] arg0)
    {
        // The rating is cast to int before doubling, so 3.5 stars becomes 3 and is sent as 6.
        this.page.reviewJson = this.page.connectionService.addReview(this.page.shopItemId, (int)this.page.ratingBar.getRating() * 2, this.page.reviewText.getText().toString());
        return null;
    }

    protected final void onPostExecute(Object o)
    {
        try
        {
            if (this.page.reviewJson == null)
            {
                ((TelberoActivity) this.page).handler.sendEmptyMessage(4);
                this.page.errorMessage = this.page.getResources().getString(R.string.sendefehler_aufgetreten);
                this.page.handler.sendEmptyMessage(0);
            }
            else if (this.page.reviewJson.getInt("error") != 0)
            {
                ((TelberoActivity) this.page).handler.sendEmptyMessage(4);
                // A non-zero error shows the error_message from the response.
                this.page.errorMessage = this.page.reviewJson.getString("error_message");
                this.page.handler.sendEmptyMessage(0);
            }
            else
            {
                ((TelberoActivity) this.page).handler.sendEmptyMessage(4);
                this.page.closeActivity(null);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            ((TelberoActivity) this.page).handler.sendEmptyMessage(4);
            this.page.errorMessage = this.page.getResources().getString(R.string.jsonError);
            this.page.handler.sendEmptyMessage(0);
        }
    }
}
