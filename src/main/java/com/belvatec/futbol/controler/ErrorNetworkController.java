/*
 * Drives the retry link on an error screen. A tap first checks that the device has a connected
 * network and, if so, pings the metadata service to confirm the server answers. A successful ping
 * calls the listener's hasConnection so the caller can restore its screen. No network, or a failed
 * ping, shows a short "No Connection" toast. The constructor runs init, so the layout must already
 * contain the retry view.
 */
package com.belvatec.futbol.controler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatec.futbol.R;
import com.belvatec.futbol.helpers.NetworkHelper;

public class ErrorNetworkController implements NetworkHelper.NetworkHelperListener {

    private ErrorNetworkControllerListener listener;
    private NetworkHelper.NetworkHelperError mError;

    /**
     * Created empty in init so cancel can be called before any toast has been shown; showToast
     * replaces it.
     */
    Toast atoast;

    Context mContext;
    LinearLayout mNetworkErrorLayout;
    private TextView retryText;


    private boolean hasConnection = false;


    public ErrorNetworkController(Context context, LinearLayout layout, ErrorNetworkControllerListener aListener, NetworkHelper.NetworkHelperError error) {
        mContext = context;
        mNetworkErrorLayout = layout;
        listener = aListener;
        mError = error;
        init();
    }

    public void init() {
        retryText = (TextView) mNetworkErrorLayout.findViewById(R.id.network_error_try_again);

        atoast = new Toast(mContext);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancels any visible toast first, so repeated taps don't queue toasts.
                if (atoast!=null) atoast.cancel();

                if (checkInternetConnection()){

                    //do check server
                    checkServerConnection();
                }else{
                    showToast();
                }
            }
        });
    }

    public void showScreenAgain(){
        listener.hasConnection();
    }

    public void showToast(){
        if (atoast!=null) atoast.cancel();
        atoast = Toast.makeText(mContext, "No Connection", Toast.LENGTH_SHORT);
        atoast.show();
    }

    public void checkServerConnection() {
        // Makes a new helper for each retry, with this controller as callback and no adapter,
        // since only success or failure matters.
        NetworkHelper helper = new NetworkHelper(mContext,this);
        String url = mContext.getString(R.string.service_metadata_url);
        helper.getServiceData(mContext.getString(R.string.service_metadata_id), url, null);
    }

    public boolean checkInternetConnection(){
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active. That counts as no
        // connection, just like a network that is present but not connected.
        if (netInfo != null && netInfo.isConnected()) {
            return  true;
        }

        return false;
    }


    @Override
    public void networkHelperCallback(NetworkHelper.NetworkHelperResult result) {

        // A successful ping restores the screen through the listener. Otherwise the toast is shown
        // again.
        if (result.getmResult()){
            hasConnection = true;
            showScreenAgain();
        }else{

            showToast();
        }
    }

}
