/*
 * Tests AdapterProxy's init and its mapping of a bid result to bidding info. Init reads the
 * app-wide WindMillAd settings and is checked through the reports it sends and the state it leaves
 * in BeiZis. Because those settings are shared static state, tearDown clears the ad config and
 * turns personalized ads back on after every test.
 */
package com.velrilio.adscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.models.WMBidResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdapterProxyTest {

    private final ReportRecorder reports = new ReportRecorder();

    @After
    public void tearDown() {
        WindMillAd.sharedAds().setAdConfig(null);
        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(true);
    }

    @Test
    public void initHandsTheAppPrivacyChoicesToBeiZi() {
        // The app turns personalized ads off and supplies a controller that denies sensors and
        // gives an OAID; init is expected to pass both on.
        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(false);
        WindMillAd.sharedAds().setAdConfig(new WMAdConfig(new WMCustomController() {
            @Override
            public boolean isCanUseSensor() {
                return false;
            }

            @Override
            public String getDevOaid() {
                return "oaid-1";
            }
        }));
        AdapterProxy proxy = new AdapterProxy();
        proxy.setReportListener(reports);

        proxy.initializeADN(RuntimeEnvironment.getApplication(), new HashMap<>(Collections.singletonMap("appId", "app-1")));

        assertEquals(Arrays.asList("callInitBefore", "callInitSuccess"), reports.calls);
        assertFalse(BeiZis.isSupportPersonalized());
        BeiZiCustomController controller = BeiZis.getCustomController();
        // The app's isCanUseSensor false arrives as forbidSensor true: the flag is inverted on the
        // way.
        assertTrue(controller.forbidSensor());
        assertEquals("oaid-1", controller.getDevOaid());
        // Location and phone state were not overridden by the app controller, so these are the
        // values that reach BeiZi unchanged: location allowed, phone state denied.
        assertTrue(controller.isCanUseLocation());
        assertFalse(controller.isCanUsePhoneState());
    }

    @Test
    public void emptyAppIdFailsInit() {
        AdapterProxy proxy = new AdapterProxy();
        proxy.setReportListener(reports);

        // An empty appId makes init send only callInitFail, with no callInitBefore ahead of it.
        proxy.initializeADN(RuntimeEnvironment.getApplication(), new HashMap<>(Collections.singletonMap("appId", "")));

        assertEquals(Collections.singletonList("callInitFail"), reports.calls);
        // The first argument of the failure report is the TBError.ERROR_ADN_INIT code.
        assertEquals(TBError.ERROR_ADN_INIT.getErrorCode(), reports.args.get(0)[0]);
    }

    @Test
    public void biddingInfoCarriesTheWinnerPriceAndALossReason() {
        // On a win, the given price is passed as highestLossPrice and adnId is "other".
        Map<String, Object> win = AdapterProxy.buildBiddingInfo(new WMBidResult(true, "120", null));
        assertEquals("120", win.get("highestLossPrice"));
        assertEquals("other", win.get("adnId"));

        // On a loss, the price goes to winPrice, the reason "price" maps to lossReason "1", and no
        // highestLossPrice is set.
        Map<String, Object> loss = AdapterProxy.buildBiddingInfo(new WMBidResult(false, "150", "price"));
        assertEquals("150", loss.get("winPrice"));
        assertEquals("1", loss.get("lossReason"));
        assertFalse(loss.containsKey("highestLossPrice"));
    }
}
