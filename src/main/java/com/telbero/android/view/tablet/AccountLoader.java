package com.telbero.android.view.tablet;

/**Class to load the account data of the current user.*/
final class AccountLoader extends Thread {

    private MyAccountView view;
    
    /**
     * Constructor for the class.
     * 
     * @param inView the view that receives the account data
     */
    AccountLoader(MyAccountView inView) {
        view = inView;
    }

    /**
     *Loads the account data from the connector.
     *If the account data isn't returned sucessfully, an error is sent.
     *
     *@see Thread#run()
     */
    public final void run() {
        setPriority(getPriority() + 1);

        view.accountData = view.activity.connectionService.getUserData2();
                
        // A null result sends no message at all.
        if (view.accountData != null) {
            if (view.accountData.getInt("error") != 0) {
                view.activity.handler.sendEmptyMessage(4);
                // Set before message 0 so its handler sees the text; message 4 goes out before it.
                view.activity.errorMessage = view.accountData.getString("error_message");
                view.activity.handler.sendEmptyMessage(0);
            }
            else {
                //notify the view that the account data is loaded
                view.handler.sendEmptyMessage(37);
            }
        }
    }
}
