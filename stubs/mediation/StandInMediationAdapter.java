/*
 * Stand-in for the outside ad network's adapter to the SDK's mediation.
 */
package mediation;

import com.ixridor.sdk.interfaces.AdformMediationCreation;
import com.ixridor.sdk.interfaces.MediationResponse;

/**
 * Stand-in for the outside ad network's adapter to the SDK's mediation: it makes the network's
 * interstitial (StandInInterstitial) the mediated ad and passes its events on to the SDK.
 */
public class StandInMediationAdapter implements AdformMediationCreation {

    @Override
    public Class<?> getMediationClass() {
        return StandInInterstitial.class;
    }

    @Override
    public void prepareMediationId(Object mediatedObject, String adUnitId) {
        ((StandInInterstitial) mediatedObject).setAdUnitId(adUnitId);
    }

    @Override
    public void prepareMediationNetwork(Object mediatedObject, final MediationResponse response) {
        ((StandInInterstitial) mediatedObject).setListener(new StandInInterstitial.Listener() {
            @Override
            public void onLoaded() {
                response.onLoadComplete();
            }

            @Override
            public void onOpened() {
                response.onOpen();
            }

            @Override
            public void onClosed() {
                response.onClose();
            }
        });
    }

    @Override
    public void load(Object mediatedObject) {
        ((StandInInterstitial) mediatedObject).load();
    }
}
