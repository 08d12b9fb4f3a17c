/*
 * Stand-in for an outside ad network's interstitial ad, loaded through the SDK's mediation.
 */
package mediation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for an outside ad network's interstitial ad, which the SDK's mediation loads through
 * an adapter: it takes an ad unit, loads at once and shows its ad full screen as a plain dialog;
 * dismissing the dialog (or destroying the ad) closes it.
 */
public class StandInInterstitial {
    public interface Listener {
        void onLoaded();

        void onOpened();

        void onClosed();
    }

    private final Context context;
    private String adUnitId;
    private Listener listener;
    private Dialog dialog;

    public StandInInterstitial(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onLoaded();
    }

    public void show() {
        TextView ad = new TextView(context);
        ad.setText("Ad " + adUnitId);
        ad.setGravity(Gravity.CENTER);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onClosed();
            }
        });
        dialog.show();
        listener.onOpened();
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
    }
}
